package com.fensalin.Batwa.Model;

import java.io.Serializable;

/**
 * A class of a course in the fee catalogue.
 */
public class ClassModel implements Serializable {

    private int classId;
    private String class_name;

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

}
