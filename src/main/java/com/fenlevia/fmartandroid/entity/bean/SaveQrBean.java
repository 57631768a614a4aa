package com.fenlevia.fmartandroid.entity.bean;

/**
 * core.user.saveqr reply: the share key shown as the device's QR code.
 */
public class SaveQrBean {

    private String qrKey;

    public String getQrKey() {
        return qrKey;
    }

    public void setQrKey(String qrKey) {
        this.qrKey = qrKey;
    }
}
