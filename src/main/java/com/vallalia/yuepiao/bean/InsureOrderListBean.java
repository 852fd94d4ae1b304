/*
 * Response whose data is a list of InsureOrderBean entries; data stays null until setData is
 * called.
 */
package com.vallalia.yuepiao.bean;

import java.util.List;

public class InsureOrderListBean extends BaseNetBean{
    
    private List<InsureOrderBean> data;

    public void setData(List<InsureOrderBean> data) {
        this.data = data;
    }

    public List<InsureOrderBean> getData() {
        return data;
    }

}
