package com.fensalin.Batwa.Model;

import java.io.Serializable;

/**
 * A city of the fee catalogue.
 */
public class CityModel implements Serializable {

    private int cityid;
    private String cityname;

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

}
