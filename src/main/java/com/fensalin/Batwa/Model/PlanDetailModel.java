package com.fensalin.Batwa.Model;

import java.io.Serializable;

/**
 * One recharge plan as the plan tabs list it: the amount, its validity and the details text.
 */
public class PlanDetailModel implements Serializable {

    private String amount;
    private String validity;
    private String details;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
