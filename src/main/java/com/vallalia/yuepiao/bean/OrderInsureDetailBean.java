/*
 * Holds one insurance order in detail as a mutable bean: status and contact text, one product
 * object and a list of insured entries, each read and replaced through a plain getter and setter.
 */
package com.vallalia.yuepiao.bean;

import java.util.List;

/**
 * One insurance order in detail: its status, applicant, product and insured persons.
 */
public class OrderInsureDetailBean {

    private String status;
    private String contactName;
    private String contactMobile;
    private InsuranceItemBean insureInfo;
    /**
     * The list is stored and returned as given, not copied, so edits through either reference show
     * in both; it stays null until set.
     */
    private List<InsuredInfoBean> insuredInfoBean;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public InsuranceItemBean getInsureInfo() {
        return insureInfo;
    }

    public void setInsureInfo(InsuranceItemBean insureInfo) {
        this.insureInfo = insureInfo;
    }

    public List<InsuredInfoBean> getInsuredInfoBean() {
        return insuredInfoBean;
    }

    public void setInsuredInfoBean(List<InsuredInfoBean> insuredInfoBean) {
        this.insuredInfoBean = insuredInfoBean;
    }
}
