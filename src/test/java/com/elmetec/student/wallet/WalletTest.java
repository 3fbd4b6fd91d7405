/*
 * Drives the wallet and my-teacher screens reached from HomeActivity's mine tab under Robolectric,
 * checking both what the screens show and the records the StubServer keeps for two phones. Every
 * test starts with openMine, which logs in, sets up HomeActivity, clicks the mine tab and
 * quiesces; wallet goes on to open MoneyHomeActivity and waits for its list. Screens are chained
 * through open, which clicks a view and passes the launching activity and the expected class to
 * next. Dialogs and toasts are read through ShadowDialog and ShadowToast, and student(phone)
 * values are compared with the screens to show what the app changed or left alone.
 */
package com.elmetec.student.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elmetec.student.BackendTest;
import com.elmetec.student.R;
import com.elmetec.student.activity.home.HomeActivity;
import com.elmetec.student.activity.mine.money.MoneyDetailActivity;
import com.elmetec.student.activity.mine.money.MoneyHomeActivity;
import com.elmetec.student.activity.teacher.DetailActivity;
import com.elmetec.student.activity.teacher.NoneActivity;
import com.elmetec.student.activity.teacher.SearchActivity;
import com.elmetec.student.constant.IntegerConstant;
import com.elmetec.student.web.WebDetailActivity;
import com.elmetec.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Wallet (job 37) and my teacher (job 38) from the mine tab, against the backend stand-in.
 */
public class WalletTest extends BackendTest {
    /**
     * Phone whose my-teacher entry opens DetailActivity straight away with 王老师, used by every
     * wallet test and the unbind test.
     */
    private static final String BOUND = "13800000001";
    /**
     * Phone whose my-teacher entry opens NoneActivity with one pending 李老师 row; the search tests
     * start from it too.
     */
    private static final String APPLIED = "13800000002";
    /**
     * Set only by openMine, so any test that calls open(home, ...) must call openMine first.
     */
    private Activity home;

    /** Logs in and opens the mine tab of the app's start, once its loads have landed. */
    private void openMine(String phone) {
        loginAs(phone);
        // setup() runs the activity through create, start and resume before the mine tab is
        // clicked.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.llMine).performClick();
        quiesce();
    }

