/*
 * Holds an insured person's name and a contact phone as public fields.
 */
package com.vallalia.yuepiao.bean;

public class AddInsurePsnBean {
    public String name;//被保人姓名
    public String phone;//联系人电话
}
