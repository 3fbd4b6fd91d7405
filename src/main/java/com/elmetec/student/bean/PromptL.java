/*
 * Holds one prompt audio entry: a whole-number time and a URL string, read from the warningTimeL
 * and warningAudioL keys of a JSON object or from a Parcel. Part builds it from its shared
 * "partAudios" object. writeToParcel and the Parcel constructor both use the order time, then url.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PromptL implements Parcelable
{
    /**
     * Stays 0 when the key is missing or holds empty or "null" text; otherwise the text must parse
     * as an int.
     */
    private int time;
    private String url = "";

    public PromptL()
    {

    }

    public PromptL(JSONObject object)
    {
        resolve(object);
    }

    protected PromptL(Parcel in)
    {
        time = in.readInt();
        url = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(time);
        dest.writeString(url);
    }

    public static final Creator<PromptL> CREATOR = new Creator<PromptL>()
    {
        @Override
        public PromptL createFromParcel(Parcel in)
        {
            return new PromptL(in);
        }

        @Override
        public PromptL[] newArray(int size)
        {
            return new PromptL[size];
        }
    };

    private void resolve(JSONObject object)
    {
        resolveTime(object);
        resolveUrl(object);
    }

    private void resolveTime(JSONObject object)
    {
        String time = null;
        try {
            time = object.getString("warningTimeL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (time != null && time.length() > 0 && !"null".equals(time))
            setTime(Integer.parseInt(time));
    }

    private void resolveUrl(JSONObject object)
    {
        String url = null;
        try {
            url = object.getString("warningAudioL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing key, empty text, or the text "null" that getString returns for a JSON null
        // leaves url as the empty string.
        if (url != null && url.length() > 0 && !"null".equals(url))
            setUrl(url);
    }

    public int getTime()
    {
        return time;
    }

    public void setTime(int time)
    {
        this.time = time;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
