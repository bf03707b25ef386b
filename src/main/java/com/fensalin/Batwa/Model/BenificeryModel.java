package com.fensalin.Batwa.Model;

import java.io.Serializable;

/**
 * A saved transfer recipient. accountHolder holds the account number and benificeryDetials the
 * recipient id, as BenificaryDetails fills them.
 */
public class BenificeryModel implements Serializable {

    private String accountHolder;
    private String accountName;
    private String accountIfsc;
    private String benificeryDetials;
    private String bankname;

    public String getAccountHolder() {
        return accountHolder;
    }

    public void setAccountHolder(String accountHolder) {
        this.accountHolder = accountHolder;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountIfsc() {
        return accountIfsc;
    }

    public void setAccountIfsc(String accountIfsc) {
        this.accountIfsc = accountIfsc;
    }

    public String getBenificeryDetials() {
        return benificeryDetials;
    }

    public void setBenificeryDetials(String benificeryDetials) {
        this.benificeryDetials = benificeryDetials;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }
}
