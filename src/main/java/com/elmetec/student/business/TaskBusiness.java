/*
 * Declares task operations keyed by student, music and task ids: paged lists in two shapes, task
 * detail, examine, appraisals and contrasts, submitting a video path with a message, and deletion.
 * Every method declares throws Exception except getMessageList, which declares only IOException
 * and pages by offset with a Long work id.
 */
package com.elmetec.student.business;

import com.elmetec.student.bean.Appraisal;
import com.elmetec.student.bean.MessageList;
import com.elmetec.student.bean.Status;
import com.elmetec.student.bean.Task0;
import com.elmetec.student.bean.Task1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public interface TaskBusiness {
    ArrayList<Task0> getTask0(int userId, int type, int page, int pageSize) throws Exception;

    ArrayList<Task1> getTask1(int userId, int page, int pageSize) throws Exception;

    Task0 getTaskDetail(Task0 task) throws Exception;

    int examine(int studentId, int musicId, String taskId, int index) throws Exception;

    ArrayList<Appraisal> getAppraisals(int userId, int musId, String taskId) throws Exception;

    ArrayList<Appraisal> getContrast(int userId, int musId, String taskId) throws Exception;

    HashMap<String, String> submitTask(int studentId, int musicId, String taskId, String videoPath, String message) throws Exception;

    Status deleteTask(int userId, String taskId, int musicId) throws Exception;

    MessageList getMessageList (Long workId, int offset, int pageSize) throws IOException;

}
