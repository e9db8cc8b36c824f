/*
 * Holds a finished charge's amount as a long and its identifier as a String; they read 0 and null
 * until set.
 */
package com.valrovan.sdk.vo;

/** What the game learns of a finished charge. */
public class PayResult {
    private long amount;
    private String payIdentify;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getPayIdentify() {
        return payIdentify;
    }

    public void setPayIdentify(String payIdentify) {
        this.payIdentify = payIdentify;
    }
}
