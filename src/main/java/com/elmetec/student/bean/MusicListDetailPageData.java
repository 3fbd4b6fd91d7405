/*
 * Carries one page of Music items together with a size count, and can be parceled so both travel
 * together. The list starts empty and is replaced through setList, while size is set separately
 * through setSize.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 教材曲目的一页及曲目总数
 */
public class MusicListDetailPageData implements Parcelable {

    private ArrayList<Music> list = new ArrayList<>();
    /**
     * Set independently of list, so it need not equal list.size(); nothing here keeps the two in
     * step.
     */
    private int size;

    public MusicListDetailPageData() {
    }

    /**
     * Reads the list first and then size, matching writeToParcel; Music.CREATOR rebuilds each
     * entry.
     */
    protected MusicListDetailPageData(Parcel in) {
        list = in.createTypedArrayList(Music.CREATOR);
        size = in.readInt();
    }

    public static final Creator<MusicListDetailPageData> CREATOR = new Creator<MusicListDetailPageData>() {
        @Override
        public MusicListDetailPageData createFromParcel(Parcel in) {
            return new MusicListDetailPageData(in);
        }

        @Override
        public MusicListDetailPageData[] newArray(int size) {
            return new MusicListDetailPageData[size];
        }
    };

    public ArrayList<Music> getList() {
        return list;
    }

    public void setList(ArrayList<Music> list) {
        this.list = list;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
        dest.writeInt(size);
    }
}
