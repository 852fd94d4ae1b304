/*
 * Response carrying an OrderNo payload as its data, with other fields inherited from BaseNetBean.
 */
package com.vallalia.yuepiao.bean;

public class CreateOrderResultBean extends BaseNetBean{
    
    private OrderNo data;

    public OrderNo getData() {
        return data;
    }

    public void setData(OrderNo data) {
        this.data = data;
    }
    
    /**
     * Returns null when data is null, otherwise the order number read from data.
     */
    public String getOrderNo() {
        return data == null ? null : data.getOrderNo();
    }
}
