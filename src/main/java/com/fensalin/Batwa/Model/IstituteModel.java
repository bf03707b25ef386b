/*
 * Serializable bean describing one institute: three int ids, a name and an address, each exposed
 * through a plain getter and setter with no checks.
 */
package com.fensalin.Batwa.Model;

import java.io.Serializable;

public class IstituteModel implements Serializable {

    /**
     * The int ids read 0 until set, while name and address start as null.
     */
    private int instmid;
    private int instypid;
    private String institute_name;
    private String institute_add;
    /**
     * The city is held only as a plain int id, with no link to any city object.
     */
    private int cityid;

    public int getInstmid() {
        return instmid;
    }

    public void setInstmid(int instmid) {
        this.instmid = instmid;
    }

    public int getInstypid() {
        return instypid;
    }

    public void setInstypid(int instypid) {
        this.instypid = instypid;
    }

    public String getInstitute_name() {
        return institute_name;
    }

    public void setInstitute_name(String institute_name) {
        this.institute_name = institute_name;
    }

    public String getInstitute_add() {
        return institute_add;
    }

    public void setInstitute_add(String institute_add) {
        this.institute_add = institute_add;
    }

    public int getCityid() {
        return cityid;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

}
