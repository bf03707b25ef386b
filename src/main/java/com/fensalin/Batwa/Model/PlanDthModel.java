package com.fensalin.Batwa.Model;

/**
 * One DTH plan row as the plan list shows it. Amount, details and validity are kept as the
 * server's Strings.
 */
public class PlanDthModel {

    private String amount, details, validity;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}
