/*
 * Collects the parameters for creating an insurance order: the b2b login token and user name, the
 * insurance id, the contact name and mobile, and the list of insured people. It is a mutable,
 * serializable holder filled through setters. insurId starts at 0 until it is set, and the other
 * fields stay null.
 */
package com.vallalia.yuepiao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 新建订单的参数
 */
public class CreateInsurOrderParaBean implements Serializable{

    /** b2b登录时返回的token */
    private String b2bToken;
    /** b2b登录时的用户名 */
    private String b2bUserName;
    /** 保险ID */
    private long insurId = 0;
    /** 联系人姓名 */
    private String contactName;
    /** 联系人电话  */
    private String contactMobile;
    /** 购买人信息 */
    private List<InsuredPersonBean> insureds;

    public long getInsurId() {
        return insurId;
    }

    public void setInsurId(long insurId) {
        this.insurId = insurId;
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

    public List<InsuredPersonBean> getInsureds() {
        return insureds;
    }

    /**
     * Stores the given list reference rather than a copy, so later changes made by the caller show
     * through getInsureds.
     */
    public void setInsureds(List<InsuredPersonBean> passengers) {
        this.insureds = passengers;
    }

    public String getB2bToken() {
        return b2bToken;
    }

    public void setB2bToken(String token) {
        this.b2bToken = token;
    }

    public void setB2bUserName(String b2bUserName) {
        this.b2bUserName = b2bUserName;
    }

    public String getB2bUserName() {
        return b2bUserName;
    }

    /**
     * A no-argument constructor, so the bean can be created empty and then filled through its
     * setters.
     */
    public CreateInsurOrderParaBean() {
    }

    /**
     * Prints the insureds list under the label passengers and omits b2bUserName.
     */
    @Override
    public String toString() {
        return "CreateInsurOrderParaBean{" +
                "b2bToken='" + b2bToken + '\'' +
                ", insurId=" + insurId +
                ", contactName='" + contactName + '\'' +
                ", contactMobile='" + contactMobile + '\'' +
                ", passengers=" + insureds +
                '}';
    }
}
