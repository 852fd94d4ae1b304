/*
 * Response whose data is a list of InsuredPersonBean entries, kept alongside the fields inherited
 * from BaseNetBean.
 */
package com.vallalia.yuepiao.bean;

import java.util.List;

public class CreateOrderFailDupBean extends BaseNetBean {

    private List<InsuredPersonBean> data;

    public void setData(List<InsuredPersonBean> data) {
        this.data = data;
    }

    public List<InsuredPersonBean> getData() {
        return data;
    }

}
