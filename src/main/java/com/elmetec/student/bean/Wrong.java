/*
 * Describes one error kind with its id, name and count, and passes between Android components as a
 * Parcelable rebuilt through CREATOR.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 错误类型及次数
 */
public class Wrong implements Parcelable {

    private int id;
    private String name;
    private int size;

    /**
     * Reads id, name, size in exactly the order writeToParcel writes them; changing one order
     * without the other swaps values silently.
     */
    protected Wrong(Parcel in) {
        id = in.readInt();
        name = in.readString();
        size = in.readInt();
    }

    public static final Creator<Wrong> CREATOR = new Creator<Wrong>() {
        @Override
        public Wrong createFromParcel(Parcel in) {
            return new Wrong(in);
        }

        @Override
        public Wrong[] newArray(int size) {
            return new Wrong[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(size);
    }
}
