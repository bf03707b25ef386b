/*
 * Serializable bean for one wallet transaction entry. It keeps amounts, id, image, category,
 * status, reference text and date-time as strings, plus two int fields. Each field is reached only
 * through its own getter and setter, with no validation or conversion.
 */
package com.fensalin.Batwa.Model;

import java.io.Serializable;

public class EbookModel implements Serializable {

    /**
     * Amounts are kept as text, so any arithmetic needs parsing by the caller.
     */
    private String traamount, withdrraw;
    private String tranactionId;
    private String image_set;
    private String catagoery;
    private String status, ref_text;
    private String trandatetime;
    /**
     * Both ints read 0 until set, while the string fields stay null.
     */
    private int trasaction_typ, viewmoreid;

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

    public String getTranactionId() {
        return tranactionId;
    }

    public void setTranactionId(String tranactionId) {
        this.tranactionId = tranactionId;
    }

    public String getImage_set() {
        return image_set;
    }

    public void setImage_set(String image_set) {
        this.image_set = image_set;
    }

    public String getWithdrraw() {
        return withdrraw;
    }

    public void setWithdrraw(String withdrraw) {
        this.withdrraw = withdrraw;
    }

    public String getTraamount() {
        return traamount;
    }

    public void setTraamount(String traamount) {
        this.traamount = traamount;
    }

    /**
     * Despite the E suffix, these accessors read and write the same ref_text field as any plain
     * accessor would.
     */
    public String getRefTextE() {
        return ref_text;
    }

    public void setRefTextE(String refTxt) {
        this.ref_text = refTxt;
    }

}
