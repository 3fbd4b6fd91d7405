/*
 * Holds one district's number and name, built from a region JSON object or rebuilt from a Parcel
 * so it can travel inside City.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 区（res/raw/region）
 */
public class Area implements Parcelable {

    private int no;
    private String name = "";

    public Area() {
    }

    public Area(JSONObject json) {
        // optInt and optString fall back to 0 and an empty string when a key is missing.
        no = json.optInt("no");
        name = json.optString("name");
    }

    /**
     * Reads in the same order writeToParcel writes: no, then name.
     */
    protected Area(Parcel in) {
        no = in.readInt();
        name = in.readString();
    }

    public static final Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            return new Area(in);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };

    public int getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(no);
        dest.writeString(name);
    }
}
