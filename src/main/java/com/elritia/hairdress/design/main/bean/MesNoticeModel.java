/*
 * Holds the fields of one notice entry. Each field is package-private with a public getter and
 * setter, and nothing is validated or converted, so every value is stored exactly as assigned.
 */
package com.elritia.hairdress.design.main.bean;

public class MesNoticeModel {
    String id;
    String info_id;
    /**
     * An int flag, stored as given. No meaning is given to its values in this class.
     */
    int isread;
    String portrait;
    String sub_title;
    String title;
    int type;//1:系统通知 2:留言
    /**
     * The update time stays a string. Callers that need a display time must convert it themselves,
     * for example with Tools.getStrTime when it holds seconds.
     */
    String updated_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfo_id() {
        return info_id;
    }

    public void setInfo_id(String info_id) {
        this.info_id = info_id;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
