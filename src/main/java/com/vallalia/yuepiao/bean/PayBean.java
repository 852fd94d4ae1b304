package com.vallalia.yuepiao.bean;

/**
 * The data of a pay request: the address of the pay page.
 */
public class PayBean {

    /**
     * The pay page to open, kept as the raw string received.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
