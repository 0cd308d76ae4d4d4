/*
 * Holds a product's id, name and cover as strings. Each has a getter and setter, with no checks.
 */
package com.elritia.hairdress.design.personalcenter.model;

public class ProductModel {
    String id;
    String name;
    String cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
