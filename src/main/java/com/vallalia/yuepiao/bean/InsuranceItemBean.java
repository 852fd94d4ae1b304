/*
 * Holds one insurance product's details as they appear under data.insurInfo in a response like the
 * sample below: identifiers, names, contact numbers, pricing, document addresses, status and
 * timestamps. Every field is a String, including prices, ratios and times, so no numeric parsing
 * or rounding happens here, and values such as "20.00" are kept exactly as received. It is a
 * serializable holder with one setter and one getter per field and no checks, so any field may be
 * null when it is absent from the source.
 */
package com.vallalia.yuepiao.bean;

import java.io.Serializable;

public class InsuranceItemBean implements Serializable {

    /**
     * {"data":{
     *      "insurInfo":{
     *          "id":"2",
     *          "fullName":"必搜民航意外险",
     *          "shortName":"必搜航意险",
     *          "tel":"",
     *          "csTel":"",
     *          "smsAccount":"【去哪儿】",
     *          "nameForRec":"",
     *          "proFullName":"必搜民航意外险",
     *          "proCode":"B001",
     *          "proShortName":"必搜民航意外险",
     *          "proType":"航意险",
     *          "unitPrice":"20.00",
     *          "sumInsured":"800000.00",
     *          "qunarSerFee":"10.00",
     *          "feeRatio":"5.00",
     *          "icpNum":"ICP-2013",
     *          "proDesc":"测试",
     *          "clauseAddr":"clauseAddr",
     *          "explanAddr":"explanAddr",
     *          "pInvoice":"0",
     *          "surrenderRule": "fds searcher",
     *          "status":"actived",
     *          "createTime":"1389862076",
     *          "lastUpdateTime":"1389862104"
     *          "email": ""
     *      },
     *       "hasBuyInsur":false,
     *       "wrapper": 1
     *  },
     *  "errcode":0,
     *  "errmsg":"",
     *  "v":"1,7,0",
     *  "vc":70000
     *  }
     */

    private String id;
    /**
     * fullName and proFullName are separate fields even though the sample gives them the same
     * text; nothing links them.
     */
    private String fullName;
    private String shortName;
    private String email;
    private String tel;
    private String csTel;
    private String smsAccount;
    private String nameForRec;
    private String proFullName;
    private String proCode;
    private String proShortName;
    private String proType;
    /**
     * unitPrice, sumInsured and the two fee fields below are decimal text such as "20.00". Callers
     * must parse them, for example with BigDecimal, before doing arithmetic, and a null or empty
     * value will fail that parse.
     */
    private String unitPrice;
    private String sumInsured;
    private String qunarSerFee;
    /**
     * feeRatio is text such as "5.00" and is not applied to any price in this class.
     */
    private String feeRatio;
    private String icpNum;
    private String proDesc;
    private String clauseAddr;
    private String explanAddr;
    /**
     * pInvoice is text such as "0" in the sample, not a number or a boolean.
     */
    private String pInvoice;
    private String surrenderRule;
    /**
     * status is free text such as "actived"; no set of allowed values is enforced here.
     */
    private String status;
    /**
     * createTime and lastUpdateTime are digit strings in the sample and are stored without
     * conversion to any time type.
     */
    private String createTime;
    /**
     * hasBuyInsur and wrapper from the sample sit in the enclosing data object and are held by
     * neither this class nor InsurInfoResultBean.
     */
    private String lastUpdateTime;


    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * Setters accept any value, including null or empty, without trimming or validation.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setCsTel(String csTel) {
        this.csTel = csTel;
    }

    public void setSmsAccount(String smsAccount) {
        this.smsAccount = smsAccount;
    }

    public void setNameForRec(String nameForRec) {
        this.nameForRec = nameForRec;
    }

    public void setProFullName(String proFullName) {
        this.proFullName = proFullName;
    }

    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    public void setProShortName(String proShortName) {
        this.proShortName = proShortName;
    }

    public void setProType(String proType) {
        this.proType = proType;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setSumInsured(String sumInsured) {
        this.sumInsured = sumInsured;
    }

    public void setQunarSerFee(String qunarSerFee) {
        this.qunarSerFee = qunarSerFee;
    }

    public void setFeeRatio(String feeRatio) {
        this.feeRatio = feeRatio;
    }

    public void setIcpNum(String icpNum) {
        this.icpNum = icpNum;
    }

    public void setProDesc(String proDesc) {
        this.proDesc = proDesc;
    }

    public void setClauseAddr(String clauseAddr) {
        this.clauseAddr = clauseAddr;
    }

    public void setExplanAddr(String explanAddr) {
        this.explanAddr = explanAddr;
    }

    /**
     * Keeps the lowercase p, so under JavaBeans naming setpInvoice maps to the property pInvoice,
     * while setPInvoice would map to PInvoice.
     */
    public void setpInvoice(String pInvoice) {
        this.pInvoice = pInvoice;
    }

    public void setSurrenderRule(String surrenderRule) {
        this.surrenderRule = surrenderRule;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Getters return the stored reference with no default, so each returns null until its setter
     * runs.
     */
    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getTel() {
        return tel;
    }

    public String getCsTel() {
        return csTel;
    }

    public String getSmsAccount() {
        return smsAccount;
    }

    public String getNameForRec() {
        return nameForRec;
    }

    public String getProFullName() {
        return proFullName;
    }

    public String getProCode() {
        return proCode;
    }

    public String getProShortName() {
        return proShortName;
    }

    public String getProType() {
        return proType;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getSumInsured() {
        return sumInsured;
    }

    public String getQunarSerFee() {
        return qunarSerFee;
    }

    public String getFeeRatio() {
        return feeRatio;
    }

    public String getIcpNum() {
        return icpNum;
    }

    public String getProDesc() {
        return proDesc;
    }

    public String getClauseAddr() {
        return clauseAddr;
    }

    public String getExplanAddr() {
        return explanAddr;
    }

    public String getpInvoice() {
        return pInvoice;
    }

    public String getSurrenderRule() {
        return surrenderRule;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }
}
