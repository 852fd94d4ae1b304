package com.vallalia.yuepiao.bean;

/**
 * The data of a created order: its number.
 */
public class OrderNo {

    /**
     * Spelled orderNo in camel case, unlike orderno in InsureOrderBean.
     */
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
