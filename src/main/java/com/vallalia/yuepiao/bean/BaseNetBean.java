package com.vallalia.yuepiao.bean;

/**
 * Common part of every server response: status "0" is success, anything else a failure told by errmsg.
 */
public class BaseNetBean {

    /**
     * Kept as a String: success is the text "0", so compare with equals, not with ==.
     */
    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
