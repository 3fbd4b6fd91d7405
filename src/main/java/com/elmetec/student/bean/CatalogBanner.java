/*
 * Parses a banner entry from JSON, copying five string keys, picUrl, h5Url, title, content and
 * image, into same-named fields. Each resolver reads one key and overwrites the "" default only
 * when the value is present, non-empty and not the text "null", so after JSON parsing no getter
 * returns null. The five strings travel through a Parcel in the same order in the Parcel
 * constructor and writeToParcel.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogBanner implements Parcelable {

        /**
         * The "" default is what the getters and the Parcel carry for any key the JSON lacked.
         */
        private String picUrl = "";
        private String h5Url = "";
        private String title = "";
        private String content = "";
        private String image = "";


    public CatalogBanner() {
        super();
    }

    /**
     * Order must match writeToParcel: picUrl, h5Url, title, content, image; a mismatch shifts
     * every later value into the wrong field.
     */
    protected CatalogBanner(Parcel in) {
        picUrl = in.readString();
        h5Url = in.readString();
        title = in.readString();
        content = in.readString();
        image = in.readString();
    }

    public static final Creator<CatalogBanner> CREATOR = new Creator<CatalogBanner>() {
        @Override
        public CatalogBanner createFromParcel(Parcel in) {
            return new CatalogBanner(in);
        }

        @Override
        public CatalogBanner[] newArray(int size) {
            return new CatalogBanner[size];
        }
    };

    public CatalogBanner(JSONObject object) {
        resolve(object);
    }


    /**
     * 解析
     *
     * @param object
     */
    private void resolve(JSONObject object) {

        //解析 picUrl
        resolvePicUrl(object);

        //解析 h5Url
        resolveH5Url(object);

        //解析 title
        resolveTitle(object);


        //解析 content
        resolveContent(object);

        //解析 image
        resolveImage(object);

    }

    /**
     * Example: {"image":"null"} or {"image":""} leaves image as "", while a missing key is logged
     * by printStackTrace and also leaves "".
     */
    private void resolveImage(final JSONObject object) {
        String image = null;
        try {
            // getString also turns a JSON number or boolean into its text, so {"image":5} stores
            // "5".
            image = object.getString("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (image != null && image.length() > 0 && !"null".equals(image)) {
            setImage(image);
        }
    }

    /**
     * The resolvers read separate keys and share no state, so their call order in resolve does not
     * affect the result.
     */
    private void resolveContent(final JSONObject object) {
        String content = null;
        try {
            content = object.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (content != null && content.length() > 0 && !"null".equals(content)) {
            setContent(content);
        }
    }

    private void resolveTitle(final JSONObject object) {
        String title = null;
        try {
            title = object.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (title != null && title.length() > 0 && !"null".equals(title)) {
            setTitle(title);
        }
    }

    private void resolvePicUrl(final JSONObject object) {
        String picUrl = null;
        try {
            picUrl = object.getString("picUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (picUrl != null && picUrl.length() > 0 && !"null".equals(picUrl)) {
            setPicUrl(picUrl);
        }
    }

    /**
     * The value is stored as given; nothing here checks its form.
     */
    private void resolveH5Url(final JSONObject object) {
        String h5Url = null;
        try {
            h5Url = object.getString("h5Url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (h5Url != null && h5Url.length() > 0 && !"null".equals(h5Url)) {
            setH5Url(h5Url);
        }
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picUrl);
        dest.writeString(h5Url);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(image);
    }
}
