/*
 * Serializable wrapper matching the insurInfo object inside a response's data, holding one
 * InsuranceItemBean.
 */
package com.vallalia.yuepiao.bean;

import java.io.Serializable;

public class InsurInfoResultBean implements Serializable {
    
    private InsuranceItemBean insurInfo;

    public void setInsurInfo(InsuranceItemBean insurInfoBean) {
        this.insurInfo = insurInfoBean;
    }

    public InsuranceItemBean getInsurInfo() {
        return insurInfo;
    }
}