    /**
     * Clicks the view with the given id in from, then lets next return the screen that click
     * launched, typed as the class asked for.
     */
    private <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        return next(from, screen);
    }

    private MoneyHomeActivity wallet() {
        openMine(BOUND);
        MoneyHomeActivity wallet = open(home, R.id.rlMyMoney, MoneyHomeActivity.class);
        // Three rows in lvMoneys is the signal these tests wait on before reading the balance and
        // points texts.
        waitFor(() -> ((ListView) wallet.findViewById(R.id.lvMoneys)).getCount() == 3);
        return wallet;
    }

    /**
     * Acts on the most recently shown dialog, so it must follow the click that opened that dialog.
     */
    private static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void walletShowsBalancePointsRulesAndBill() {
        MoneyHomeActivity wallet = wallet();
        assertEquals("0", text(wallet, R.id.tvMyBalance));
        assertEquals("0", text(wallet, R.id.tvMyPoint));
        // The payment-rules link opens WebDetailActivity titled 付费说明.
        assertEquals("付费说明", open(wallet, R.id.tvMoneyWeb, WebDetailActivity.class).getIntent().getStringExtra("key_title"));
        MoneyDetailActivity bill = open(wallet, R.id.tvRight, MoneyDetailActivity.class);
        String url = bill.getIntent().getStringExtra(MoneyDetailActivity.KEY_DETAILURL);
        // The url itself is the failure message, so a mismatch shows which address the bill screen
        // was given.
        assertTrue(url, url.contains("/web/bill"));
        // The bill's WebView must have loaded exactly the url handed over in the intent.
        assertEquals(url, shadowOf((WebView) bill.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void rechargeEndsUnpaid() throws Exception {
        MoneyHomeActivity wallet = wallet();
        // Both payment paths end unpaid: the Alipay choice reports failure and the WeChat choice
        // reports WeChat as missing, and the balance stays 0 on the server and on screen.
        wallet.findViewById(R.id.tvMoney).performClick();
        dialogClick(R.id.lin_alipay);
        waitForToast("支付宝充值失败");
        wallet.findViewById(R.id.tvMoney).performClick();
        dialogClick(R.id.lin_wechatpay);
        waitForToast("未安装微信或当前微信版本不支持！");
        assertEquals(0, student(BOUND).getInt("balance"));
        assertEquals("0", text(wallet, R.id.tvMyBalance));
    }

    @Test
    public void tooFewPointsRefused() throws Exception {
        MoneyHomeActivity wallet = wallet();
        wallet.findViewById(R.id.tvConsumePoint).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPoint)).setText("50");
        // 50 points is refused at once, since the toast is asserted without waiting, so no server
        // call is needed for it.
        dialogClick(R.id.tvPositive);
        assertEquals("请输入正确的积分", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPoint)).setText("100");
        // 100 passes that first check and only then is refused, so this toast has to be waited
        // for; points stay 0.
        dialogClick(R.id.tvPositive);
        waitForToast("当前无法进行积分兑换");
        assertEquals(0, student(BOUND).getInt("points"));
    }

    @Test
    public void anExchangeThatFailsIsReported() throws Exception {
        // Raises BOUND's points to 120 on the server by reflection, before the wallet is opened,
        // so the wallet shows 120 and the exchange can get past the 100 check.
        Field students = StubServer.class.getDeclaredField("studentsByPhone");
        students.setAccessible(true);
        Object student = ((Map<?, ?>) students.get(server)).get(BOUND);
        Field points = student.getClass().getDeclaredField("points");
        points.setAccessible(true);
        points.setInt(student, 120);
        MoneyHomeActivity wallet = wallet();
        assertEquals("120", text(wallet, R.id.tvMyPoint));
        // Stopping the server makes the exchange request fail; the shown points must then stay at
        // 120 rather than drop by 100.
        server.stop();
        wallet.findViewById(R.id.tvConsumePoint).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPoint)).setText("100");
        dialogClick(R.id.tvPositive);
        waitForToast("积分兑换失败");
        assertEquals("120", text(wallet, R.id.tvMyPoint));
    }

    @Test
    public void acceptTeacherApplication() throws Exception {
        openMine(APPLIED);
        NoneActivity none = open(home, R.id.rlMyTeacher, NoneActivity.class);
        ListView list = (ListView) none.findViewById(R.id.lvTeacher);
        waitFor(() -> list.getCount() == 1);
        // Builds row 0 through the adapter instead of reading the ListView's children, and clicks
        // its tvBind to accept.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("李老师", text(row, R.id.tvName));
        row.findViewById(R.id.tvBind).performClick();
        // Accepting finishes NoneActivity, after which the server holds teacher 102 for APPLIED.
        waitFor(none::isFinishing);
        assertEquals(102, student(APPLIED).getInt("teacherId"));
        // With a teacher now bound, the same entry opens DetailActivity instead of NoneActivity.
        DetailActivity teacher = open(home, R.id.rlMyTeacher, DetailActivity.class);
        waitFor(() -> "李老师".equals(text(teacher, R.id.tvName)));
    }

    @Test
    public void myTeacherUnbind() throws Exception {
        openMine(BOUND);
        DetailActivity teacher = open(home, R.id.rlMyTeacher, DetailActivity.class);
        waitFor(() -> "王老师".equals(text(teacher, R.id.tvName)));
        // the background is the avatar loaded through the blur options, at their size
        ImageView glass = (ImageView) teacher.findViewById(R.id.ivGlass);
        waitFor(() -> glass.getDrawable() != null && glass.getDrawable().getIntrinsicWidth() == IntegerConstant.OVERRIDE_WIDTH);
        teacher.findViewById(R.id.ivRight).performClick();
        // Unbinding takes two steps: btn_disbond in the popup, then tvPositive in the confirm
        // dialog.
        popup().findViewById(R.id.btn_disbond).performClick();
        dialogClick(R.id.tvPositive);
        waitForToast("解绑成功");
        assertEquals(0, student(BOUND).getInt("teacherId"));
        // Passes only if user_hasTeacher is absent from the Elmetec preferences or holds 3, the
        // default given here.
        assertEquals(3, teacher.getSharedPreferences("Elmetec", 0).getInt("user_hasTeacher", 3));
    }

    private SearchActivity search() {
        openMine(APPLIED);
        // Search is reached from NoneActivity's llBind, so it needs APPLIED, which has no bound
        // teacher.
        return open(open(home, R.id.rlMyTeacher, NoneActivity.class), R.id.llBind, SearchActivity.class);
    }

    private static void search(SearchActivity search, String keyword) {
        EditText etPhone = (EditText) search.findViewById(R.id.etPhone);
        etPhone.setText(keyword);
        // Sending IME_ACTION_SEARCH starts the search just as the keyboard's search key would.
        etPhone.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchTeacherAndBind() throws Exception {
        SearchActivity search = search();
        // The spaced form of the number must still find 张老师.
        search(search, "139 0000 0003");
        DetailActivity teacher = awaitNext(search, DetailActivity.class);
        assertEquals("张老师", text(teacher, R.id.tvName));
        teacher.findViewById(R.id.llBind).performClick();
        waitForToast(teacher.getString(R.string.bind_1));
        assertTrue(teacher.isFinishing());
        // Binding only records a pending request for 103, and DetailActivity finishes itself.
        assertEquals(103, student(APPLIED).getInt("pendingTeacherId"));
        // A second DetailActivity built from the same intent is refused because the first request
        // is still pending.
        DetailActivity again = Robolectric.buildActivity(DetailActivity.class, teacher.getIntent()).setup().get();
        again.findViewById(R.id.llBind).performClick();
        waitForToast("老师还未接受，不能重复添加");
        // a later search that cannot reach the server fails instead of opening the earlier teacher
        System.setProperty("elmetec.server", "http://127.0.0.1:1");
        search(search, "13900000003");
        waitFor(() -> "搜索失败".equals(text(search, R.id.tvNone)));
    }

    @Test
    public void searchUnknownEmptyAndOffline() {
        SearchActivity search = search();
        search(search, "13900009999");
        // An unknown number shows the none_teacher_search text in tvNone.
        waitFor(() -> search.getString(R.string.none_teacher_search).equals(text(search, R.id.tvNone)));
        // a session the server no longer knows is refused with 请先登录, shown as a failed search
        search.getSharedPreferences("Elmetec", 0).edit().putString("accessToken", "expired").commit();
        search(search, "13900000003");
        waitFor(() -> "搜索失败".equals(text(search, R.id.tvNone)));
        // A keyword of one space counts as empty and gives the keyword_phone_none toast.
        search(search, " ");
        waitForToast(search.getString(R.string.keyword_phone_none));
        // With no network, a freshly started SearchActivity warns with network_0, and a search
        // shows loadFail and tryAgain, checked without waiting.
        network(null);
        SearchActivity offline = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitForToast(offline.getString(R.string.network_0));
        search(offline, "13900000003");
        assertEquals(offline.getString(R.string.loadFail), text(offline, R.id.tvNone));
        assertEquals(offline.getString(R.string.tryAgain), text(offline, R.id.tvBind));
    }
}
