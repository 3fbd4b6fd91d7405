/*
 * Gson reply whose data field is its only value, exposed through a getter.
 */
package com.elmetec.student.bean;

/**
 * 是否绑定老师（Gson）：data 为绑定标记
 */
public class HasTeacher {

    private int data;

    public int getData() {
        return data;
    }
}
