/*
 * Describes one segment of a trip: times, airports and terminals, carrier, flight code, aircraft
 * type, flight duration, stop-over and code-share flags, and three integer amounts. Every String
 * field starts as an empty string, every number at 0 and every flag at false, so a freshly built
 * bean returns those values instead of null. All access goes through plain setters and getters
 * with no validation or conversion. Times stay as text in whatever format the caller supplies.
 */
package com.vallalia.yuepiao.bean;

/**
 * 各段行程内容
 */
public class FlightInfoBean {

    /** 起飞时间 */
    private String btime = "";
    /** 到达时间 */
    private String etime = "";
    /** 起飞机场 */
    private String depAirport = "";
    /** 到达机场 */
    private String arrAirport = "";
    /** 起飞航站楼 */
    private String depTerminal = "";
    /** 到达航站楼 */
    private String arrTerminal = "";
    /** 承运人 */
    private String carrier = "";
    /** 航空公司简称 */
    private String airwaysShortName = "";
    /** 班次 */
    private String code = "";
    /** 机型 */
    private String flightTypeFullname = "";
    /** 飞行时间 */
    private String flightTimes = "";

    /** 是否经停 */
    private boolean passstop = false;
    /**是否共享*/
    private boolean codeshare = false;
    /**最低裸价*/
    private int minBareprice = 0;
    
    /** 机场建设费 */
    private int jijian = 0;
    /** 燃油附加费 */
    private int ranyou = 0;

    


    /**
     * Boolean getter uses the is prefix and returns false until setPassstop(true) is called.
     */
    public boolean isPassstop() {
        return passstop;
    }

    public void setPassstop(boolean passstop) {
        this.passstop = passstop;
    }

    /**
     * Returns the stored text as is; nothing parses it into a time type, so ordering or comparing
     * times is left to callers.
     */
    public String getBtime() {
        return btime;
    }

    public void setBtime(String btime) {
        this.btime = btime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public String getDepAirport() {
        return depAirport;
    }

    public void setDepAirport(String depAirport) {
        this.depAirport = depAirport;
    }

    public String getArrAirport() {
        return arrAirport;
    }

    public void setArrAirport(String arrAirport) {
        this.arrAirport = arrAirport;
    }

    public String getDepTerminal() {
        return depTerminal;
    }

    public void setDepTerminal(String depTerminal) {
        this.depTerminal = depTerminal;
    }

    public String getArrTerminal() {
        return arrTerminal;
    }

    public void setArrTerminal(String arrTerminal) {
        this.arrTerminal = arrTerminal;
    }

    public String getCarrier() {
        return carrier;
    }

    /**
     * carrier and airwaysShortName are set independently; neither is derived from the other or
     * from code.
     */
    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getAirwaysShortName() {
        return airwaysShortName;
    }

    public void setAirwaysShortName(String airwaysShortName) {
        this.airwaysShortName = airwaysShortName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFlightTypeFullname() {
        return flightTypeFullname;
    }

    public void setFlightTypeFullname(String flightTypeFullname) {
        this.flightTypeFullname = flightTypeFullname;
    }

    public boolean isCodeshare() {
        return codeshare;
    }

    public void setCodeshare(boolean codeshare) {
        this.codeshare = codeshare;
    }

    /**
     * An int, so a price like 12.5 cannot be held and callers must round before setting it.
     */
    public int getMinBareprice() {
        return minBareprice;
    }

    public void setMinBareprice(int minBareprice) {
        this.minBareprice = minBareprice;
    }

    /**
     * flightTimes is free text kept apart from btime and etime; nothing here computes it from
     * them.
     */
    public String getFlightTimes() {
        return flightTimes;
    }

    public void setFlightTimes(String flightTimes) {
        this.flightTimes = flightTimes;
    }

    /**
     * jijian and ranyou are separate ints kept apart from minBareprice; nothing here adds them
     * into a total.
     */
    public int getJijian() {
        return jijian;
    }

    public void setJijian(int jijian) {
        this.jijian = jijian;
    }

    public int getRanyou() {
        return ranyou;
    }

    public void setRanyou(int ranyou) {
        this.ranyou = ranyou;
    }
}
