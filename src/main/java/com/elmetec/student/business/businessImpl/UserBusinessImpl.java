/*
 * Turns the JSON text returned by the user DAO into beans, lists, maps, status codes and flags for
 * account, teacher, payment, points and region features. Each public data method makes one DAO
 * call and treats a null or empty reply as no data. Otherwise it parses the text with org.json or
 * Gson, mostly checking for a top-level status of 0 before it reads data. Methods that take a
 * province list resolve province, then city, then area from a list built by getProvinces; without
 * that list they get blank region objects. A single instance is created lazily through getInstance
 * and owns its DAO.
 */
package com.elmetec.student.business.businessImpl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmetec.student.bean.ALIPayAppPayPre;
import com.elmetec.student.bean.ApplyTeacher;
import com.elmetec.student.bean.Area;
import com.elmetec.student.bean.City;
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
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.dao.UserDao;
import com.elmetec.student.dao.daoImpl.UserDaoImpl;
import com.elmetec.student.util.MsgUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the DAO reference, so its methods can be called in any order. Unreadable
 * replies raise JSONException through the throws clauses. A non-numeric region code raises
 * NumberFormatException.
 */
public class UserBusinessImpl implements UserBusiness {

    /**
     * A lazily created singleton that every caller shares (see getInstance).
     */
    private static UserBusiness mUserBusiness;

    /**
     * Supplies the raw JSON reply strings that every data method parses. It is created once, in
     * the constructor.
     */
    private UserDao mUserDao;

