/*
 * Bundles the page data and the shared account/course data of an audio list detail screen so both
 * can travel together in one Parcel. Each part is parcelled as its own Parcelable, page data first
 * and then shared data.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 音频详情
 */

public class MusicListDetail implements Parcelable {
    public static final Creator<MusicListDetail> CREATOR = new Creator<MusicListDetail>() {
        @Override
        public MusicListDetail createFromParcel(Parcel source) {
            return new MusicListDetail(source);
        }

        @Override
        public MusicListDetail[] newArray(int size) {
            return new MusicListDetail[size];
        }
    };
    private MusicListDetailPageData pageData;
    private MusicListDetailCommData commData;

    public MusicListDetailPageData getPageData() {
        return pageData;
    }

    public void setPageData(MusicListDetailPageData pageData) {
        this.pageData = pageData;
    }

    public MusicListDetailCommData getCommData() {
        return commData;
    }

    public void setCommData(MusicListDetailCommData commData) {
        this.commData = commData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.pageData, flags);
        dest.writeParcelable(this.commData, flags);
    }

    /**
     * Both parts start as empty objects, so getters on a new instance do not return null.
     */
    public MusicListDetail() {
        pageData = new MusicListDetailPageData();
        commData = new MusicListDetailCommData();
    }

    /**
     * Each read uses that class's own loader so the nested Parcelables can be rebuilt; the order
     * must match writeToParcel.
     */
    protected MusicListDetail(Parcel in) {
        this.pageData = in.readParcelable(MusicListDetailPageData.class.getClassLoader());
        this.commData = in.readParcelable(MusicListDetailCommData.class.getClassLoader());
    }
}
