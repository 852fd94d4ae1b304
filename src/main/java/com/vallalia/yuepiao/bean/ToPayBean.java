/*
 * Response whose data carries a PayBean, with other fields inherited from BaseNetBean.
 */
package com.vallalia.yuepiao.bean;

public class ToPayBean extends BaseNetBean {
    
    private PayBean data;

    public void setData(PayBean data) {
        this.data = data;
    }

    public PayBean getData() {
        return data;
    }
}
