/*
 * Serializable bean for one order record. It holds id, reference number, date-time, amount,
 * status, category name and text, icon value and image, all as strings reached through plain
 * getters and setters.
 */
package com.fensalin.Batwa.Model;

import java.io.Serializable;

public class OrderInfoModel implements Serializable {

    private String order_id, Reference_Number;
    private String orderdatetime;
    /**
     * The amount is text, so callers must parse it before doing any arithmetic.
     */
    private String orderamount;
    private String status, cat_name;
    private String icon_val, cattext,image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCattext() {
        return cattext;
    }

    public void setCattext(String cattext) {
        this.cattext = cattext;
    }

    public String getIcon_val() {
        return icon_val;
    }

    public void setIcon_val(String icon_val) {
        this.icon_val = icon_val;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getReference_Number() {
        return Reference_Number;
    }

    /**
     * The parameter differs from the field only by case, so no this qualifier is needed. Renaming
     * either one to match the other would turn this into a self-assignment of the parameter.
     */
    public void setReference_Number(String reference_Number) {
        Reference_Number = reference_Number;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrderdatetime() {
        return orderdatetime;
    }

    public void setOrderdatetime(String orderdatetime) {
        this.orderdatetime = orderdatetime;
    }

    public String getOrderamount() {
        return orderamount;
    }

    public void setOrderamount(String orderamount) {
        this.orderamount = orderamount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
