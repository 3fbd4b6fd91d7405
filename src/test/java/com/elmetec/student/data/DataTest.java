package com.elmetec.student.data;

import android.content.Context;

import com.elmetec.student.BackendTest;
import com.elmetec.student.business.UserBusiness;
import com.elmetec.student.business.businessImpl.UserBusinessImpl;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Base of the data-layer tests: logs in through UserBusinessImpl as LoginActivity does and keeps the
 * session in the "Elmetec" prefs, where ClientUtil reads the accessToken.
 */
public abstract class DataTest extends BackendTest {

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected UserBusiness user() {
        return UserBusinessImpl.getInstance(context());
    }

    /** Returns the student id. */
    protected int login(String phone) throws Exception {
        user().getVerCode(phone);
        Map<String, String> map = user().login(phone, server.lastCode(phone));
        JSONObject data = new JSONObject(map.get("msg"));
        context().getSharedPreferences("Elmetec", 0).edit()
                .putInt("user_id", data.getInt("studentId"))
                .putString("accessToken", data.getString("accessToken")).commit();
        return data.getInt("studentId");
    }
}
