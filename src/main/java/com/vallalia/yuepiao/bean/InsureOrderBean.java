/*
 * Holds one insurance order from the order list as a plain mutable bean: eight private fields,
 * each read and replaced through its own getter and setter, with no checks or conversion.
 */
package com.vallalia.yuepiao.bean;

import java.util.Date;

/**
 * One insurance order of the order list.
 */
public class InsureOrderBean {

    private String orderno;
    /**
     * The status text is stored as given; no set of allowed values is enforced here.
     */
    private String status;
    private String shortName;
    /**
     * Stored and returned by reference: a Date is mutable, so changing the object passed to
     * setCreateTime or obtained from getCreateTime also changes this order's time.
     */
    private Date createTime;
    private String contactName;
    private String contactMobile;
    private String insuranceType;
    /**
     * Kept as text rather than a number, so any parsing or formatting of the amount is up to the
     * code that reads it.
     */
    private String price;

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getInsuranceType() {
        return insuranceType;
    }

    public void setInsuranceType(String insuranceType) {
        this.insuranceType = insuranceType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
