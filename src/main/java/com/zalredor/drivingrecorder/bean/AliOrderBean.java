/*
 * Mutable holder for the fields of an Ali order: trade number, product body and id, subject, total
 * amount and signature, all kept as strings. There is no constructor with arguments and no
 * checking, so each field is null until its setter runs, and each getter returns the value
 * unchanged.
 */
package com.zalredor.drivingrecorder.bean;

public class AliOrderBean {
    private String outTradeNo;
    private String productBody;
    private String productId;
    private String signature; // 支付宝订单签名
    private String subject;
    /**
     * Kept as a string, so no numeric parsing, formatting or rounding happens here; the amount
     * passes through exactly as given.
     */
    private String totalAmount;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getProductBody() {
        return productBody;
    }

    public String getProductId() {
        return productId;
    }

    public String getSignature() {
        return signature;
    }

    public String getSubject() {
        return subject;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setProductBody(String productBody) {
        this.productBody = productBody;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
