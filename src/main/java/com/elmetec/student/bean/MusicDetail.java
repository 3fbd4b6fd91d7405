/*
 * Maps a score-detail reply made of a status and a data block. The data block holds the music
 * name, two video links, the charge and purchase flags, two price strings and a list of phrases.
 * Each phrase has start and end bars and a list of parts, and each part has a type, a video and a
 * claim. Only DataBean and its nested types are Parcelable, so the data block can be passed on
 * without the outer status; at each level, the fields go into and out of the Parcel in one fixed
 * order.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 曲谱详情（Gson）：视频、是否收费/已购、价格、乐句及其分段
 */
public class MusicDetail {

    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Parcelable so the whole tree of phrases and parts can go into an Intent or Bundle at once.
     */
    public static class DataBean implements Parcelable {
        private String musicName;
        private String videoSlow;
        private String videoCommon;
        private boolean isNeedMoney;
        private boolean isBuy;
        private String musicMoney;
        private String catalogMoney;
        /**
         * The Parcel constructor replaces this empty list with the list it reads back.
         */
        private List<PhrasesBean> phrases = new ArrayList<>();

        /**
         * The order must match writeToParcel: three strings, two flag bytes, two price strings,
         * then the phrase list. Any reordering would misread every later field.
         */
        protected DataBean(Parcel in) {
            musicName = in.readString();
            videoSlow = in.readString();
            videoCommon = in.readString();
            // The flags travel as bytes: isNeedMoney true and isBuy false are written as 1 and 0,
            // and read back as true and false.
            isNeedMoney = in.readByte() != 0;
            isBuy = in.readByte() != 0;
            musicMoney = in.readString();
            catalogMoney = in.readString();
            phrases = in.createTypedArrayList(PhrasesBean.CREATOR);
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        public String getMusicName() {
            return musicName;
        }

        public String getVideoSlow() {
            return videoSlow;
        }

        /**
         * The two video links are the only fields with setters, so they can be replaced after
         * parsing; every other field stays as read.
         */
        public void setVideoSlow(String videoSlow) {
            this.videoSlow = videoSlow;
        }

        public String getVideoCommon() {
            return videoCommon;
        }

        public void setVideoCommon(String videoCommon) {
            this.videoCommon = videoCommon;
        }

        public boolean isNeedMoney() {
            return isNeedMoney;
        }

        public boolean isBuy() {
            return isBuy;
        }

        public String getMusicMoney() {
            return musicMoney;
        }

        public String getCatalogMoney() {
            return catalogMoney;
        }

        /**
         * Returns the live list, not a copy; the music PhraseAdapter shows one row per entry of
         * this type of list.
         */
        public List<PhrasesBean> getPhrases() {
            return phrases;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(musicName);
            dest.writeString(videoSlow);
            dest.writeString(videoCommon);
            dest.writeByte((byte) (isNeedMoney ? 1 : 0));
            dest.writeByte((byte) (isBuy ? 1 : 0));
            dest.writeString(musicMoney);
            dest.writeString(catalogMoney);
            // Each phrase writes its own start, end and parts, so this one call serializes the
            // whole nested tree.
            dest.writeTypedList(phrases);
        }

        /**
         * 乐句：起止小节及分段
         */
        public static class PhrasesBean implements Parcelable {
            /**
             * start and end are what the music PhraseAdapter prints as the bar range; for example,
             * start 1 and end 4 give (1-4节).
             */
            private int start;
            private int end;
            private List<PartsBean> parts = new ArrayList<>();

            /**
             * Reads start, then end, then parts through PartsBean.CREATOR, the same order
             * writeToParcel uses.
             */
            protected PhrasesBean(Parcel in) {
                start = in.readInt();
                end = in.readInt();
                parts = in.createTypedArrayList(PartsBean.CREATOR);
            }

            public static final Creator<PhrasesBean> CREATOR = new Creator<PhrasesBean>() {
                @Override
                public PhrasesBean createFromParcel(Parcel in) {
                    return new PhrasesBean(in);
                }

                @Override
                public PhrasesBean[] newArray(int size) {
                    return new PhrasesBean[size];
                }
            };

            public int getStart() {
                return start;
            }

            public int getEnd() {
                return end;
            }

            public List<PartsBean> getParts() {
                return parts;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(start);
                dest.writeInt(end);
                dest.writeTypedList(parts);
            }

            /**
             * 分段：类型、视频、练习要求
             */
            public static class PartsBean implements Parcelable {
                private int type;
                private String video;
                private String claim;

                /**
                 * The order type, video, claim must match writeToParcel.
                 */
                protected PartsBean(Parcel in) {
                    type = in.readInt();
                    video = in.readString();
                    claim = in.readString();
                }

                public static final Creator<PartsBean> CREATOR = new Creator<PartsBean>() {
                    @Override
                    public PartsBean createFromParcel(Parcel in) {
                        return new PartsBean(in);
                    }

                    @Override
                    public PartsBean[] newArray(int size) {
                        return new PartsBean[size];
                    }
                };

                public int getType() {
                    return type;
                }

                public String getVideo() {
                    return video;
                }

                public String getClaim() {
                    return claim;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(type);
                    dest.writeString(video);
                    dest.writeString(claim);
                }
            }
        }
    }
}
