package com.fensalin.Batwa.Model;

import java.io.Serializable;

/**
 * A course of an institute in the fee catalogue.
 */
public class CourseModel implements Serializable {

    private int course_id;
    private String course_name;

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

}
