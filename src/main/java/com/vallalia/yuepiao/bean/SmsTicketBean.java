/*
 * Public, mutable holder for a list of ticket strings plus an SMS text and number.
 */
package com.vallalia.yuepiao.bean;

import java.util.List;

public class SmsTicketBean {
    public List<String> tickets;
    public String smsContent;
    public String smsNum;
}
