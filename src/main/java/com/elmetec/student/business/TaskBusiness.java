package com.elmetec.student.business;

import com.elmetec.student.bean.Appraisal;
import com.elmetec.student.bean.MessageList;
import com.elmetec.student.bean.Status;
import com.elmetec.student.bean.Task0;
import com.elmetec.student.bean.Task1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Task listing, review, submission and deletion calls. All throw Exception except getMessageList.
 */
public interface TaskBusiness {
    ArrayList<Task0> getTask0(int type, int status, int studentId, int page) throws Exception;

    ArrayList<Task1> getTask1(int teacherId, int page, int status) throws Exception;

    Task0 getTaskDetail(Task0 task0) throws Exception;

    int examine(int teacherId, int status, String reason, int taskId) throws Exception;

    ArrayList<Appraisal> getAppraisals(int studentId, int page, String accessToken) throws Exception;

    ArrayList<Appraisal> getContrast(int studentId, int page, String accessToken) throws Exception;

    HashMap<String, String> submitTask(int studentId, int taskId, String content, String filePath, String accessToken) throws Exception;

    Status deleteTask(int studentId, String accessToken, int taskId) throws Exception;

    /**
     * This call takes a boxed Long and only declares IOException, unlike every other method here.
     */
    MessageList getMessageList (Long studentId, int pageNo, int pageSize) throws IOException;

}
