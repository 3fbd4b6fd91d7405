/*
 * Pairs a Catalog and a Music parsed from one and the same JSON object, so both read their keys
 * from the same flat record. Each part crosses a Parcel as a nested Parcelable, with the Parcel
 * constructor reading in the order writeToParcel writes.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Catalog + Music
 */
public class CatMus implements Parcelable {
    /**
     * Defaults to empty instances so the getters return non-null objects before any parsing; the
     * JSON and Parcel constructors replace them.
     */
    private Catalog catalog = new Catalog();
    private Music music = new Music();
    public CatMus() {
        super();
    }

    protected CatMus(Parcel in) {
        // Each read passes its class's loader so the nested object can be recreated; the order
        // must stay catalog then music.
        catalog = in.readParcelable(Catalog.class.getClassLoader());
        music = in.readParcelable(Music.class.getClassLoader());
    }

    public CatMus(JSONObject object) {
        analysis(object);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(catalog, flags);
        dest.writeParcelable(music, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * 解析
     *
     * @param object
     */
    private void analysis(JSONObject object) {

        analysisCatalog(object);

        analysisMusic(object);
    }

    /**
     * 解析 catalog
     * @param object
     */
    private void analysisCatalog(JSONObject object) {
        setCatalog(new Catalog(object));
    }

    /**
     * 解析 music
     * @param object
     */
    private void analysisMusic(JSONObject object) {
        setMusic(new Music(object));
    }


    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public static final Creator<CatMus> CREATOR = new Creator<CatMus>() {
        @Override
        public CatMus createFromParcel(Parcel in) {
            return new CatMus(in);
        }

        @Override
        public CatMus[] newArray(int size) {
            return new CatMus[size];
        }
    };
}
