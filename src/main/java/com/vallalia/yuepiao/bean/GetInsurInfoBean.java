/*
 * Serializable response whose data wraps an InsurInfoResultBean, with other fields inherited from
 * BaseNetBean.
 */
package com.vallalia.yuepiao.bean;

import java.io.Serializable;

public class GetInsurInfoBean extends BaseNetBean implements Serializable{
    
    private InsurInfoResultBean data;


    public void setData(InsurInfoResultBean data) {
        this.data = data;
    }

    public InsurInfoResultBean getData() {
        return data;
    }
    
    /**
     * Shortcut to data.insurInfo. data must be set first, otherwise getData() returns null and
     * this throws NullPointerException.
     */
    public InsuranceItemBean getBean() {
        return getData().getInsurInfo();
    }
}
