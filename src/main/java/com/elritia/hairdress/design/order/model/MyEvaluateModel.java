/*
 * Holds one evaluation record: customer and order identifiers, contact details, a grade, the
 * creation time and a list of charge items. Each field has a plain getter and setter.
 */
package com.elritia.hairdress.design.order.model;

import java.util.ArrayList;

public class MyEvaluateModel {
    String cid;
    String orderid;
    String name;
    String tel;
    String portrait;
    /**
     * The grade is stored as a string, so numeric use needs parsing first.
     */
    String grade;
    String created_at;
    /**
     * A list of OrderChargeItem held by reference. The getter returns the same list and the setter
     * stores the one passed in, so changes made through either are shared. It stays null until
     * set.
     */
    ArrayList<OrderChargeItem> servername;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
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

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public ArrayList<OrderChargeItem> getServername() {
        return servername;
    }

    public void setServername(ArrayList<OrderChargeItem> servername) {
        this.servername = servername;
    }
}
