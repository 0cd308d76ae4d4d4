/*
 * Holds the fields of one income record, with plain getters and setters and no conversion.
 */
package com.elritia.hairdress.design.order.model;

public class IncomeModel {
    /**
     * The creation time is kept as the string it was set to.
     */
    String created_at;
    /**
     * The amount is a string, so any arithmetic needs parsing first, for example before passing it
     * to ArithTools.mul.
     */
    String amount;
    String detail;
    int conduct;//20:提现
    /**
     * An int id set alongside conduct, stored without checks.
     */
    int release;//提现id

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getConduct() {
        return conduct;
    }

    public void setConduct(int conduct) {
        this.conduct = conduct;
    }

    public int getRelease() {
        return release;
    }

    public void setRelease(int release) {
        this.release = release;
    }
}
