/*
 * Holds a city's number, name and districts, built from a region JSON object or rebuilt from a
 * Parcel. The JSON constructor creates one Area per entry of the areas array. The Parcel form
 * writes the districts as a typed list, read back through Area.CREATOR.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 市及其下的区（res/raw/region）
 */
public class City implements Parcelable {

    private int no;
    private String name = "";
    /**
     * Starts empty, so a city with no areas key keeps an empty list rather than null.
     */
    private ArrayList<Area> areas = new ArrayList<>();

    public City() {
    }

    public City(JSONObject json) {
        no = json.optInt("no");
        name = json.optString("name");
        JSONArray array = json.optJSONArray("areas");
        // optJSONArray returns null when the key is missing or is not an array, and the loop is
        // then skipped.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                areas.add(new Area(array.optJSONObject(i)));
            }
        }
    }

    protected City(Parcel in) {
        no = in.readInt();
        name = in.readString();
        // Uses Area.CREATOR to rebuild each district, matching writeTypedList in writeToParcel.
        areas = in.createTypedArrayList(Area.CREATOR);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public int getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Area> getAreas() {
        return areas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(no);
        dest.writeString(name);
        dest.writeTypedList(areas);
    }
}
