/*
 * Plain holder for a user's name, phone, email, gain and cost details, all stored as Strings with
 * getters and setters and no validation.
 */
package com.vallalia.yuepiao.bean;

public class UserBasicInfoBean {

    /**
     * Every field starts null, so each getter returns null until its setter runs.
     */
    private String userNameInfo;
    private String userPhoneInfo;
    private String userEmailInfo;
    private String userGainInfo;
    private String userCostInfo;

    public String getUserNameInfo() {
        return userNameInfo;
    }

    public void setUserNameInfo(String userNameInfo) {
        this.userNameInfo = userNameInfo;
    }

    public String getUserPhoneInfo() {
        return userPhoneInfo;
    }

    public void setUserPhoneInfo(String userPhoneInfo) {
        this.userPhoneInfo = userPhoneInfo;
    }

    public String getUserEmailInfo() {
        return userEmailInfo;
    }

    public void setUserEmailInfo(String userEmailInfo) {
        this.userEmailInfo = userEmailInfo;
    }

    /**
     * userGainInfo and userCostInfo are stored as text; nothing here parses or totals them.
     */
    public String getUserGainInfo() {
        return userGainInfo;
    }

    public void setUserGainInfo(String userGainInfo) {
        this.userGainInfo = userGainInfo;
    }

    public String getUserCostInfo() {
        return userCostInfo;
    }

    public void setUserCostInfo(String userCostInfo) {
        this.userCostInfo = userCostInfo;
    }
}
