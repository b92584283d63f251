/*
 * Serializable bean holding one category's id, image, name, order and status, each kept as a
 * String, with no logic beyond getters, setters and a text form.
 */
package com.dordevex.videostatus.videosongstatus.model;

import java.io.Serializable;

public class Category implements Serializable {

    /**
     * Every field starts as an empty string, so a getter returns null only if null was passed to
     * its setter.
     */
    private String category_id = "";
    private String category_image = "";
    private  String category_name = "";
    /**
     * The order value is stored as text, and nothing here parses it or compares categories by it.
     */
    private  String category_order = "";
    private String category_status = "";

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_image() {
        return category_image;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_order() {
        return category_order;
    }

    public String getCategory_status() {
        return category_status;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCategory_order(String category_order) {
        this.category_order = category_order;
    }

    public void setCategory_status(String category_status) {
        this.category_status = category_status;
    }

    @Override
    public String toString() {
        // Labels the output GSCategory and lists name before image, which differs from the order
        // in which the fields are declared.
        return "GSCategory{" +
                "category_id='" + category_id + '\'' +
                ", category_name='" + category_name + '\'' +
                ", category_image='" + category_image + '\'' +
                ", category_order='" + category_order + '\'' +
                ", category_status='" + category_status + '\'' +
                '}';
    }
}
