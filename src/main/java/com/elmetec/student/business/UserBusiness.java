/*
 * Declares account operations for the student app: login by phone and verification code, profile
 * read and update, teacher search, binding and applications, points, balance and money records,
 * two payment pre-order calls, purchases, error logging and version checks. Every method declares
 * throws Exception. The myTeacher and searchTeacher forms taking a province list return Teacher
 * while the others return MyTeacher, and the second bindFlag adds a teacherId. getProvinces builds
 * the province list from an InputStream the caller supplies, and getUserInformation and one form
 * each of myTeacher and searchTeacher take that list as a parameter.
 */
package com.elmetec.student.business;

import com.elmetec.student.bean.ALIPayAppPayPre;
import com.elmetec.student.bean.ApplyTeacher;
import com.elmetec.student.bean.HasTeacher;
import com.elmetec.student.bean.MoneyBalance;
import com.elmetec.student.bean.MoneyList;
import com.elmetec.student.bean.MyAccount;
import com.elmetec.student.bean.MyCatalog;
import com.elmetec.student.bean.MyTeacher;
import com.elmetec.student.bean.PointStatus;
import com.elmetec.student.bean.Province;
import com.elmetec.student.bean.SignPoint;
import com.elmetec.student.bean.Status;
import com.elmetec.student.bean.Teacher;
import com.elmetec.student.bean.User;
import com.elmetec.student.bean.Version;
import com.elmetec.student.bean.WXPayAppPayPre;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface UserBusiness {
    ArrayList<Province> getProvinces(InputStream inputStream) throws Exception;
    SignPoint point() throws Exception;
    String getVerCode(String phone) throws Exception;
    Status errorLog(String device, int appClient, String msg) throws Exception;
    int getMyPoint() throws Exception;
    MoneyBalance getMyBalance() throws Exception;
    WXPayAppPayPre wxPayAppPayPre(String payBody) throws Exception;
    ALIPayAppPayPre aliPayAppPayPre(String payBody) throws Exception;
    List<MoneyList> getMoneyList() throws Exception;
    /**
     * Returns a string map rather than a User, so callers read the login results from it by key.
     */
    Map<String, String> login(String phone, String verCode) throws Exception;
    Teacher myTeacher(int userId, ArrayList<Province> provinces) throws Exception;
    MyTeacher myTeacher(int userId) throws Exception;
    ArrayList<MyCatalog> getPayCourses() throws Exception;
    int bind(boolean bind, int studentId, int teacherId) throws Exception;
    int saveTeacherApply(long teacherId) throws Exception;
    Teacher searchTeacher(ArrayList<Province> provinces, String searchContent) throws Exception;
    MyTeacher searchTeacher(String searchContent) throws Exception;
    Map bindFlag(int studentId) throws Exception;
    User getUserInformation(int studentId, ArrayList<Province> provinces)throws Exception;
    int modifyInformation(User netInfoUser) throws Exception;
    boolean buyMusic(String studentId) throws Exception;
    List<ApplyTeacher> myTeacherApply() throws Exception;
    boolean buyBook(String listId) throws Exception;
    Map bindFlag(int studentId, int teacherId) throws Exception;
    MyAccount getMyAccount() throws Exception;
    PointStatus pointStatus() throws Exception;
    HasTeacher getHasTeacher() throws Exception;
    int consumePoint(int type) throws Exception;
    Version version(int type) throws Exception;
}
