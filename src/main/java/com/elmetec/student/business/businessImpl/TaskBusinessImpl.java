/*
 * Sends student task requests through TaskDao and turns the JSON responses into Task0, Task1,
 * Appraisal, Status and MessageList objects, or into plain status values. Most methods check that
 * the status field is zero before reading "data", and return an empty list when it is not;
 * getContrast reads "data" without that check. Appraisal lists arrive as a JSON string, which is
 * trimmed and parsed a second time. One shared instance is built lazily under synchronization, and
 * all calls go through its DAO.
 */
package com.elmetec.student.business.businessImpl;

import android.content.Context;

import com.google.gson.Gson;
import com.elmetec.student.bean.Appraisal;
import com.elmetec.student.bean.MessageList;
import com.elmetec.student.bean.Status;
import com.elmetec.student.bean.Task0;
import com.elmetec.student.bean.Task1;
import com.elmetec.student.business.TaskBusiness;
import com.elmetec.student.dao.TaskDao;
import com.elmetec.student.dao.daoImpl.TaskDaoImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事务的业务实现类
 * 
 */
public class TaskBusinessImpl implements TaskBusiness {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static TaskBusiness taskBusiness = null;// 单例模式
	private TaskDao taskDao;

	private TaskBusinessImpl(Context context) {
		taskDao = new TaskDaoImpl(context);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; the DAO keeps the first
	 * caller's Context.
	 */
	public static synchronized TaskBusiness getInstance(Context context) {
		if (taskBusiness == null) {
			taskBusiness = new TaskBusinessImpl(context);
		}
		return taskBusiness;
	}

	/**
	 * Returns an empty list when the response is empty or the status is non-zero; entries come
	 * from data.list.
	 */
	@Override
	public ArrayList<Task0> getTask0(int userId, int type, int page, int pageSize)
			throws Exception {
		String result = taskDao.getTask0(userId, type, page, pageSize);
		ArrayList<Task0> tasks = new ArrayList<Task0>();
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			if (resutJson.getInt("status") == 0) {
				// 获取data节点
				JSONArray jsonArray = resutJson.optJSONObject("data")
						.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					Task0 task = new Task0(object);
					tasks.add(task);
				}
			}
		}
		return tasks;
	}

	/**
	 * Returns a Status with default values when the response is empty. Otherwise it copies the
	 * server's status code and msg whatever the code is, so callers must check getCode themselves.
	 */
	@Override
	public Status deleteTask(int userId, String taskId, int musicId)
			throws Exception {
		String result = taskDao.deleteTask(userId, taskId, musicId);
		Status status = new Status();
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			status.setCode(resutJson.getInt("status"));
			status.setMsg(resutJson.getString("msg"));
		}
		return status;
	}

	@Override
	public ArrayList<Task1> getTask1(int userId, int page, int pageSize)
			throws Exception {
		String result = taskDao.getTask1(userId, page, pageSize);
		ArrayList<Task1> tasks = new ArrayList<Task1>();
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			if (resutJson.getInt("status") == 0) {
				// 获取data节点
				JSONArray jsonArray = resutJson.getJSONObject("data")
						.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					Task1 task = new Task1(object);
					tasks.add(task);
				}
			}
		}
		return tasks;
	}

	/**
	 * The appraisals field is a string, not a JSON node. After its first and last characters are
	 * dropped, it is parsed as an object whose own "appraisals" array holds the entries.
	 */
	@Override
	public ArrayList<Appraisal> getAppraisals(int userId, int musId, String taskId)
			throws Exception {
		String result = taskDao.getAppraisals(userId, musId, taskId);
		ArrayList<Appraisal> appraisals = new ArrayList<Appraisal>();
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			if (resutJson.getInt("status") == 0) {
				// 去除最外层的括号
				String msg = resutJson.getJSONObject("data").getString(
						"appraisals");
				msg = msg.substring(1, msg.length() - 1);
				JSONArray jsonArray = new JSONObject(msg)
						.getJSONArray("appraisals");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					Appraisal appraisal = new Appraisal(jsonObject);
					appraisals.add(appraisal);
				}
			}
		}
		// Sorts ascending by getTimeFrame; an empty list skips the sort.
		if (appraisals != null && appraisals.size() > 0) {
			Collections.sort(appraisals, new Comparator<Appraisal>() {
				@Override
				public int compare(Appraisal o1, Appraisal o2) {
					// 升序
					return o1.getTimeFrame().compareTo(o2.getTimeFrame());
				}
			});
		}
		return appraisals;
	}

	/**
	 * Updates and returns the same Task0 that was passed in, copying six fields from the detail
	 * response. On an empty or failed response the task comes back unchanged.
	 */
	@Override
	public Task0 getTaskDetail(Task0 task) throws Exception {
		String result = taskDao.getTaskDetail(task);
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			if (resutJson.getInt("status") == 0) {
				// 获取data节点
				JSONObject object = resutJson.getJSONObject("data");
				Task0 tBean = new Task0(object);
				task.setUrl_slow(tBean.getUrl_slow());
				task.setUrl_common(tBean.getUrl_common());
				task.setRemark(tBean.getRemark());
				task.setPhrases(tBean.getPhrases());
				task.setWorkMoney(tBean.getWorkMoney().toString());
				task.setWorkPay(tBean.isWorkPay());
			}
		}
		return task;
	}

	/**
	 * The map is empty for an empty response. Otherwise "status" holds the code as a string such
	 * as "0", "msg" holds the server message, and "share" holds the data value. optString gives an
	 * empty string rather than null when data is missing, so "share" is set whenever a response is
	 * parsed.
	 */
	@Override
	public HashMap<String, String> submitTask(int studentId, int musicId,
			String taskId, String videoPath, String message)
					throws Exception {
		String result = taskDao.submitTask(studentId, musicId, taskId,
				videoPath, message);
		HashMap<String, String> map = new HashMap<String, String>();
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result);
			String status = String.valueOf(resutJson.getInt("status"));
			map.put("status", status);// 状态码的存入
			// 分享内容的获取
			String share = resutJson.optString("data");
			if (share != null) {
				map.put("share", share);
			}
			// 返回消息的获取
			String msg = resutJson.getString("msg");
			map.put("msg", msg);
		}
		return map;
	}

	/**
	 * Unlike getAppraisals, this method neither checks the status nor sorts the list. Every
	 * Appraisal gets the same history string from appraisalIndexs. A JSON null, which getString
	 * returns as the text null, becomes an empty string.
	 */
	@Override
	public ArrayList<Appraisal> getContrast(int userId, int musId, String taskId)
			throws Exception {
		String result = taskDao.getContrast(userId, musId, taskId);
		ArrayList<Appraisal> appraisals = new ArrayList<Appraisal>();
		if (result != null && result.length() > 0) {
			JSONObject resutJson = new JSONObject(result).getJSONObject("data");
			String msg = resutJson.getString("appraisals");
			// 去除最外层的括号
			msg = msg.substring(1, msg.length() - 1);
			JSONArray jsonArray = new JSONObject(msg)
					.getJSONArray("appraisals");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Appraisal appraisal = new Appraisal(jsonObject);
				// 设置原始评分内容
				String str = resutJson.getString("appraisalIndexs");
				if (str == null || "null".equals(str)) {
					str = "";
				}
				appraisal.setHistory(str);
				appraisals.add(appraisal);
			}
		}
		return appraisals;
	}

	/**
	 * Returns the server status, or -1 when there is no response. The index is expanded by
	 * getIndexs; for example, 2 becomes "[1,2,3]".
	 */
	@Override
	public int examine(int studentId, int musicId, String taskId, int index)
			throws Exception {
		String indexs = getIndexs(index);
		String result = taskDao
				.examine(studentId, musicId, taskId, indexs);
		int status = -1;
		if (result != null && result.length() > 0) {
			status = new JSONObject(result).getInt("status");
		}
		return status;
	}

	/**
	 * Any failure, including DAO errors and bad JSON, is printed and swallowed, so callers get
	 * null rather than an exception even though the signature declares IOException.
	 */
	@Override
	public MessageList getMessageList(Long workId,
			int offset, int pageSize) throws IOException {
		MessageList list = null;
		try {
			String result = taskDao
					.getMessageList(workId, offset, pageSize);
			Gson gson = new Gson();
			list = gson.fromJson(result, MessageList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取订正的段落下标
	 */
	private String getIndexs(int index) {
		String str = "";
		// Builds the 1-based positions 1 through index+1. For index 2 the loop gives "1,2,3,", and
		// the trailing comma is cut before the brackets are added. A negative index leaves the
		// string empty, and substring(0, -1) then throws.
		for (int i = 0; i <= index; i++) {
			str += (i + 1) + ",";
		}
		str = str.substring(0, str.length() - 1);
		return "[" + str + "]";
	}
}
