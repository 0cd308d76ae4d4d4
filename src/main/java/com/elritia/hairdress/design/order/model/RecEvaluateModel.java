/*
 * Plain data holder for one received evaluation: the reviewer's name and portrait, the text, two
 * star ratings kept as strings, the order number, a creation time, the charge items evaluated, and
 * two image lists for full-size pictures and thumbnails. The fields are package-private and are
 * reached through getters and setters that store and return the given references with no
 * validation or copying.
 */
package com.elritia.hairdress.design.order.model;

import java.util.ArrayList;

public class RecEvaluateModel {
    String id;
    String content;
    String server_grade;//服务星级
    String skill_grade;//技能星级
    String name;
    String portrait;
    String order_num;
    long created_at;//评价时间
    /**
     * These lists stay null until a setter fills them, and a getter hands back the same list, so a
     * caller that changes it changes the model.
     */
    ArrayList<OrderChargeItem> evaluateChargeList;
    /**
     * The full-size and thumbnail lists are set separately, and nothing here keeps their sizes or
     * order in step.
     */
    ArrayList<String> imgfileList;//原图
    ArrayList<String> imgAbbrList;//缩略图

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public ArrayList<String> getImgAbbrList() {
        return imgAbbrList;
    }

    public void setImgAbbrList(ArrayList<String> imgAbbrList) {
        this.imgAbbrList = imgAbbrList;
    }

    public ArrayList<String> getImgfileList() {
        return imgfileList;
    }

    public void setImgfileList(ArrayList<String> imgfileList) {
        this.imgfileList = imgfileList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServer_grade() {
        return server_grade;
    }

    public void setServer_grade(String server_grade) {
        this.server_grade = server_grade;
    }

    public String getSkill_grade() {
        return skill_grade;
    }

    public void setSkill_grade(String skill_grade) {
        this.skill_grade = skill_grade;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<OrderChargeItem> getEvaluateChargeList() {
        return evaluateChargeList;
    }

    public void setEvaluateChargeList(ArrayList<OrderChargeItem> evaluateChargeList) {
        this.evaluateChargeList = evaluateChargeList;
    }
}
