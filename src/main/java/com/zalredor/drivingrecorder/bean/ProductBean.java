/*
 * Product data with getters for the fields it is loaded with, and setters only for payPrice and
 * bestDeal, the two values the client fills in after loading.
 */
package com.zalredor.drivingrecorder.bean;

/**
 * A VIP product. timeLimit is in days; payPrice is worked out on the client.
 */
public class ProductBean {
    private String productId;
    private String productName;
    /**
     * price and discount carry no stated unit or scale, so how payPrice follows from them is
     * decided outside this class.
     */
    private double price;
    private double discount;
    /**
     * Stays 0 until setPayPrice is called.
     */
    private double payPrice;
    private int timeLimit;
    private boolean bestDeal;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscount() {
        return discount;
    }

    public double getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(double payPrice) {
        this.payPrice = payPrice;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public boolean isBestDeal() {
        return bestDeal;
    }

    public void setBestDeal(boolean bestDeal) {
        this.bestDeal = bestDeal;
    }
}
