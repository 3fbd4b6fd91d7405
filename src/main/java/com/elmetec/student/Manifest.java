/*
 * Holds the custom permission name used for push messages as a string constant.
 */
package com.elmetec.student;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.elmetec.student.permission.JPUSH_MESSAGE";
    }
}
