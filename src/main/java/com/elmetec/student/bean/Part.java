/*
 * Builds one part of a phrase from a JSON object or from a Parcel. The JSON constructor runs
 * resolve, which calls one reader per field. Each reader catches a missing key, prints the stack
 * trace and leaves the field at its default, so a partial object still gives a usable Part. All
 * three prompt objects are read from the same nested "partAudios" object, and each picks out its
 * own keys. writeToParcel and the Parcel constructor share a fixed field order that must stay
 * matched.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.student.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Part implements Parcelable
{
    /**
     * These defaults stay when a key is missing or holds empty or "null" text: type 1, empty
     * strings and empty prompt objects.
     */
    private int type = 1;
    private String url = "";
    private String claim = "";
    private String remark = "";
    private PromptH promptH = new PromptH();
    private PromptL promptL = new PromptL();
    private PromptD promptD = new PromptD();

    public Part()
    {

    }

    public Part(JSONObject object)
    {
        resolve(object);
    }

    protected Part(Parcel in)
    {
        type = in.readInt();
        url = in.readString();
        claim = in.readString();
        remark = in.readString();
        // Each prompt is read with its own class's loader, so the Parcel can find that type's
        // CREATOR.
        promptH = in.readParcelable(PromptH.class.getClassLoader());
        promptL = in.readParcelable(PromptL.class.getClassLoader());
        promptD = in.readParcelable(PromptD.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(claim);
        dest.writeString(remark);
        dest.writeParcelable(promptH, flags);
        dest.writeParcelable(promptL, flags);
        dest.writeParcelable(promptD, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Part> CREATOR = new Creator<Part>()
    {
        @Override
        public Part createFromParcel(Parcel in)
        {
            return new Part(in);
        }

        @Override
        public Part[] newArray(int size)
        {
            return new Part[size];
        }
    };

    private void resolve(JSONObject object)
    {
        resolveType(object);
        resolveUrl(object);
        resolveClaim(object);
        resolveRemark(object);

        resolvePromptH(object);
        resolvePromptL(object);
        resolvePromptD(object);
    }

    private void resolveType(JSONObject object)
    {
        String type = null;
        try {
            type = object.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // org.json's getString turns a JSON null into the text "null", so that text is skipped
        // along with empty text; any other value goes through Integer.parseInt.
        if (type != null && type.length() > 0 && !"null".equals(type))
            setType(Integer.parseInt(type));
    }

    private void resolveUrl(JSONObject object)
    {
        String url = null;
        try {
            // The URL comes from the "video" key.
            url = object.getString("video");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (url != null && url.length() > 0 && !"null".equals(url))
            setUrl(url);
    }

    private void resolveClaim(JSONObject object)
    {
        String claim = null;
        try {
            claim = object.getString("claim");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (claim != null && claim.length() > 0 && !"null".equals(claim)) {
            // Example: "Play slowly##Count beats" becomes "·  Play slowly\t\n• Count beats", which
            // gives one bullet per segment.
            claim = "·  " + claim;
            setClaim(claim.replaceAll("##", "\t\n• "));
        }
    }

    private void resolveRemark(JSONObject object)
    {
        // Starts as an empty string, so when the key is missing the length check below fails and
        // remark keeps its default.
        String remark = "";
        try {
            // The raw value goes through FileUtil.decode before it is checked and stored.
            remark = new FileUtil().decode(object.getString("remark"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (remark.length() > 0 && !"null".equals(remark))
            setRemark(remark);
    }

    private void resolvePromptH(JSONObject object)
    {
        JSONObject json = promJson(object);
        if (json != null)
            setPromptH(new PromptH(json));
    }

    private void resolvePromptL(JSONObject object)
    {
        JSONObject json = promJson(object);
        if (json != null)
            setPromptL(new PromptL(json));
    }

    private void resolvePromptD(JSONObject object)
    {
        JSONObject json = promJson(object);
        if (json != null)
            setPromptD(new PromptD(json));
    }

    /**
     * Shared by the three prompt readers and fetched anew for each of them. It returns null, after
     * printing the stack trace, when "partAudios" is missing or is not an object, and the caller
     * then keeps its default prompt.
     */
    private JSONObject promJson(JSONObject object)
    {
        JSONObject promptJson = null;
        try {
            promptJson = object.getJSONObject("partAudios");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return promptJson;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getClaim()
    {
        return claim;
    }

    public void setClaim(String claim)
    {
        this.claim = claim;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public PromptH getPromptH()
    {
        return promptH;
    }

    public void setPromptH(PromptH promptH)
    {
        this.promptH = promptH;
    }

    public PromptL getPromptL()
    {
        return promptL;
    }

    public void setPromptL(PromptL promptL)
    {
        this.promptL = promptL;
    }

    public PromptD getPromptD()
    {
        return promptD;
    }

    public void setPromptD(PromptD promptD)
    {
        this.promptD = promptD;
    }
}
