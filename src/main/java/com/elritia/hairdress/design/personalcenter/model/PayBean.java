/*
 * Carries the values needed to start a WeChat payment. Only packageX has a setter. The other six
 * fields can be filled only reflectively, as Gson does, and are read through getters.
 */
package com.elritia.hairdress.design.personalcenter.model;

/**
 * 微信支付参数，由Gson解析；package是关键字，需手动setPackageX
 */
public class PayBean {
    private String appid;
    private String mch_id;
    private String prepay_id;
    /**
     * Not named after the server field, so parsing by field name leaves it null until setPackageX
     * is called.
     */
    private String packageX;
    private String nonce_str;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getPackageX() {
        return packageX;
    }

    public void setPackageX(String packageX) {
        this.packageX = packageX;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
