/*
 * Serializable response whose data maps String keys to InsuredPersonBean values, with other fields
 * inherited from BaseNetBean.
 */
package com.vallalia.yuepiao.bean;

import java.io.Serializable;
import java.util.Map;

public class DestrsBean extends BaseNetBean implements Serializable{

    private Map<String, InsuredPersonBean> data;

    public Map<String, InsuredPersonBean> getData() {
        return data;
    }

    public void setData(Map<String, InsuredPersonBean> data) {
        this.data = data;
    }
}
