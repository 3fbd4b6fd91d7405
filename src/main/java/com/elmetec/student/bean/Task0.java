/*
 * Holds one purchased task parsed from a server JSON object and lets it travel between Android
 * components as a Parcelable. The JSON constructor runs resolve, which calls one resolver per
 * field; each resolver overwrites a field only when its key gives a usable value, so absent keys
 * keep the field initialisers. The Parcel constructor and writeToParcel carry the same eighteen
 * fields in the same fixed order, and CREATOR rebuilds instances through that constructor.
 * getWorkMoney turns the stored amount text into a BigDecimal on each call.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elmetec.student.util.FileUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已购
 */
public class Task0 implements Parcelable {

	/**
	 * Kept as text exactly as received; getWorkMoney converts it on demand, and the empty default
	 * reads as zero there.
	 */
	private String				workMoney			= "";
	private String				taskId				= "";			//作品ID
	private int					musId				;			//曲谱ID
	private String				catTitle			= "";			//分类名称
	private String				catAvatar			= "";			//分类图标
	private String				musTitle			= "";			//曲谱名称
	private String				url_slow			= "";			//慢速Url
	private String				url_common			= "";			//普通速度Url
	private String				remark				= "";			//备注信息
	/**
	 * resolvePhrases clears and refills this same list instance rather than allocating a new one.
	 */
	private ArrayList<Phrase>	phrases				= new ArrayList<Phrase>();
	/**
	 * Defaults to 1, which survives whenever musicStatus is absent, empty or JSON null.
	 */
	private int					status				= 1;			//点评状态
	
	private String				deadline			= "";			//截止日期
	private String				lave				= "";			//剩余天数
	private String				teacherId			= "";			//导师ID
	private String				teacherAvater		= "";			//导师头像
	private String				teacherName			= "";			//导师姓名
	/**
	 * Stays 0 unless the JSON carries a numeric hasMsg.
	 */
	private int					hasMsg;
	private boolean 			workPay;								//作品是否已付款
	
	public Task0(){}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; a Parcel has no field names, so
	 * adding a field means inserting it at the same position in both methods, or every later read
	 * takes the wrong value.
	 */
	protected Task0(Parcel in) {
		musId 			= in.readInt();
		taskId      	= in.readString();
		catTitle    	= in.readString();
		catAvatar   	= in.readString();
		musTitle    	= in.readString();
		url_slow    	= in.readString();
		url_common  	= in.readString();
		remark      	= in.readString();
		// Must pair with writeTypedList in writeToParcel; each element is rebuilt through
		// Phrase.CREATOR.
		phrases 		= in.createTypedArrayList(Phrase.CREATOR);
		status      	= in.readInt();
		deadline    	= in.readString();
		lave        	= in.readString();
		teacherId   	= in.readString();
		teacherAvater	= in.readString();
		teacherName 	= in.readString();
		hasMsg 			= in.readInt();
		// The boolean travels as a single byte, 1 for true and 0 for false, matching
		// writeToParcel.
		workPay 		= in.readByte() == 1 ;
		workMoney   	= in.readString();
	}
	
	
	/**
	 * Fields start at their initialisers, and resolve then replaces only those whose keys hold
	 * usable values.
	 */
	public Task0(JSONObject json) {
		super();
		resolve(json);
	}

	/**
	 * Only JSONException is caught inside the resolvers, so a NumberFormatException from a numeric
	 * field propagates out of the constructor and no object is returned.
	 */
	private void resolve(JSONObject json) {
		resolveMusId(json);
		resolveTaskId(json);
		resolveCatTitle(json);
		resolveCatAvatar(json);
		resolveMusTitle(json);
		resolveUrlS(json);
		resolveUrlC(json);
		resolveRemark(json);
		resolvePhrases(json);
		resolveStatus(json);
		resolveDeadline(json);
		resolveLave(json);
		resolveTeacherId(json);
		resolveTeacherAvater(json);
		resolveTeacherName(json);
		resolveHasMsg(json);
		resolveWorkPay(json);
		resolveWorkMoney(json);
	}

