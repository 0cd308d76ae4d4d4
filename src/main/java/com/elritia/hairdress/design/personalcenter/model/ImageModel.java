/*
 * Pairs an image id with its url in two private strings, with a getter and a setter for each.
 */
package com.elritia.hairdress.design.personalcenter.model;

/**
 * Gson序列化上传(imgs)，字段名即接口字段名
 */
public class ImageModel {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
