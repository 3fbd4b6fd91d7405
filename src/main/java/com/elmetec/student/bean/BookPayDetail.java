/*
 * Maps a whole-book purchase reply: a status string plus a data block with the book's id, name,
 * cover, price text, the counts of bought and still-needed tracks, and the per-track list. Gson
 * fills every field by name and only getters exist, so the object does not change after parsing.
 */
package com.elmetec.student.bean;

import java.util.List;

/**
 * 整本教材的购买信息（Gson）
 */
public class BookPayDetail {

    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String bookId;
        private String bookName;
        private String coverUrl;
        private String bookGhostMoney;
        /**
         * payedMusicCount and needPayCount arrive as separate numbers in the reply; nothing here
         * checks them against musicsByBookPays.
         */
        private int payedMusicCount;
        private int needPayCount;
        private List<MusicBean> musicsByBookPays;

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getBookGhostMoney() {
            return bookGhostMoney;
        }

        public int getPayedMusicCount() {
            return payedMusicCount;
        }

        public int getNeedPayCount() {
            return needPayCount;
        }

        public List<MusicBean> getMusicsByBookPays() {
            return musicsByBookPays;
        }

        /**
         * 教材中的曲目：payed 1 为已购
         */
        public static class MusicBean {
            private String musicName;
            private int payed;

            public String getMusicName() {
                return musicName;
            }

            public int getPayed() {
                return payed;
            }
        }
    }
}
