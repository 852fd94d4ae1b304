/*
 * Response whose data holds one OrderInsureDetailBean, alongside fields inherited from
 * BaseNetBean.
 */
package com.vallalia.yuepiao.bean;

public class InsureOrderInfoBean extends BaseNetBean{
    
    private OrderInsureDetailBean data;

    public OrderInsureDetailBean getData() {
        return data;
    }

    public void setData(OrderInsureDetailBean data) {
        this.data = data;
    }

}
