/*
 * Maps a reply of work messages: a numeric status, a msg text and a data block holding the message
 * list. Each entry carries its type, date string, content, audio and audioTime as sent. Gson fills
 * them by name, and the class only exposes getters.
 */
package com.elmetec.student.bean;

import java.util.List;

/**
 * 作品留言列表（Gson）
 */
public class MessageList {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * 一条留言：type 0 老师，1 学生；audio 为空时是文字留言
         */
        public static class ListBean {
            private int type;
            private String createDate;
            private String content;
            private String audio;
            /**
             * Kept as the plain int the reply sends; no unit is applied here.
             */
            private int audioTime;

            public int getType() {
                return type;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getContent() {
                return content;
            }

            public String getAudio() {
                return audio;
            }

            public int getAudioTime() {
                return audioTime;
            }
        }
    }
}