    /**
     * Private, so instances only come from getInstance.
     */
    private UserBusinessImpl(Context context) {
        mUserDao = new UserDaoImpl(context);
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot build two instances. Only
     * the first caller's context reaches the DAO; contexts passed on later calls are ignored.
     */
    public static synchronized UserBusiness getInstance(Context context) {
        if (mUserBusiness == null) {
            mUserBusiness = new UserBusinessImpl(context);
        }
        return mUserBusiness;
    }

    /**
     * 获取验证码
     *
     * @param phone
     * @return
     * @throws Exception
     */
    @Override
    public String getVerCode(String phone) throws Exception {
        // The code is the server's msg text, returned only when status is 0. An empty reply or any
        // other status yields an empty string, so callers test for length zero. A reply that is
        // not JSON, or that lacks status, throws JSONException.
        String result = mUserDao.getVerCode(phone);
        String code = "";
        if (result != null && result.length() > 0) {
            JSONObject resutJson = new JSONObject(result);
            if (resutJson.getInt("status") == 0) {
                code = resutJson.getString("msg");
            }
        }
        return code;
    }

    /**
     * 登录
     *
     * @param phone   phone
     * @param verCode 验证码
     * @return
     * @throws Exception
     */
    @Override
    public Map<String, String> login(String phone, String verCode) throws Exception {
        // An empty reply gives an empty map. Otherwise status is stored as text and msg holds the
        // server message. On status 0, msg is overwritten with the data object's JSON text; for
        // example, a reply with status 0, msg ok and data {"id":5} gives status "0" and msg
        // {"id":5}.
        String result = mUserDao.login(phone, verCode);
        Map<String, String> map = new HashMap<String, String>();
        if (result != null && result.length() > 0) {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String msg = json.getString("msg");
            map.put("status", String.valueOf(status));
            map.put("msg", msg);
            if (status == 0) {
                map.put("msg", json.getJSONObject("data").toString());
            }

        }
        return map;
    }

    /**
     * Returns null when the reply is empty or status is not 0. On success the teacher is built
     * from data, and its region is resolved top-down. First the province is found in the list,
     * then the city among that province's cities, then the area among that city's areas, each
     * matched by the number in data.
     */
    @Override
    public Teacher searchTeacher(ArrayList<Province> provinces, String phone) throws Exception {
        String result = mUserDao.searchTeachers(phone);
        Teacher teacher = null;
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                JSONObject object = jsonObject.getJSONObject("data");
                teacher = new Teacher(object);
                teacher.setProvince(getProvince(provinces, object));
                Province province = teacher.getProvince();
                if (province != null) {
                    ArrayList<City> cities = province.getCities();
                    teacher.setCity(getCity(cities, object));
                }
                City city = teacher.getCity();
                if (city != null) {
                    ArrayList<Area> areas = city.getAreas();
                    teacher.setArea(getArea(areas, object));
                }
            }
        }
        return teacher;
    }

    /**
     * Sends the same DAO request as the region-aware overload. Gson maps the whole reply, status
     * wrapper included, onto MyTeacher with no status check. An empty reply yields a blank
     * MyTeacher rather than null.
     */
    @Override
    public MyTeacher searchTeacher(String phone) throws Exception {
        String result = mUserDao.searchTeachers(phone);
        MyTeacher teacher = new MyTeacher();
        if (result != null && result.length() > 0) {
            Gson gson = new Gson();
            teacher = gson.fromJson(result, MyTeacher.class);
        }
        return teacher;
    }

    /**
     * 查询老师
     *
     * @param userId
     * @param provinces
     * @return
     * @throws Exception
     */
    @Override
    public Teacher myTeacher(int userId, ArrayList<Province> provinces) throws Exception {
        // Unlike the region-aware searchTeacher, a failed lookup returns a blank Teacher rather
        // than null. Callers therefore cannot use null to detect that there is no teacher.
        String result = mUserDao.myTeacher(userId);
        Teacher teacher = new Teacher();
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                JSONObject object = jsonObject.getJSONObject("data");

                // 设置老师基本信息
                teacher = new Teacher(object);

                // 设置省市区
                teacher.setProvince(getProvince(provinces, object));
                Province province = teacher.getProvince();
                if (province != null) {
                    ArrayList<City> cities = province.getCities();
                    teacher.setCity(getCity(cities, object));
                }
                City city = teacher.getCity();
                if (city != null) {
                    ArrayList<Area> areas = city.getAreas();
                    teacher.setArea(getArea(areas, object));
                }
            }
        }
        return teacher;
    }

    /**
     * 我的老师
     *
     * @param userId
     * @return
     * @throws Exception
     */
    @Override
    public MyTeacher myTeacher(int userId) throws Exception {
        // Returns a blank MyTeacher for an empty reply or a non-zero status.
        String result = mUserDao.myTeacher(userId);
        MyTeacher teacher = new MyTeacher();
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                // 缺少 data 时抛出异常
                jsonObject.getJSONObject("data");
                Gson gson = new Gson();
                teacher = gson.fromJson(result, MyTeacher.class);
            }
        }
        return teacher;
    }

    /**
     * 绑定老师/解绑老师
     *
     * @param bind
     * @param studentId
     * @param teacherId
     * @return
     * @throws Exception
     */
    @Override
    public int bind(boolean bind, int studentId, int teacherId) throws Exception {
        String result;
        if (bind) {
            // 绑定
            result = mUserDao.toBind(studentId, teacherId);
        } else {
            // 解绑
            result = mUserDao.unBind(studentId, teacherId);
        }
        // -1 marks an empty reply. Any other value is the server status passed through unchanged;
        // 0 means success, as elsewhere in this class.
        int status = -1;
        if (result != null && result.length() > 0) {
            JSONObject json = new JSONObject(result);
            status = json.getInt("status");
        }
        return status;
    }

    @Override
    public User getUserInformation(int userId, ArrayList<Province> provinces) throws Exception {
        // Returns a blank User when the reply is empty or status is not 0.
        String result = mUserDao.getUserInformation(userId);
        User user = new User();
        if (result != null && result.length() > 0) {
            JSONObject resutJson = new JSONObject(result);
            if (resutJson.getInt("status") == 0) {
                JSONObject jsonObject = resutJson.getJSONObject("data");
                user = new User(jsonObject);
                // Sets the id from the argument after construction, so the user carries the
                // requested id whatever data contains.
                user.setId(userId);

                // 设置省市区
                user.setProvince(getProvince(provinces, jsonObject));
                Province province = user.getProvince();
                if (province != null) {
                    ArrayList<City> cities = province.getCities();
                    user.setCity(getCity(cities, jsonObject));
                }
                City city = user.getCity();
                if (city != null) {
                    ArrayList<Area> areas = city.getAreas();
                    user.setArea(getArea(areas, jsonObject));
                }
            }
        }
        return user;
    }

    /**
     * Gson maps the whole reply with no status check. The result is null only when the reply is
     * empty.
     */
    @Override
    public HasTeacher getHasTeacher() throws Exception {
        String result = mUserDao.getHasTeacher();
        HasTeacher hasTeacher = null;
        Gson gson = new Gson();
        if (result != null && result.length() > 0) {
            hasTeacher = gson.fromJson(result, HasTeacher.class);
        }
        return hasTeacher;
    }

    /**
     * 更改个人信息
     *
     * @param user
     * @return
     * @throws Exception
     */
    @Override
    public int modifyInformation(User user) throws Exception {
        String result = mUserDao.modifyInformation(user);
        // -1 stands for an empty reply; otherwise the server status is returned as is.
        int status = -1;
        if (result != null && result.length() > 0) {
            status = new JSONObject(result).getInt("status");
        }
        return status;
    }

    /**
     * type goes straight to the DAO. Gson maps the whole reply without checking status, and null
     * means the reply was empty.
     */
    @Override
    public Version version(int type) throws Exception {
        String result = mUserDao.version(type);
        Version version = null;
        Gson gson = new Gson();
        if (result != null && result.length() > 0) {
            version =  gson.fromJson(result, Version.class);
        }
        return version;
    }

    /**
     * 我的账户
     *
     * @return
     * @throws Exception
     */
    @Override
    public MyAccount getMyAccount() throws Exception {
        // Null for an empty reply or a non-zero status. The account is built from data only.
        String result = mUserDao.getMyAccount();
        MyAccount myAccount = null;
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                JSONObject object = jsonObject.getJSONObject("data");
                myAccount = new MyAccount(object);
            }
        }
        return myAccount;
    }

    /**
     * 资金记录
     *
     * @return
     * @throws Exception
     */
    @Override
    public List<MoneyList> getMoneyList() throws Exception {
        String result = mUserDao.getMoneyList();
        // The list returned is never null. It is empty when the reply is empty or status is not 0.
        ArrayList<MoneyList> moneyLists = new ArrayList<>();
        if (result != null && result.length() > 0) {
            JSONObject resutJson = new JSONObject(result);
            if (resutJson.getInt("status") == 0) {
                JSONArray jsonArray = resutJson.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject yields null for an element that is not an object, and that
                    // null goes to the MoneyList constructor as it is.
                    JSONObject object = jsonArray.optJSONObject(i);
                    MoneyList moneyList = new MoneyList(object);
                    moneyLists.add(moneyList);
                }
            }
        }
        return moneyLists;
    }

    /**
     * 我的余额
     *
     * @return
     * @throws Exception
     */
    @Override
    public MoneyBalance getMyBalance() throws Exception {
        String result = mUserDao.getMyBalance();
        MoneyBalance moneyBalance = null;
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                // Built from the whole reply object rather than from data, unlike getMyAccount.
                moneyBalance = new MoneyBalance(jsonObject);
            }
        }
        return moneyBalance;
    }

    /**
     * 微信APP支付预备
     *
     * @param productId
     * @return
     * @throws Exception
     */
    @Override
    public WXPayAppPayPre wxPayAppPayPre(String productId) throws Exception {
        // Null only for an empty reply. A non-zero status gives a blank object whose msg is the
        // text MsgUtil returns for that status, so callers detect failure by that message rather
        // than by null.
        String result = mUserDao.wxPayAppPayPre(productId);
        WXPayAppPayPre wxPayAppPayPre = null;
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                JSONObject object = jsonObject.getJSONObject("data");
                wxPayAppPayPre = new WXPayAppPayPre(object);
            } else {
                wxPayAppPayPre = new WXPayAppPayPre();
                wxPayAppPayPre.setMsg(MsgUtil.getMsg(jsonObject.getInt("status")));
            }
        }
        return wxPayAppPayPre;
    }

    /**
     * 支付宝APP支付预备
     *
     * @param productId
     * @return
     * @throws Exception
     */
    @Override
    public ALIPayAppPayPre aliPayAppPayPre(String productId) throws Exception {
        String result = mUserDao.aliPayAppPayPre(productId);
        ALIPayAppPayPre aliPayAppPayPre = null;
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                // Passes the whole reply object, whereas the WeChat variant passes only data.
                aliPayAppPayPre = new ALIPayAppPayPre(jsonObject);
            } else {
                aliPayAppPayPre = new ALIPayAppPayPre();
                aliPayAppPayPre.setMsg(MsgUtil.getMsg(jsonObject.getInt("status")));
            }
        }
        return aliPayAppPayPre;
    }

    /**
     * 购买教材是否成功
     *
     * @param bookId bookId
     * @return
     * @throws Exception
     */
    @Override
    public boolean buyBook(String bookId) throws Exception {
        // True only when the reply is non-empty and status is 0. An empty reply and every non-zero
        // status both give false.
        String result = mUserDao.buyBook(bookId);
        boolean buyBookSuccess = false;
        if (result != null && result.length() > 0) {
            int status = new JSONObject(result).getInt("status");
            if (status == 0) {
                buyBookSuccess = true;
            }
        }
        return buyBookSuccess;
    }


    /**
     * 购买音乐是否成功
     *
     * @param musicId musicId
     * @return
     * @throws Exception
     */
    @Override
    public boolean buyMusic(String musicId) throws Exception {
        // Same rule as buyBook: true only for status 0.
        String result = mUserDao.buyMusic(musicId);
        boolean buyMusicSuccess = false;
        if (result != null && result.length() > 0) {
            int status = new JSONObject(result).getInt("status");
            if (status == 0) {
                buyMusicSuccess = true;
            }
        }
        return buyMusicSuccess;
    }

    /**
     * 付费课程
     *
     * @return
     * @throws Exception
     */
    @Override
    public ArrayList<MyCatalog> getPayCourses() throws Exception {
        // Stays null for an empty reply, a non-zero status or an empty data array. Callers must
        // check for null rather than for an empty list.
        ArrayList<MyCatalog> myCatalogs = null;
        String result = mUserDao.getPayCourses();
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds MyCatalog items instead of untyped maps.
                    myCatalogs = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<MyCatalog>>() {
                    }.getType());
                }
            }
        }
        return myCatalogs;
    }

    /**
     *  获取我的积分以及状态(已签／未签)
     *
     * @return
     * @throws Exception
     */
    @Override
    public PointStatus pointStatus() throws Exception {
        PointStatus pointStatus = null;
        String result = mUserDao.pointStatus();
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if (dataObject != null) {
                    Gson gson = new Gson();
                    // data is turned back into text and parsed by Gson into a PointStatus. The
                    // result stays null for an empty reply or a non-zero status.
                    pointStatus = gson.fromJson(dataObject.toString(), new TypeToken<PointStatus>() {
                    }.getType());
                }
            }
        }
        return pointStatus;
    }

    /**
     *  签到获取积分
     *
     * @return
     * @throws Exception
     */
    @Override
    public SignPoint point() throws Exception {
        SignPoint signPoint = null;
        String result = mUserDao.point();
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if (dataObject != null) {
                    Gson gson = new Gson();
                    // Same pattern as pointStatus, giving a SignPoint, or null when the reply is
                    // empty or fails.
                    signPoint = gson.fromJson(dataObject.toString(), new TypeToken<SignPoint>() {
                    }.getType());
                }
            }
        }
        return signPoint;
    }

    /**
     * 消耗积分
     *
     * @param point
     * @return
     * @throws Exception
     */
    @Override
    public int consumePoint(int point) throws Exception {
        // -1 is returned for an empty reply or a non-zero status. On success the integer in data
        // is returned; for example, status 0 with data 80 gives 80.
        int i = -1;
        String result = mUserDao.consumePoint(point);
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                i = jsonObject.getInt("data");
            }
        }
        return i;
    }

    /**
     * 我的老师申请
     *
     * @return
     * @throws Exception
     */
    @Override
    public List<ApplyTeacher> myTeacherApply() throws Exception {
        // Starts as an empty list, so a failure and an empty data array both return an empty list.
        // A non-empty array is replaced by Gson's ArrayList of ApplyTeacher.
        List<ApplyTeacher> applyTeachers = new ArrayList<>();
        String result = mUserDao.myTeacherApply();
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    applyTeachers = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<ApplyTeacher>>() {
                    }.getType());
                }
            }
        }
        return applyTeachers;
    }

    /**
     * 保存老师申请
     *
     * @param teacherId
     * @return
     * @throws Exception
     */
    @Override
    public int saveTeacherApply(long teacherId) throws Exception {
        String result = mUserDao.saveTeacherApply(teacherId);
        // -1 means the reply was empty; otherwise this is the server status unchanged.
        int status = -1;
        if (result != null && result.length() > 0) {
            status = new JSONObject(result).getInt("status");
        }

        return status;
    }

    /**
     * 获取我的积分
     *
     * @return
     * @throws Exception
     */
    @Override
    public int getMyPoint() throws Exception {

        // 0 is returned for an empty reply or a non-zero status, the same value as a real amount
        // of zero. On success the value comes from amount inside data.
        int i = 0;
        String result = mUserDao.getMyPoint();
        if (result != null && result.length() > 0) {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if (dataObject != null) {
                    i = dataObject.getInt("amount");
                }
            }
        }

        return i;
    }

    /**
     * 获取省信息
     *
     * @return
     * @throws Exception
     */
    @Override
    public ArrayList<Province> getProvinces(InputStream inputStream) throws Exception {
        // Unlike the other methods, the DAO text here is a bare JSON array read from the given
        // stream, with no status wrapper. Each element becomes a Province, and the resulting list
        // is the one the region-aware methods take.
        String result = mUserDao.getProvinces(inputStream);
        ArrayList<Province> provinces = new ArrayList<>();
        if (result != null && result.length() > 0) {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                Province province = new Province(object);
                provinces.add(province);
            }
        }
        return provinces;
    }

    /**
     * Finds the province whose number equals provinceNo in the reply data. A blank Province is
     * returned when the list is null or empty, when the key is missing (the JSONException is
     * printed and swallowed), or when the value is empty or the literal text null. The scan has no
     * break, so if two provinces share a number, the last one wins. For example, provinceNo "11"
     * picks the entry whose getNo() is 11. A non-numeric value makes Integer.parseInt throw,
     * uncaught here.
     */
    private Province getProvince(ArrayList<Province> provinces, JSONObject jsonObject) {
        Province province = new Province();
        // 判断属于哪个省
        if (provinces != null && provinces.size() > 0) {
            String provinceNo = null;
            try {
                provinceNo = jsonObject.getString("provinceNo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (provinceNo != null && provinceNo.length() > 0 && !"null".equals(provinceNo)) {
                for (Province pBean : provinces) {
                    if (pBean.getNo() == Integer.parseInt(provinceNo)) {
                        province = pBean;
                    }
                }
            }
        }
        return province;
    }


    /**
     * 查询所在的市
     *
     * @param cities     cities
     * @param jsonObject jsonObject
     * @return City
     */
    private City getCity(ArrayList<City> cities, JSONObject jsonObject) {
        // Same lookup as getProvince, keyed by cityNo over the given province's cities. Any miss
        // gives a blank City.
        City city = new City();
        if (cities != null && cities.size() > 0) {
            String cityNo = null;
            try {
                cityNo = jsonObject.getString("cityNo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (cityNo != null && cityNo.length() > 0 && !"null".equals(cityNo)) {
                for (City cBean : cities) {
                    if (cBean.getNo() == Integer.parseInt(cityNo)) {
                        city = cBean;
                    }
                }
            }
        }
        return city;
    }

    /***
     * 查询所在的区
     */
    private Area getArea(ArrayList<Area> areas, JSONObject jsonObject) {
        // Same lookup again, keyed by areaNo over the given city's areas. Any miss gives a blank
        // Area.
        Area area = new Area();
        if (areas != null && areas.size() > 0) {
            String areaNo = null;
            try {
                areaNo = jsonObject.getString("areaNo");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (areaNo != null && areaNo.length() > 0 && !"null".equals(areaNo)) {
                for (Area aBean : areas) {
                    if (aBean.getNo() == Integer.parseInt(areaNo)) {
                        area = aBean;
                    }
                }
            }
        }
        return area;
    }


    /**
     * 获取学生的绑定标记
     *
     * @param studentId
     * @return
     * @throws Exception
     */
    @Override
    public Map bindFlag(int studentId) throws Exception {
        // Returns null for an empty reply. Otherwise the map always holds status as text, plus msg
        // on failure or flag on success, so callers branch on which key is present. For example,
        // status 0 with data 1 gives status "0" and flag "1". A success reply whose data cannot be
        // read as an integer throws JSONException.
        String result = mUserDao.bindFlag(studentId);
        Map map;
        if (result == null || result.length() == 0)
            return null;

        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 0) {
            map = new HashMap();
            map.put("status", "" + json.getInt("status"));
            map.put("msg", json.getString("msg"));
        } else {
            int flag = json.getInt("data");
            map = new HashMap();
            map.put("status", "" + json.getInt("status"));
            map.put("flag", "" + flag);
        }
        return map;
    }

    /**
     * 获取学生与指定老师的绑定标记
     *
     * @param studentId
     * @param teacherId
     * @return
     * @throws Exception
     */
    @Override
    public Map bindFlag(int studentId, int teacherId) throws Exception {
        // Same map shape and empty-reply rule as the one-argument bindFlag, but for one student
        // and teacher pair.
        String result = mUserDao.bindFlag(studentId, teacherId);
        Map map;
        if (result == null || result.length() == 0)
            return null;

        JSONObject json = new JSONObject(result);
        if (json.getInt("status") != 0) {
            map = new HashMap();
            map.put("status", "" + json.getInt("status"));
            map.put("msg", json.getString("msg"));
        } else {
            int flag = json.getInt("data");
            map = new HashMap();
            map.put("status", "" + json.getInt("status"));
            map.put("flag", "" + flag);
        }
        return map;
    }

    /**
     * 错误日志上传
     *
     * @param device
     * @param appClient
     * @param msg
     * @return
     * @throws Exception
     */
    @Override
    public Status errorLog(String device, int appClient, String msg) throws Exception {
        // Null for an empty reply; otherwise a Status built from the whole reply, whatever its
        // status value.
        String result = mUserDao.errorLog(device, appClient, msg);
        Status status;
        if (result == null || result.length() == 0)
            return null;

        JSONObject json = new JSONObject(result);
        status = new Status(json);
        return status;
    }
}
