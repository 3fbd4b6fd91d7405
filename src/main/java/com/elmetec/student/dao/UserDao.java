/*
 * Declares the account, profile, point, teacher binding, payment and purchase calls, each
 * returning a String and allowed to throw any Exception.
 */
package com.elmetec.student.dao;

import com.elmetec.student.bean.User;

import java.io.InputStream;

public interface UserDao {

    String getVerCode(String mobile) throws Exception;

    String login(String mobile, String verCode) throws Exception;

    String getUserInformation(int studentId) throws Exception;

    String modifyInformation(User user) throws Exception;

    /**
     * Unlike the other calls, takes its input as a stream supplied by the caller.
     */
    String getProvinces(InputStream inputStream) throws Exception;

    String version(int type) throws Exception;

    String getMyPoint() throws Exception;

    String consumePoint(int point) throws Exception;

    String point() throws Exception;

    String pointStatus() throws Exception;

    /**
     * Overloaded by a form that also takes a teacherId; callers choose the version by argument
     * count.
     */
    String bindFlag(int studentId) throws Exception;

    String toBind(int studentId, int teacherId) throws Exception;

    String unBind(int studentId, int teacherId) throws Exception;

    String bindFlag(int studentId, int teacherId) throws Exception;

    /**
     * Both payment preparations take the payment details as one prebuilt String, as buyMusic and
     * buyBook do.
     */
    String wxPayAppPayPre(String payDetail) throws Exception;

    String aliPayAppPayPre(String payDetail) throws Exception;

    String getMyBalance() throws Exception;

    String errorLog(String device, int appClient, String msg) throws Exception;

    String getMyAccount() throws Exception;

    String getMoneyList() throws Exception;

    String getHasTeacher() throws Exception;

    String searchTeachers(String keywords) throws Exception;

    String myTeacherApply() throws Exception;

    /**
     * Takes the teacher identifier as a long, while toBind and unBind take it as an int.
     */
    String saveTeacherApply(long teacherId) throws Exception;

    String myTeacher(int studentId) throws Exception;

    String getPayCourses() throws Exception;

    String buyMusic(String payDetail) throws Exception;

    String buyBook(String payDetail) throws Exception;
}
