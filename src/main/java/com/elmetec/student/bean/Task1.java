/*
 * Holds one reviewed task parsed from a server JSON object and lets it travel between Android
 * components as a Parcelable. The JSON constructor runs resolve, which calls one resolver per
 * field; a resolver replaces its field only when its key holds a usable value, so absent keys keep
 * the defaults. Several fields are filled from keys with different names: appStatus from type,
 * deadline from musicSubmitTime and taskUrl from video. The Parcel constructor and writeToParcel
 * carry seventeen fields in one shared order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.elmetec.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已评
 */
public class Task1 implements Parcelable{

	private int					musId;						//曲谱ID
	private String				taskId				= "";			//作品ID
	private String				catTitle			= "";			//分类名称
	private String				catAvatar			= "";			//分类图标
	private String				musTitle			= "";			//曲谱名称
	/**
	 * Defaults to 1 and is replaced only by a numeric musicStatus.
	 */
	private int					status				= 1;			//点评状态
	/**
	 * Defaults to 1 and is filled from the JSON key type.
	 */
	private int					appStatus			= 1;			//审核状态
	private String				deadline			= "";			//截止日期
	/**
	 * Both stay 0 unless appraisalProgress and appraisalMax supply integers; nothing here ties
	 * current to max.
	 */
	private int					current;		//进度
	private int					max;		//总进度
	private String				taskUrl				= ""; 		//任务链接
	private String				share				= "";		//分享内容
	private String				teacherId			= ""; 		//导师ID
	private String				teacherAvater		= ""; 		//导师头像
	private String				teacherName			= ""; 		//导师姓名
	private int					hasMsg;
	/**
	 * The only String field without an initialiser, so it stays null unless commTime is present;
	 * writeString and readString carry that null through a parcel round trip.
	 */
	private String				commTime;
	
	public Task1() {}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; inserting or reordering a field
	 * in one method but not the other shifts every later value.
	 */
	protected Task1(Parcel in) {
		musId 			= in.readInt();
		taskId      	= in.readString();
		catTitle    	= in.readString();
		catAvatar   	= in.readString();
		musTitle    	= in.readString();
		status      	= in.readInt();
		appStatus      	= in.readInt();
		deadline    	= in.readString();
		current        	= in.readInt();
		max   			= in.readInt();
		taskUrl    		= in.readString();
		share  			= in.readString();
		teacherId   	= in.readString();
		teacherAvater	= in.readString();
		teacherName 	= in.readString();
		hasMsg 			= in.readInt();
		commTime 		= in.readString();
	}
	
	
	/**
	 * Fields start at their initialisers, and resolve replaces only those whose keys hold usable
	 * values.
	 */
	public Task1(JSONObject json) {
		super();
		resolve(json);
	}

	/**
	 * Each resolver writes a distinct field, so their order here does not affect the result; a
	 * NumberFormatException from any integer resolver aborts construction, because only
	 * JSONException is caught.
	 */
	private void resolve(JSONObject json) {
		resolveMusId(json);
		resolveTaskId(json);
		resolveCatTitle(json);
		resolveCatAvatar(json);
		resolveMusTitle(json);
		resolveStatus(json);
		resolveAppStatus(json);
		resolveDeadline(json);
		resolveCurrent(json);
		resolveMax(json);
		resolveTaskUrl(json);
		resolveShare(json);
		resolveHasMsg(json);
		resolveTeacherId(json);
		resolveTeacherName(json);
		resolveTeacherAvater(json);
		resolveCommTime(json);
	}

	

