/*
 * Holds a book name plus a total count. The JSON constructor reads only the bookName key and
 * leaves total at 0 until setTotal is called. The class is Parcelable so a Book can pass between
 * components.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 搜索到的教材；曲目结果也用它带出所属教材名
 */
public class Book implements Parcelable {

    private String name;
    private int total;

    public Book() {
    }

    public Book(JSONObject json) {
        name = json.optString("bookName");
    }

    /**
     * The order must match writeToParcel: name, then total.
     */
    protected Book(Parcel in) {
        name = in.readString();
        total = in.readInt();
    }

    public static final Creator<Book> CREATOR = new Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel in) {
            return new Book(in);
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(total);
    }
}
