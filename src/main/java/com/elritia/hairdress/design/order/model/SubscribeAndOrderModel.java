/*
 * Holds one booking/order record as it is read from or written to storage: customer details, a
 * numeric state code, two long timestamps, several money fields kept as text, and the list of
 * charge items. Every member is a plain getter or setter, with no checks or conversions. The only
 * setup beyond the field defaults is the item list, which starts out empty.
 */
package com.elritia.hairdress.design.order.model;

import java.util.ArrayList;

public class SubscribeAndOrderModel {
    String id;
    String number;
    String name;
    String tel;
    String portrait;
    /**
     * The name is spelled as it stands, and the getter and setter names follow it exactly.
     * Renaming any of them changes every caller.
     */
    String cutomerid;
    int state;//10待接单 20已接 30待结算 80待评价 90已完成 99已失效
    /**
     * The code does no conversion on either timestamp, so the unit and epoch are whatever the
     * producer of this object used.
     */
    long appoint_time;
    long created_at;
    /**
     * The money-like fields are all Strings, not numbers. Callers must parse them, and a null or
     * non-numeric value is passed through unchanged.
     */
    String amount;
    String staffincome;
    String diff_price;
    String reward_price;
    String discount;
    String discount_amount;
    String score;
    /**
     * Starts as an empty list rather than null, so getItems() returns a usable list until
     * setItems(null) is called.
     */
    ArrayList<OrderChargeItem> items = new ArrayList<>();//项目

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getCutomerid() {
        return cutomerid;
    }

    public void setCutomerid(String cutomerid) {
        this.cutomerid = cutomerid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getAppoint_time() {
        return appoint_time;
    }

    public void setAppoint_time(long appoint_time) {
        this.appoint_time = appoint_time;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStaffincome() {
        return staffincome;
    }

    public void setStaffincome(String staffincome) {
        this.staffincome = staffincome;
    }

    public String getDiff_price() {
        return diff_price;
    }

    public void setDiff_price(String diff_price) {
        this.diff_price = diff_price;
    }

    public String getReward_price() {
        return reward_price;
    }

    public void setReward_price(String reward_price) {
        this.reward_price = reward_price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * Returns the live list, not a copy. Adding to or removing from the result changes this model.
     */
    public ArrayList<OrderChargeItem> getItems() {
        return items;
    }

    /**
     * Stores the caller's list reference itself. Later changes to that list show up here, and
     * passing null makes getItems() return null.
     */
    public void setItems(ArrayList<OrderChargeItem> items) {
        this.items = items;
    }
}
