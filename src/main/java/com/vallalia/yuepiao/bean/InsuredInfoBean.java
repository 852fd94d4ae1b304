/*
 * Serializable record of one insured person's policy entry: card number and type, name, flight
 * date, time and number, insurance number and status. All values are Strings that are stored and
 * returned as given, and each is null until it is set.
 */
package com.vallalia.yuepiao.bean;

import java.io.Serializable;

public class InsuredInfoBean implements Serializable {

    private String cardNum;

    public String getCardNum() {
        return cardNum;
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * flightDate and flightTime are kept as separate strings; nothing combines or parses them.
     */
    public String getFlightDate() {
        return flightDate;
    }

    public String getFlightTime() {
        return flightTime;
    }

    public String getFlightNum() {
        return flightNum;
    }

    public String getInsureNo() {
        return insureNo;
    }

    public String getName() {
        return name;
    }

    public String getInsureStatus() {
        return insureStatus;
    }

    /**
     * These fields are declared after the getters, which has no effect on behaviour; only cardNum
     * is declared above.
     */
    private String flightDate;
    private String cardType;
    private String flightTime;
    private String flightNum;
    private String insureNo;
    private String name;
    private String insureStatus;

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public void setFlightTime(String flightTime) {
        this.flightTime = flightTime;
    }

    public void setFlightNum(String flightNum) {
        this.flightNum = flightNum;
    }

    public void setInsureNo(String insureNo) {
        this.insureNo = insureNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * insureStatus is free text; no set of status values is checked.
     */
    public void setInsureStatus(String insureStatus) {
        this.insureStatus = insureStatus;
    }


}
