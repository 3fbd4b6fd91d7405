/*
 * Holds a teacher's id, name and avatar; Gson fills the fields by name, and there are getters
 * only.
 */
package com.elmetec.student.bean;

/**
 * 向学生发出申请的老师（Gson）
 */
public class ApplyTeacher {

    private long teacherId;
    private String name;
    private String avatar;

    public long getTeacherId() {
        return teacherId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