	//曲谱ID
	private void resolveMusId(JSONObject json) {
		// getString throws JSONException for a missing key; it is caught, musicId stays null and
		// musId keeps 0. A JSON null comes back from getString as the text "null", which the third
		// check rejects. "12" parses to 12, while "12.5" or "abc" throws NumberFormatException.
		String musicId = null;
		try {
			musicId = json.getString("musicId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(musicId != null && musicId.length()>0 && !"null".equals(musicId)){
			setMusId(Integer.parseInt(musicId));
		}
	}
	//新消息数
	private void resolveHasMsg(JSONObject json) {
		// Same pattern as resolveMusId: a missing, empty or "null" value leaves hasMsg at 0, and
		// non-integer text throws.
		String hasMsg = null;
		try {
			hasMsg = json.getString("hasMsg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(hasMsg != null && hasMsg.length()>0 && !"null".equals(hasMsg)){
			setHasMsg(Integer.parseInt(hasMsg));
		}
	}
	
	//作品ID
	private void resolveTaskId(JSONObject json) {
		// The server key is workId, but the value lands in taskId.
		String workId = null;
		try {
			workId = json.getString("workId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(workId != null && workId.length()>0 && !"null".equals(workId)){
			setTaskId(workId);
		}
	}
	//导师ID
	private void resolveTeacherId(JSONObject json) {
		String teacherId = null;
		try {
			teacherId = json.getString("teacherId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(teacherId != null && teacherId.length()>0 && !"null".equals(teacherId)){
			setTeacherId(teacherId);
		}
	}
	//导师头像
	private void resolveTeacherAvater(JSONObject json) {
		String teacherAvater = null;
		try {
			teacherAvater = json.getString("teacherAvater");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(teacherAvater != null && teacherAvater.length()>0 && !"null".equals(teacherAvater)){
			setTeacherAvater(teacherAvater);
		}
	}
	//导师姓名
	private void resolveTeacherName(JSONObject json) {
		String teacherName = null;
		try {
			teacherName = json.getString("teacherName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(teacherName != null && teacherName.length()>0 && !"null".equals(teacherName)){
			setTeacherName(teacherName);
		}
	}
	//分类名称
	private void resolveCatTitle(JSONObject json) {
		String musicCatalogTitle = null;
		try {
			musicCatalogTitle = json.getString("musicCatalogTitle");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(musicCatalogTitle != null && musicCatalogTitle.length()>0 && !"null".equals(musicCatalogTitle)){
			setCatTitle(musicCatalogTitle);
		}
	}
	//分类图标
	private void resolveCatAvatar(JSONObject json) {
		String musicCatalogThumbnail = null;
		try {
			musicCatalogThumbnail = json.getString("musicCatalogThumbnail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(musicCatalogThumbnail != null && musicCatalogThumbnail.length()>0 && !"null".equals(musicCatalogThumbnail)){
			setCatAvatar(musicCatalogThumbnail);
		}
	}
	//曲谱名称
	private void resolveMusTitle(JSONObject json) {
		String musicTitle = null;
		try {
			musicTitle = json.getString("musicTitle");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(musicTitle != null && musicTitle.length()>0 && !"null".equals(musicTitle)){
			setMusTitle(musicTitle);
		}
	}
	//慢速Url
	private void resolveUrlS(JSONObject json) {
		String videoSlow = null;
		try {
			videoSlow = json.getString("videoSlow");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(videoSlow != null && videoSlow.length()>0 && !"null".equals(videoSlow)){
			setUrl_slow(videoSlow);
		}
	}
	//普通速度Url
	private void resolveUrlC(JSONObject json) {
		String videoCommon = null;
		try {
			videoCommon = json.getString("videoCommon");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(videoCommon != null && videoCommon.length()>0 && !"null".equals(videoCommon)){
			setUrl_common(videoCommon);
		}
	}
	//备注信息
	private void resolveRemark(JSONObject json) {
		String remark = "";
		try {
			// The raw text is passed through FileUtil.decode before the checks run. When the key
			// is missing, remark keeps its initial empty string, so the length check fails and the
			// field keeps its default.
			remark = new FileUtil().decode(json.getString("remark"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(remark.length()>0 && !"null".equals(remark)){
			setRemark(remark);
		}
	}
	//点评集合
	private void resolvePhrases(JSONObject json) {
		JSONArray phrasesArray = null; 
		try {
			phrasesArray = json.getJSONArray("phrases");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing key or an empty array leaves the current list untouched; otherwise the list is
		// cleared first, so resolving again replaces the entries instead of appending duplicates.
		if (phrasesArray != null && phrasesArray.length() > 0) {
			phrases.clear();
			for (int i = 0; i < phrasesArray.length(); i++) {
				// optJSONObject returns null for an entry that is not an object, and that null is
				// handed to the Phrase constructor as is.
				JSONObject phraseObject = phrasesArray.optJSONObject(i);
				Phrase phrase = new Phrase(phraseObject);
				phrases.add(phrase);
			}
			// The argument is the field's own list, so this assignment keeps the same instance.
			setPhrases(phrases);
		}
	}
	//任务状态
	private void resolveStatus(JSONObject json) {
		String musicStatus = null;
		try {
			musicStatus = json.getString("musicStatus");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(musicStatus != null && musicStatus.length()>0 && !"null".equals(musicStatus)){
			setStatus(Integer.parseInt(musicStatus));
		}
	}
	//截止时间
	private void resolveDeadline(JSONObject json) {
		String musicDeadline = null;
		try {
			musicDeadline = json.getString("musicDeadline");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(musicDeadline != null && musicDeadline.length()>0 && !"null".equals(musicDeadline)){
			setDeadline(musicDeadline);
		}
	}
	//剩余天数
	private void resolveLave(JSONObject json) {
		String musicLave = null;
		try {
			musicLave = json.getString("musicLave");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(musicLave != null && musicLave.length()>0 && !"null".equals(musicLave)){
			setLave(musicLave);
		}
	}
	//作品是否已付款
	private void resolveWorkPay(JSONObject json) {
		// Unlike the other resolvers, this one always assigns: a missing key or a value getBoolean
		// rejects leaves the local at false, so workPay becomes false.
		boolean workPay = false;
		try {
			workPay = json.getBoolean("workPay");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setWorkPay(workPay);
	}
	//作品待付款金额
	private void resolveWorkMoney(JSONObject json) {
		String workMoney = null;
		try {
			workMoney = json.getString("workMoney");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(workMoney != null && workMoney.length()>0 && !"null".equals(workMoney)){
			setWorkMoney(workMoney);
		}
	}


	public String getTeacherId() {
		return teacherId;
	}


	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}


	public int getMusId() {
		return musId;
	}


	public void setMusId(int musId) {
		this.musId = musId;
	}


	public String getTaskId() {
		return taskId;
	}


	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}


	public String getCatTitle() {
		return catTitle;
	}


	public void setCatTitle(String catTitle) {
		this.catTitle = catTitle;
	}


	public String getCatAvatar() {
		return catAvatar;
	}


	public void setCatAvatar(String catAvatar) {
		this.catAvatar = catAvatar;
	}


	public String getMusTitle() {
		return musTitle;
	}


	public void setMusTitle(String musTitle) {
		this.musTitle = musTitle;
	}


	public String getUrl_slow() {
		return url_slow;
	}


	public void setUrl_slow(String url_slow) {
		this.url_slow = url_slow;
	}


	public String getUrl_common() {
		return url_common;
	}


	public void setUrl_common(String url_common) {
		this.url_common = url_common;
		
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getLave() {
		return lave;
	}

	public void setLave(String lave) {
		this.lave = lave;
	}

	public String getTeacherAvater() {
		return teacherAvater;
	}

	public void setTeacherAvater(String teacherAvater) {
		this.teacherAvater = teacherAvater;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public int getHasMsg() {
		return hasMsg;
	}

	public void setHasMsg(int hasMsg) {
		this.hasMsg = hasMsg;
	}

	public boolean isWorkPay() {
		return workPay;
	}

	public void setWorkPay(boolean workPay) {
		this.workPay = workPay;
	}

	public BigDecimal getWorkMoney() {
		// Empty or null text becomes "0", giving BigDecimal 0; "12.50" gives 12.50 with scale 2.
		// Text BigDecimal cannot parse throws NumberFormatException. The stored string itself is
		// never changed.
		BigDecimal bm = new BigDecimal(TextUtils.isEmpty(workMoney)?"0":workMoney);
		return bm;
	}

	public void setWorkMoney(String workMoney) {
		this.workMoney = workMoney;
	}


	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order of the Parcel constructor; the two lists must
		// change together.
		dest.writeInt(musId);
		dest.writeString(taskId);
		dest.writeString(catTitle);
		dest.writeString(catAvatar);
		dest.writeString(musTitle);
		dest.writeString(url_slow);
		dest.writeString(url_common);
		dest.writeString(remark);
		// Writes the list size followed by each Phrase through its own writeToParcel.
		dest.writeTypedList(phrases);
		dest.writeInt(status);
		dest.writeString(deadline);
		dest.writeString(lave);
		dest.writeString(teacherId);
		dest.writeString(teacherAvater);
		dest.writeString(teacherName);
		dest.writeInt(hasMsg);
		// Encodes true as 1 and false as 0; the constructor treats only 1 as true.
		dest.writeByte((byte) (workPay ? 1 : 0));
		dest.writeString(workMoney);
	}
	/** 静态成员对象，实现可序列化 **/
		public static final Parcelable.Creator<Task0> CREATOR = new Creator<Task0>() 
		{
			@Override
			public Task0[] newArray(int size) 
			{
				// Returns an array of the requested size with every slot null; the platform fills
				// it.
				return new Task0[size];
			}
			@Override
			public Task0 createFromParcel(Parcel source) 
			{
				// Delegates to the protected Parcel constructor, which consumes the fields in
				// write order.
				return new Task0(source);
			}
		};
}
