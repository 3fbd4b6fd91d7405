/*
 * Result of a version check that Gson fills straight into the private fields, which have no
 * setters; status and msg stay strings, and the update details sit in the nested data object.
 */
package com.elmetec.student.bean;

/**
 * 版本检查结果（Gson）：data.type 为 1 时有新版本
 */
public class Version {

    private String status;
    private String msg;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Update details: type, whether it is forced, download address, version text and remark; data
     * stays null when the reply has no data field, since Gson leaves absent fields at their
     * defaults.
     */
    public static class DataBean {
        private int type;
        private boolean force;
        private String downloadUrl;
        private String version;
        private String remark;

        public int getType() {
            return type;
        }

        public boolean getForce() {
            return force;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getVersion() {
            return version;
        }

        public String getRemark() {
            return remark;
        }
    }
}
