/*
 * Declares the student task and work calls, each returning a String and allowed to throw any
 * Exception; the listing calls page by offset and page size.
 */
package com.elmetec.student.dao;

import com.elmetec.student.bean.Task0;

public interface TaskDao {

    String getTask0(int studentId, int type, int offset, int pageSize) throws Exception;

    String deleteTask(int studentId, String workId, int musicId) throws Exception;

    String getTask1(int studentId, int offset, int pageSize) throws Exception;

    String getAppraisals(int studentId, int musicId, String workId) throws Exception;

    /**
     * Takes the whole task object rather than separate identifiers, so the implementation picks
     * which of its fields to send.
     */
    String getTaskDetail(Task0 task) throws Exception;

    String getContrast(int studentId, int musicId, String taskId) throws Exception;

    String submitTask(int studentId, int musicId, String taskId, String videoUrl, String message) throws Exception;

    String examine(int studentId, int musicId, String taskId, String appraisalIndexs) throws Exception;

    String getMessageList(Long workId, int offset, int pageSize) throws Exception;
}
