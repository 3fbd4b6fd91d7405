/*
 * Top of the region tree: a province's number, name and cities, with each city holding its
 * districts. The JSON constructor builds one City per entry of the cities array, and each City
 * builds its own Areas, so one call turns a province object into the whole subtree. Parcel writes
 * and reads cover the same three levels through typed lists.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省及其下的市、区（res/raw/region）
 */
public class Province implements Parcelable {

    private int no;
    private String name = "";
    /**
     * Starts empty, so a province with no cities key keeps an empty list.
     */
    private ArrayList<City> cities = new ArrayList<>();

    public Province() {
    }

    public Province(JSONObject json) {
        no = json.optInt("no");
        name = json.optString("name");
        JSONArray array = json.optJSONArray("cities");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                cities.add(new City(array.optJSONObject(i)));
            }
        }
    }

    protected Province(Parcel in) {
        no = in.readInt();
        name = in.readString();
        // City.CREATOR rebuilds each city, and each city rebuilds its areas, mirroring
        // writeTypedList in writeToParcel.
        cities = in.createTypedArrayList(City.CREATOR);
    }

    public static final Creator<Province> CREATOR = new Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel in) {
            return new Province(in);
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };

    public int getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(no);
        dest.writeString(name);
        dest.writeTypedList(cities);
    }
}
