/*
 * Holds a group name from the catalog home reply and can be parceled. Only the name is written to
 * and read from the Parcel, and no public constructor exists.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 曲库首页的教材分组（Gson）
 */
public class CatalogHomeCollection implements Parcelable {

    private String name;

    protected CatalogHomeCollection(Parcel in) {
        name = in.readString();
    }

    public static final Creator<CatalogHomeCollection> CREATOR = new Creator<CatalogHomeCollection>() {
        @Override
        public CatalogHomeCollection createFromParcel(Parcel in) {
            return new CatalogHomeCollection(in);
        }

        @Override
        public CatalogHomeCollection[] newArray(int size) {
            return new CatalogHomeCollection[size];
        }
    };

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
