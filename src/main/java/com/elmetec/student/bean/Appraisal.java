/*
 * Builds one appraisal entry from a JSON object, turning raw strings into a time frame scaled by
 * 1000, a decoded text, an audio length and path and a phrase URL, then derives a display type
 * from what was found. analysis runs the parsers in a fixed order because resolveFileType reads
 * the content and audio path set just before it. All seven fields travel through a Parcel in one
 * order shared by the Parcel constructor and writeToParcel.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.student.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Appraisal implements Parcelable {
    /**
     * Holds the JSON number multiplied by 1000, as done in resolveTimeFrame.
     */
    private int timeFrame;
    private String content = "";
    private String audioPath = "";
    private String phraseUrl = "";
    private int audioTime;
    /**
     * 0 when an audio path exists and content is empty, 1 in every other case; set only by
     * resolveFileType or the setter.
     */
    private int fileType;
    /**
     * Never read from JSON; it changes only through setHistory or a Parcel.
     */
    private String history = "";
    public Appraisal() {
        super();
    }

    /**
     * Field order here must match writeToParcel exactly: int, string, int, string, int, string,
     * string.
     */
    protected Appraisal(Parcel in) {
        timeFrame = in.readInt();
        content = in.readString();
        audioTime = in.readInt();
        audioPath = in.readString();
        fileType = in.readInt();
        phraseUrl = in.readString();
        history = in.readString();
    }

    public static final Creator<Appraisal> CREATOR = new Creator<Appraisal>() {
        @Override
        public Appraisal createFromParcel(Parcel in) {
            return new Appraisal(in);
        }

        @Override
        public Appraisal[] newArray(int size) {
            return new Appraisal[size];
        }
    };

    public Appraisal(JSONObject object) {
        analysis(object);
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timeFrame);
        dest.writeString(content);
        dest.writeInt(audioTime);
        dest.writeString(audioPath);
        dest.writeInt(fileType);
        dest.writeString(phraseUrl);
        dest.writeString(history);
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

        resolveTimeFrame(object);

        resolveContent(object);

        resolveAudioTime(object);

        resolveAudioPath(object);

        // Must run after resolveContent and resolveAudioPath, since it tests the values they
        // leave; called earlier it would see the "" defaults and always pick 1.
        resolveFileType();

        resolvePhraseUrl(object);

    }

    /**
     * 解析 timeFrame
     * @param object
     */
    private void resolveTimeFrame(JSONObject object) {
        String timeFrame = null;
        try {
            timeFrame = object.getString("timeFrame");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (timeFrame != null && timeFrame.length() > 0 && !"null".equals(timeFrame)) {
            // Example: "12" becomes 12000. A non-numeric string makes parseInt throw
            // NumberFormatException, which the JSONException handler does not catch, and values
            // above 2147483 pass the int range once multiplied.
            setTimeFrame(Integer.parseInt(timeFrame)*1000);
        }
    }
    /**
     * 解析 content
     * @param object
     */
    private void resolveContent(JSONObject object) {
        String content = null;
        try {
            //解码content
            content = new FileUtil().decode(object.getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (content != null && content.length() > 0 && !"null".equals(content)) {
            setContent(content);
        }
    }

    /**
     * 解析audioTime
     * @param object
     */
    private void resolveAudioTime(JSONObject object) {
        String audioTime = null;
        try {
            audioTime = object.getString("audioTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (audioTime != null && audioTime.length() > 0 && !"null".equals(audioTime)) {
            setAudioTime(Integer.parseInt(audioTime));
        }
    }
    /**
     * 解析audioPath
     * @param object
     */
    private void resolveAudioPath(JSONObject object) {
        String audioPath = null;
        try {
            // The path is read from the "audio" key, not "audioPath".
            audioPath = object.getString("audio");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (audioPath != null && audioPath.length() > 0 && !"null".equals(audioPath)) {
            setAudioPath(audioPath);
        }
    }

    /**
     * 判断显示文本还是音频
     */
    private void resolveFileType(){
        // Example: audio "a.mp3" with content "" gives 0; the same audio with any content, or no
        // audio at all, gives 1.
        if(getAudioPath().length()>0 && getContent().length()==0){
            setFileType(0);
        }else{
            setFileType(1);
        }
    }

    private void resolvePhraseUrl(JSONObject object){
        String phraseUrl = null;
        try {
            phraseUrl = object.getString("phraseUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (phraseUrl != null && phraseUrl.length() > 0 && !"null".equals(phraseUrl)) {
            setPhraseUrl(phraseUrl);
        }
    }

    public Integer getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame(int timeFrame) {
        this.timeFrame = timeFrame;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    public int getAudioTime() {
        return audioTime;
    }

    public void setAudioTime(int audioTime) {
        this.audioTime = audioTime;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getPhraseUrl() {
        return phraseUrl;
    }

    public void setPhraseUrl(String phraseUrl) {
        this.phraseUrl = phraseUrl;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }
}
