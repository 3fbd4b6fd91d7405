/*
 * Builds one OkHttpClient that logs traffic in debuggable builds and stamps each request with
 * fixed headers, the saved access token and an optional server override, and maps status codes to
 * user-facing messages. The client is a static field rebuilt by every constructor call, so
 * getClient returns the client of the most recent instance, whose interceptor reads that
 * instance's preferences. getError sorts codes by range and hands 200000 and up to clientError or
 * serverError. Only code 400100 also opens a feedback dialog, so the context passed in should be
 * able to show one.
 */
package com.elmetec.student.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.elmetec.student.R;
import com.elmetec.student.activity.mine.OpinionActivity;
import com.elmetec.student.bean.Status;
import com.elmetec.student.widget.MyDialog3;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 客户端辅助工具类
 */
public class ClientUtil {

    private Context context;
    /**
     * Shared across instances and replaced on each construction; callers holding an older client
     * keep using it.
     */
    private static OkHttpClient client;
    private SharedPreferences sharedPreferences;

    public ClientUtil(Context context) {
        this.context = context;
        // Mode 0 is MODE_PRIVATE; the interceptor reads accessToken from this same file on every
        // request.
        sharedPreferences = context.getSharedPreferences("Elmetec", 0);
        // Connect and read wait 10 seconds each, while writing a request body may take up to 60
        // seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS);
        //日志拦截器
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        // Logs every line at error level. At BODY level, which only debuggable
                        // builds use, this includes full request and response bodies.
                        Logger.e(message);
                    }
                });
        // The level is fixed once, at construction, from the app's FLAG_DEBUGGABLE bit; NONE logs
        // nothing at all.
        logInterceptor.setLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Application interceptors run in the order added, so the logger sees the request before
        // the second interceptor adds headers or rewrites the URL; logged requests show neither.
        client = builder.addInterceptor(logInterceptor)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder reqBuilder = chain.request().newBuilder();
                        // addHeader appends rather than replaces, so a caller that already set one
                        // of these names sends it twice.
                        reqBuilder.addHeader("version", "1.2.3");
                        // Read per request, so a token saved or cleared after the client was built
                        // takes effect at once; an empty value omits the header.
                        String accessToken = sharedPreferences.getString("accessToken", "");
                        if (accessToken != null && accessToken.length() > 0) {
                            reqBuilder.addHeader("accessToken", accessToken);
                        }
                        reqBuilder.addHeader("platform", "Android");
                        reqBuilder.addHeader("userType", "0");
                        // 设置了 elmetec.server（如 http://127.0.0.1:8181）时，请求改发到该服务器，路径和参数不变
                        String server = System.getProperty("elmetec.server");
                        if (server != null && server.length() > 0) {
                            HttpUrl target = HttpUrl.parse(server);
                            // Only scheme, host and port are swapped; path and query stay. If the
                            // property gives no port, HttpUrl reports the scheme default, 80 for
                            // http or 443 for https.
                            reqBuilder.url(chain.request().url().newBuilder()
                                    .scheme(target.scheme()).host(target.host()).port(target.port()).build());
                        }
                        Request request = reqBuilder.build();
                        return chain.proceed(request);
                    }
                })
                .build();
    }

    public OkHttpClient getClient() {
        return client;
    }

    //获取错误
    public Status getError(Status status) {
        // A null status is passed straight back as null.
        if (status == null) {
            return null;
        }
        int code = status.getCode();
        // Worked cases: 100100 gives the update-required text, 150000 the new-version text, 400105
        // goes to clientError, 320000 also goes to clientError and gets its default, and 500103
        // goes to serverError.
        if (code < 200000) {
            if (code == 100100) {
                status.setMsg("更新最新版本才能使用该功能");
            } else {
                status.setMsg("有新版本发布");
            }
        } else if (code < 500000) {
            status.setMsg(clientError(status.getCode()));
        } else {
            status.setMsg(serverError(status.getCode()));
        }
        return status;
    }

    //客户端错误：请求错误
    private String clientError(int code) {
        String msg = "";
        // Every branch yields the same message; the cases differ only in that 400100 also shows
        // the feedback dialog before returning.
        switch (code) {
            case 400100:
                msg = "请求失败";
                dialogOpinion(context, "系统出现未知错误！请您协助小猪改正。");
                break;
            case 400101:
                msg = "请求失败";
                break;
            case 400102:
                msg = "请求失败";
                break;
            case 400104:
                msg = "请求失败";
                break;
            case 400105:
                msg = "请求失败";
                break;
            case 400106:
                msg = "请求失败";
                break;
            case 400107:
                msg = "请求失败";
                break;
            case 400108:
                msg = "请求失败";
                break;
            case 400109:
                msg = "请求失败";
                break;
            case 400110:
                msg = "请求失败";
                break;
            case 400111:
                msg = "请求失败";
                break;
            case 400112:
                msg = "请求失败";
                break;
            case 400113:
                msg = "请求失败";
                break;
            case 400114:
                msg = "请求失败";
                break;
            default:
                msg = "请求失败";
                break;
        }
        return msg;
    }

    //服务端错误：业务逻辑错误
    static String serverError(int code) {
        String msg = "";
        switch (code) {
            case 500100:
                msg = "该学生已与你解除绑定";
                break;
            case 500101:
                msg = "系统最多提醒一次，已达上限";
                break;
            case 500102:
                msg = "搜索的老师不存在";
                break;
            case 500103:
                msg = "验证码不正确";
                break;
            case 500104:
                msg = "验证码已失效";
                break;
            case 500105:
                msg = "已绑定老师";
                break;
            case 500106:
                msg = "已绑定其他老师";
                break;
            case 500107:
                msg = "重复提交的作业还未点评";
                break;
            case 500109:
                msg = "作业未到期不能删除";
                break;
            case 500110:
                msg = "老师还未接受，不能重复添加";
                break;
            case 500111:
                msg = "您已提交过该作业";
                break;
            case 500112:
                msg = "作业已过期";
                break;
            case 500113:
                msg = "作业全部完成";
                break;
            case 500114:
                msg = "该作业已点评";
                break;
            case 500115:
                msg = "该作业的老师已与你解除绑定";
                break;
            default:
                msg = "请求失败";
                break;
        }
        return msg;
    }

    /**
     * Cancel just closes the dialog; the positive button opens OpinionActivity from the given
     * context and then closes it.
     */
    private static void dialogOpinion(final Context context, String content) {
        final MyDialog3 dialog = new MyDialog3(context, R.style.MyDialog);
        dialog.setResId(R.mipmap.def_no_network);
        dialog.setContent(content);
        dialog.setNegative("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositive("提交反馈", R.drawable.c_100r_bfd158,
                context.getResources().getColor(R.color._ffffff),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OpinionActivity.class);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
