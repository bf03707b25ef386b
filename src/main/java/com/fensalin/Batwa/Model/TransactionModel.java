/*
 * Serializable bean holding one transaction row: amount, withdrawal, id, image, category, status,
 * reference text and date-time strings, plus two int fields. Its fields match EbookModel, but its
 * reference text accessors are getRefText and setRefText, so code written against one type does
 * not compile against the other.
 */
package com.fensalin.Batwa.Model;

import java.io.Serializable;

public class TransactionModel implements Serializable {

    /**
     * Amount and withdrawal are stored as text; callers parse them as needed.
     */
    private String traamount, withdrraw;
    private String tranactionId;


    private String image_set;
    private String catagoery;
    private String status,ref_text;
    private String trandatetime;
    /**
     * Both ints read 0 until set; all string fields read null.
     */
    private int trasaction_typ, viewmoreid;

    public String getTranactionId() {
        return tranactionId;
    }

    public void setTranactionId(String tranactionId) {
        this.tranactionId = tranactionId;
    }

    public int getTrasaction_typ() {
        return trasaction_typ;
    }

    public void setTrasaction_typ(int trasaction_typ) {
        this.trasaction_typ = trasaction_typ;
    }

    public String getTrandatetime() {
        return trandatetime;
    }

    public void setTrandatetime(String trandatetime) {
        this.trandatetime = trandatetime;
    }

    public String getTraamount() {
        return traamount;
    }

    public void setTraamount(String traamount) {
        this.traamount = traamount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public int getViewmoreid() {
        return viewmoreid;
    }

    public void setViewmoreid(int viewmoreid) {
        this.viewmoreid = viewmoreid;
    }

    public String getCatagoery() {
        return catagoery;
    }

    public void setCatagoery(String catagoery) {
        this.catagoery = catagoery;
    }

    public String getWithdrraw() {
        return withdrraw;
    }

    public void setWithdrraw(String withdrraw) {
        this.withdrraw = withdrraw;
    }

    public String getImage_set() {
        return image_set;
    }

    public void setImage_set(String image_set) {
        this.image_set = image_set;
    }

    /**
     * Reads the same ref_text field that setRefText writes under a differently named parameter.
     */
    public String getRefText() {
        return ref_text;
    }

    public void setRefText(String refTxt) {
        this.ref_text = refTxt;
    }
}
