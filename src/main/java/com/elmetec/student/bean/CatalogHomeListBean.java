/*
 * Holds one book in a catalog home group: its id, name, cover, price text and purchase flag. It
 * can be parceled to pass between screens.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 曲库首页分组中的一本教材（Gson）
 */
public class CatalogHomeListBean implements Parcelable {

    private long bookId;
    private String name;
    private String cover;
    private String ghostMoney;
    private boolean payed;

    /**
     * Reads follow writeToParcel's order exactly: the long id, three strings, then a byte for
     * payed. A mismatch would shift every later field.
     */
    protected CatalogHomeListBean(Parcel in) {
        bookId = in.readLong();
        name = in.readString();
        cover = in.readString();
        ghostMoney = in.readString();
        // payed travels as a byte: true is written as 1, and any nonzero byte reads back as true.
        payed = in.readByte() != 0;
    }

    public static final Creator<CatalogHomeListBean> CREATOR = new Creator<CatalogHomeListBean>() {
        @Override
        public CatalogHomeListBean createFromParcel(Parcel in) {
            return new CatalogHomeListBean(in);
        }

        @Override
        public CatalogHomeListBean[] newArray(int size) {
            return new CatalogHomeListBean[size];
        }
    };

    public long getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getGhostMoney() {
        return ghostMoney;
    }

    public boolean isPayed() {
        return payed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bookId);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(ghostMoney);
        dest.writeByte((byte) (payed ? 1 : 0));
    }
}
