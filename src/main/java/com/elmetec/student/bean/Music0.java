/*
 * Carries one audio entry as listed for a student's work: id, name, submit date, submit and review
 * status codes, plus selection state, a remark, phrase and error lists and a total. The JSON
 * constructor fills only id, name, submit status, submit date and review status through opt* reads
 * that never throw, leaving the other fields at their initial values. writeToParcel and the Parcel
 * constructor move all ten fields in one fixed order.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elmetec.student.util.ValueUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class Music0 implements Parcelable {

    private int id;
    private String name;
    private boolean select;
    private String remark;
    /**
     * Both lists start empty for the no-arg and JSON constructors; the Parcel constructor replaces
     * them with the lists read back.
     */
    private ArrayList<Phrase> phrases = new ArrayList<>();
    private int submitStatus;//提交状态
    private String submitDate;//提交日期
    private int assessStatus;//点评状态
    private ArrayList<Wrong> wrongs = new ArrayList<>();
    private int total;

    public Music0() {
    }

    /**
     * Reads must follow writeToParcel field by field; adding a field means adding it at the same
     * position in both places.
     */
    protected Music0(Parcel in) {
        id = in.readInt();
        name = in.readString();
        select = in.readByte() != 0;
        remark = in.readString();
        phrases = in.createTypedArrayList(Phrase.CREATOR);
        submitStatus = in.readInt();
        submitDate = in.readString();
        assessStatus = in.readInt();
        wrongs = in.createTypedArrayList(Wrong.CREATOR);
        total = in.readInt();
    }

    public static final Creator<Music0> CREATOR = new Creator<Music0>() {
        @Override
        public Music0 createFromParcel(Parcel in) {
            return new Music0(in);
        }

        @Override
        public Music0[] newArray(int size) {
            return new Music0[size];
        }
    };

    /**
     * Only five keys are read here, so select stays false, remark null, total 0 and both lists
     * empty after JSON construction.
     */
    public Music0(JSONObject jsonObject) {
        analyzeId(jsonObject);
        analyzeName(jsonObject);
        analyzeSubmitStatus(jsonObject);
        analyzeSubmitDate(jsonObject);
        analyzeAssessStatus(jsonObject);
    }

    /*解析id*/
    private void analyzeId(JSONObject json) {
        // optInt gives 0 when "musicId" is missing or cannot be read as a number, so an id of 0
        // may mean either.
        setId(json.optInt("musicId"));
    }

    /*解析名称*/
    private void analyzeName(JSONObject json) {
        // optString gives "" for a missing key, and the result is passed to ValueUtil.displace
        // together with the text "null" and a null value.
        setName(new ValueUtil().displace(json.optString("musicName"), "null", null));
    }

    /*解析提交状态*/
    private void analyzeSubmitStatus(JSONObject json) {
        setSubmitStatus(json.optInt("commitStatus"));
    }

    /*解析提交日期*/
    private void analyzeSubmitDate(JSONObject json) {
        // The key is spelled "commiteDate", unlike "commitStatus" used for the submit status.
        setSubmitDate(new ValueUtil().displace(json.optString("commiteDate"), "null", null));
    }

    /*解析点评状态*/
    private void analyzeAssessStatus(JSONObject json) {
        // The review status is read from the "appStatus" key and becomes 0 when that key is
        // missing.
        setAssessStatus(json.optInt("appStatus"));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<Phrase> getPhrases() {
        return phrases;
    }

    public void setPhrases(ArrayList<Phrase> phrases) {
        this.phrases = phrases;
    }

    public int getSubmitStatus() {
        return submitStatus;
    }

    public void setSubmitStatus(int submitStatus) {
        this.submitStatus = submitStatus;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    public int getAssessStatus() {
        return assessStatus;
    }

    public void setAssessStatus(int assessStatus) {
        this.assessStatus = assessStatus;
    }

    public ArrayList<Wrong> getWrongs() {
        return wrongs;
    }

    public void setWrongs(ArrayList<Wrong> wrongs) {
        this.wrongs = wrongs;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * The order here (id, name, select, remark, phrases, submitStatus, submitDate, assessStatus,
     * wrongs, total) must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeString(remark);
        dest.writeTypedList(phrases);
        dest.writeInt(submitStatus);
        dest.writeString(submitDate);
        dest.writeInt(assessStatus);
        dest.writeTypedList(wrongs);
        dest.writeInt(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
