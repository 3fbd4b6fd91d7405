/*
 * Builds one phrase from a JSON object or a Parcel, with its slow and common prompt audio and an
 * ordered list of Part objects. resolve reads the id, the start and end numbers, the two prompt
 * objects and the parts array in turn. Each step prints and skips a missing key, so the field
 * keeps its default. Each entry in the parts array goes to the Part JSON constructor, which does
 * its own parsing field by field. The Parcel constructor reads fields in the order writeToParcel
 * writes them, with parts last as a typed list.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Phrase implements Parcelable
{
    private int id;
    /**
     * start and end default to 1, and id to 0, when the JSON lacks them or holds empty or "null"
     * text.
     */
    private int start = 1;
    private int end = 1;
    private PromptS promptS = new PromptS();
    private PromptC promptC = new PromptC();
    private ArrayList<Part> parts = new ArrayList<>();

    public Phrase()
    {

    }

    public Phrase(JSONObject object)
    {
        resolve(object);
    }

    protected Phrase(Parcel in)
    {
        id = in.readInt();
        start = in.readInt();
        end = in.readInt();
        promptS = in.readParcelable(PromptS.class.getClassLoader());
        promptC = in.readParcelable(PromptC.class.getClassLoader());
        // Rebuilds the list through Part.CREATOR; a list written as null comes back as null.
        parts = in.createTypedArrayList(Part.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeParcelable(promptS, flags);
        dest.writeParcelable(promptC, flags);
        dest.writeTypedList(parts);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<Phrase> CREATOR = new Creator<Phrase>()
    {
        @Override
        public Phrase createFromParcel(Parcel in)
        {
            return new Phrase(in);
        }

        @Override
        public Phrase[] newArray(int size)
        {
            return new Phrase[size];
        }
    };

    private void resolve(JSONObject object)
    {
        resolveId(object);
        resolveStart(object);
        resolveEnd(object);

        resolvePromptS(object);
        resolvePromptC(object);

        resolveParts(object);
    }

    private void resolveId(JSONObject object)
    {
        String id = null;
        try {
            id = object.getString("phraseId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON null comes from getString as the text "null" and is skipped; any other text must
        // parse as an int.
        if (id != null && id.length() > 0 && !"null".equals(id))
            setId(Integer.parseInt(id));
    }

    private void resolveStart(JSONObject object)
    {
        String start = null;
        try {
            start = object.getString("start");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (start != null && start.length() > 0 && !"null".equals(start))
            setStart(Integer.parseInt(start));
    }

    private void resolveEnd(JSONObject object)
    {
        String end = null;
        try {
            end = object.getString("end");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (end != null && end.length() > 0 && !"null".equals(end))
            setEnd(Integer.parseInt(end));
    }

    private void resolvePromptS(JSONObject object)
    {
        JSONObject sJson = null;
        try {
            // PromptS reads its own warningTimeS and warningAudioS keys from this nested object.
            sJson = object.getJSONObject("slowAudios");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (sJson != null)
            setPromptS(new PromptS(sJson));
    }

    private void resolvePromptC(JSONObject object)
    {
        JSONObject cJson = null;
        try {
            // PromptC reads its own warningTimeC and warningAudioC keys from this nested object.
            cJson = object.getJSONObject("commonAudios");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cJson != null)
            setPromptC(new PromptC(cJson));
    }

    private void resolveParts(JSONObject object)
    {
        JSONArray jsonArray = null;
        try {
            jsonArray = object.getJSONArray("parts");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing or empty array leaves the current list as it is. Otherwise the list is cleared
        // first, so parsing the same phrase again does not append duplicates.
        if (jsonArray != null && jsonArray.length() > 0) {
            this.parts.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject subJson = jsonArray.optJSONObject(i);
                Part part = new Part(subJson);
                this.parts.add(part);
            }
            // The list has already been filled in place, so this assigns the same instance again.
            setParts(this.parts);
        }
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getStart()
    {
        return start;
    }

    public void setStart(int start)
    {
        this.start = start;
    }

    public int getEnd()
    {
        return end;
    }

    public void setEnd(int end)
    {
        this.end = end;
    }

    public PromptS getPromptS()
    {
        return promptS;
    }

    public void setPromptS(PromptS promptS)
    {
        this.promptS = promptS;
    }

    public PromptC getPromptC()
    {
        return promptC;
    }

    public void setPromptC(PromptC promptC)
    {
        this.promptC = promptC;
    }

    public ArrayList<Part> getParts()
    {
        return parts;
    }

    public void setParts(ArrayList<Part> parts)
    {
        this.parts = parts;
    }
}
