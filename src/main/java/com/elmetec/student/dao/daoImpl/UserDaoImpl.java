/*
 * Maps the account endpoints: sign-in by mobile and code, profile, region data, points, teacher
 * binding, balance, payment preparation, purchases and error logs. Every method except
 * getProvinces builds a form and blocks in FormDao.post, returning raw reply text; getProvinces
 * only reads a local stream and sends nothing. Ids arrive as int, long or String depending on the
 * method, and all go out as text fields.
 */
package com.elmetec.student.dao.daoImpl;

import android.content.Context;

import com.elmetec.student.bean.User;
import com.elmetec.student.dao.UserDao;
import com.elmetec.student.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.FormBody;

/**
 * 用户、老师、积分、余额与支付接口：每个方法向 API_V2_SERVICE 提交一个表单并返回响应文本
 */
public class UserDaoImpl extends FormDao implements UserDao {

    public UserDaoImpl(Context context) {
        super(context);
    }

    /**
     * 获取验证码
     */
    @Override
    public String getVerCode(String mobile) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("mobile", mobile);
        // Only the mobile number is sent; the code it triggers is later passed to login together
        // with the same number.
        return post("/phone/common/getVerCode.json", formBuilder);
    }

    /**
     * 登录
     */
    @Override
    public String login(String mobile, String verCode) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("mobile", mobile);
        // The code is sent as plain text alongside the mobile number.
        formBuilder.add("verCode", verCode);
        return post("/phone/common/login.json", formBuilder);
    }

    /**
     * 个人信息
     */
    @Override
    public String getUserInformation(int studentId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("studentId", String.valueOf(studentId));
        return post("/phone/student/getUserInformation.json", formBuilder);
    }

    /**
     * 修改个人信息
     */
    @Override
    public String modifyInformation(User user) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The name is URL-encoded by FileUtil.convert before FormBody applies its own form
        // encoding, so once the form is decoded the server still sees URL-encoded text; for
        // example a space becomes + in convert and then %2B in the body. No other field gets this
        // first step.
        formBuilder.add("name", new FileUtil().convert(user.getName()));
        // The value of getGender is sent under the key sex.
        formBuilder.add("sex", String.valueOf(user.getGender()));
        formBuilder.add("birthdy", user.getBirthdy());
        // These chained calls need the user's province, city and area to be non-null; otherwise a
        // NullPointerException is thrown before any request is made.
        formBuilder.add("provinceNo", String.valueOf(user.getProvince().getNo()));
        formBuilder.add("cityNo", String.valueOf(user.getCity().getNo()));
        formBuilder.add("areaNo", String.valueOf(user.getArea().getNo()));
        return post("/phone/student/modifyMine.json", formBuilder);
    }

    /**
     * 读取省市区数据（res/raw/region），UTF-8 文本
     */
    @Override
    public String getProvinces(InputStream inputStream) throws Exception {
        // Copies the whole stream into memory in 4 KB chunks and decodes once at the end, so a
        // multi-byte UTF-8 character split between two reads still decodes correctly.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // The stream is closed here once the end is reached, so the caller must not read from it
        // again.
        inputStream.close();
        return out.toString("UTF-8");
    }

    /**
     * 版本检查
     */
    @Override
    public String version(int type) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // type is sent as a number; the reply is the text Version is read from.
        formBuilder.add("type", String.valueOf(type));
        return post("/phone/common/version.json", formBuilder);
    }

    /**
     * 我的积分
     */
    @Override
    public String getMyPoint() throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Posts an empty form with no student id, unlike getUserInformation.
        return post("/phone/student/getMyPoint.json", formBuilder);
    }

    /**
     * 兑换积分
     */
    @Override
    public String consumePoint(int point) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The point count goes out as decimal text, unchecked for sign or size.
        formBuilder.add("point", String.valueOf(point));
        return post("/phone/student/consumePoint.json", formBuilder);
    }

    /**
     * 签到
     */
    @Override
    public String point() throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Empty form; each call is a separate request.
        return post("/phone/student/point.json", formBuilder);
    }

    /**
     * 积分及今日签到状态
     */
    @Override
    public String pointStatus() throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        return post("/phone/student/pointStatus.json", formBuilder);
    }

    /**
     * 与老师的绑定标记
     */
    @Override
    public String bindFlag(int studentId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // This overload sends only studentId to the same path as the two-argument bindFlag, which
        // adds teacherId.
        formBuilder.add("studentId", String.valueOf(studentId));
        return post("/phone/student/bindFlag.json", formBuilder);
    }

    /**
     * 申请绑定老师（参数为学生ID、老师ID）
     */
    @Override
    public String toBind(int studentId, int teacherId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("studentId", String.valueOf(studentId));
        // Student id first, then teacher id; the keys name them, so field order does not matter.
        formBuilder.add("teacherId", String.valueOf(teacherId));
        return post("/phone/student/toBind.json", formBuilder);
    }

    /**
     * 解绑老师（参数为学生ID、老师ID）
     */
    @Override
    public String unBind(int studentId, int teacherId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("studentId", String.valueOf(studentId));
        // Same two fields as toBind, posted to the unbind path.
        formBuilder.add("teacherId", String.valueOf(teacherId));
        return post("/phone/student/unBind.json", formBuilder);
    }

    /**
     * 与指定老师的绑定标记（参数为学生ID、老师ID）
     */
    @Override
    public String bindFlag(int studentId, int teacherId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("studentId", String.valueOf(studentId));
        // Same path as the one-argument overload, with teacherId added.
        formBuilder.add("teacherId", String.valueOf(teacherId));
        return post("/phone/student/bindFlag.json", formBuilder);
    }

    /**
     * 微信APP支付预备（参数为充值产品ID）
     */
    @Override
    public String wxPayAppPayPre(String productId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The product id is passed as a string exactly as given.
        formBuilder.add("productId", productId);
        return post("/phone/student/wxPayAppPayPre.json", formBuilder);
    }

    /**
     * 支付宝APP支付预备（参数为充值产品ID）
     */
    @Override
    public String aliPayAppPayPre(String productId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Same field and form as wxPayAppPayPre, posted to the Alipay path.
        formBuilder.add("productId", productId);
        return post("/phone/student/aliPayAppPayPre.json", formBuilder);
    }

    /**
     * 我的余额
     */
    @Override
    public String getMyBalance() throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Empty form, posted to the balance path.
        return post("/phone/student/getMyBalance.json", formBuilder);
    }

    /**
     * 错误日志上传
     */
    @Override
    public String errorLog(String device, int appClient, String msg) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("device", device);
        // appClient is a number; device and msg go out as given and are form-encoded only.
        formBuilder.add("appClient", String.valueOf(appClient));
        formBuilder.add("msg", msg);
        return post("/phone/common/errorLog.json", formBuilder);
    }

    /**
     * 我的账户
     */
    @Override
    public String getMyAccount() throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Empty form, posted to the account path.
        return post("/phone/student/getMyAccount.json", formBuilder);
    }

    /**
     * 充值产品
     */
    @Override
    public String getMoneyList() throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Empty form; the reply lists the products whose ids go to the two payment methods.
        return post("/phone/student/getMoneyList.json", formBuilder);
    }

    /**
     * 是否绑定老师
     */
    @Override
    public String getHasTeacher() throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Empty form, posted to the teacher check path.
        return post("/phone/student/getHasTeacher.json", formBuilder);
    }

    /**
     * 按手机号查老师
     */
    @Override
    public String searchTeachers(String keywords) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("keywords", keywords);
        // keywords is not URL-encoded first, so the server receives the text as typed.
        return post("/phone/student/searchTeachers.json", formBuilder);
    }

    /**
     * 老师的申请
     */
    @Override
    public String myTeacherApply() throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Empty form, posted to the apply list path.
        return post("/phone/student/myTeacherApply.json", formBuilder);
    }

    /**
     * 接受老师的申请
     */
    @Override
    public String saveTeacherApply(long teacherId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // teacherId is a long here, while toBind and unBind take int ids.
        formBuilder.add("teacherId", String.valueOf(teacherId));
        return post("/phone/student/saveTeacherApply.json", formBuilder);
    }

    /**
     * 我的老师（参数为学生ID）
     */
    @Override
    public String myTeacher(int studentId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The student id is sent as decimal text.
        formBuilder.add("studentId", String.valueOf(studentId));
        return post("/phone/student/myTeacher.json", formBuilder);
    }

    /**
     * 已购教材
     */
    @Override
    public String getPayCourses() throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Empty form, posted to the purchased courses path.
        return post("/phone/student/getPayCourses.json", formBuilder);
    }

    /**
     * 购买曲目（参数为曲目ID）
     */
    @Override
    public String buyMusic(String musicId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("musicId", musicId);
        // The music id string is sent as given.
        return post("/phone/student/buyMusic.json", formBuilder);
    }

    /**
     * 购买整本教材（参数为教材ID）
     */
    @Override
    public String buyBook(String bookId) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("bookId", bookId);
        // The book id string is sent as given.
        return post("/phone/student/buyBook.json", formBuilder);
    }
}