	//曲谱ID
	private void resolveMusId(JSONObject json) {
		// A missing key raises JSONException, which is caught, leaving musId at 0. A JSON null
		// reads back as the text "null" and is rejected, and "7" parses to 7 while "7.0" throws
		// NumberFormatException.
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
	
	//审核状态
	private void resolveAppStatus(JSONObject json) {
		// Reads the key type; a numeric string such as "2" sets appStatus to 2, while missing,
		// empty or "null" keeps 1.
		String type = null;
		try {
			type = json.getString("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(type != null && type.length()>0 && !"null".equals(type)){
			setAppStatus(Integer.parseInt(type));
		}
	}
	//截止时间
	private void resolveDeadline(JSONObject json) {
		String musicDeadline = null;
		try {
			// Reads musicSubmitTime, not a deadline key, and stores it in deadline.
			musicDeadline = json.getString("musicSubmitTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(musicDeadline != null && musicDeadline.length()>0 && !"null".equals(musicDeadline)){
			setDeadline(musicDeadline);
		}
	}
	//进度
	private void resolveCurrent(JSONObject json) {
		String appraisalProgress = null;
		try {
			// For example, appraisalProgress "3" and appraisalMax "5" yield current 3 and max 5.
			appraisalProgress = json.getString("appraisalProgress");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(appraisalProgress != null && appraisalProgress.length()>0 && !"null".equals(appraisalProgress)){
			setCurrent(Integer.parseInt(appraisalProgress));
		}
	}
	//总进度
	private void resolveMax(JSONObject json) {
		String appraisalMax = null;
		try {
			appraisalMax = json.getString("appraisalMax");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(appraisalMax != null && appraisalMax.length()>0 && !"null".equals(appraisalMax)){
			setMax(Integer.parseInt(appraisalMax));
		}
	}
	//任务链接
	private void resolveTaskUrl(JSONObject json) {
		String video = null;
		try {
			// The key is video; its text becomes taskUrl.
			video = json.getString("video");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(video != null && video.length()>0 && !"null".equals(video)){
			setTaskUrl(video);
		}
	}
	//分享内容
	private void resolveShare(JSONObject json) {
		// Starts as the empty string rather than null, so when the key is missing the length check
		// fails and share keeps its default.
		String share = "";
		try {
			share = json.getString("share");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(share.length()>0 && !"null".equals(share)){
			setShare(share);
		}
	}
	//最后评论时间
	private void resolveCommTime(JSONObject json) {
		String commTime = null;
		try {
			commTime = json.getString("commTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(commTime != null && commTime.length()>0 && !"null".equals(commTime)){
			setCommTime(commTime);
		}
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


	public int getCurrent() {
		return current;
	}


	public void setCurrent(int current) {
		this.current = current;
	}


	public int getMax() {
		return max;
	}


	public void setMax(int max) {
		this.max = max;
	}


	public String getTaskUrl() {
		return taskUrl;
	}


	public void setTaskUrl(String taskUrl) {
		this.taskUrl = taskUrl;
	}


	public String getShare() {
		return share;
	}


	public void setShare(String share) {
		this.share = share;
	}


	public String getTeacherId() {
		return teacherId;
	}


	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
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


	public int getAppStatus() {
		return appStatus;
	}


	public void setAppStatus(int appStatus) {
		this.appStatus = appStatus;
	}


	public String getCommTime() {
		return commTime;
	}


	public void setCommTime(String commTime) {
		this.commTime = commTime;
	}


	@Override
	public int describeContents() {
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
		dest.writeInt(status);
		dest.writeInt(appStatus);
		dest.writeString(deadline);
		dest.writeInt(current);
		dest.writeInt(max);
		dest.writeString(taskUrl);
		dest.writeString(share);
		dest.writeString(teacherId);
		dest.writeString(teacherAvater);
		dest.writeString(teacherName);
		dest.writeInt(hasMsg);
		dest.writeString(commTime);
	}
	/** 静态成员对象，实现可序列化 **/
		public static final Parcelable.Creator<Task1> CREATOR = new Creator<Task1>() 
		{
			@Override
			public Task1[] newArray(int size) 
			{
				// Returns an array of the requested size with every slot null; the platform fills
				// it.
				return new Task1[size];
			}
			@Override
			public Task1 createFromParcel(Parcel source) 
			{
				// Delegates to the protected Parcel constructor, which consumes the fields in
				// write order.
				return new Task1(source);
			}
		};
}
