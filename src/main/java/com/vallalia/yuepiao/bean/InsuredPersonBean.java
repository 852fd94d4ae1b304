/*
 * Describes one person to be insured: ticket, passenger, identity card, flight and birth data as
 * text, plus six boolean flags that record the results of checks on that person. It implements
 * Serializable and every field is a String or a boolean, so a whole instance can be written as one
 * object, for example into an Intent extra. Each field has a plain getter and setter with no
 * validation.
 */
package com.vallalia.yuepiao.bean;

import java.io.Serializable;

/**
 * One insured person: the ticket, passenger, card and flight, plus the flags the checks set on it.
 */
public class InsuredPersonBean implements Serializable {

    private String ticketNo;
    private String passengerName;
    /**
     * The card number is stored as given; cardWrong is a separate flag and is not computed from
     * this value here.
     */
    private String cardNum;
    private String cardType;
    private String flightNum;
    /**
     * Date and time of departure are kept as two separate strings, and neither format is checked.
     */
    private String departureDate;
    private String departureTime;
    /**
     * Nothing here keeps birthNull in step with this field: setting a birthday does not clear the
     * flag, and clearing it does not set the flag.
     */
    private String birthday;
    private String gender;
    /**
     * Starts true, unlike the other five flags, which start false as Java's default for boolean,
     * so a new person counts as available until something clears it.
     */
    private boolean available = true;
    private boolean isReturn;
    private boolean dupCardNum;
    /**
     * dupCardNum and dupInsured are independent flags; setting one never changes the other or the
     * available flag.
     */
    private boolean dupInsured;
    private boolean cardWrong;
    private boolean birthNull;

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getFlightNum() {
        return flightNum;
    }

    public void setFlightNum(String flightNum) {
        this.flightNum = flightNum;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isReturn() {
        return isReturn;
    }

    public void setReturn(boolean isReturn) {
        this.isReturn = isReturn;
    }

    public boolean isDupCardNum() {
        return dupCardNum;
    }

    public void setDupCardNum(boolean dupCardNum) {
        this.dupCardNum = dupCardNum;
    }

    public boolean isDupInsured() {
        return dupInsured;
    }

    public void setDupInsured(boolean dupInsured) {
        this.dupInsured = dupInsured;
    }

    public boolean isCardWrong() {
        return cardWrong;
    }

    public void setCardWrong(boolean cardWrong) {
        this.cardWrong = cardWrong;
    }

    public boolean isBirthNull() {
        return birthNull;
    }

    public void setBirthNull(boolean birthNull) {
        this.birthNull = birthNull;
    }
}
