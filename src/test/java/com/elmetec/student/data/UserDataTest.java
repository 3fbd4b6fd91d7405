/*
 * Checks the user data layer against the stub server. It covers reading and saving the profile
 * with the region list from the raw resource, the code check at login, daily sign-in points and
 * purchases, teacher applications and bind requests, and a timeout when the server never replies.
 * Four of the five tests log in through DataTest.login, so the token is in the prefs before the
 * other calls run. The timeout test instead points the server property at a socket that never
 * answers.
 */
package com.elmetec.student.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elmetec.student.R;
import com.elmetec.student.bean.Province;
import com.elmetec.student.bean.User;

import org.junit.Test;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class UserDataTest extends DataTest {

    @Test
    public void profileIsReadAndSavedWithItsRegion() throws Exception {
        int id = login("13800000001");
        // The region list read from R.raw.region is passed into both profile reads, and it
        // supplies the province, city and area set below.
        ArrayList<Province> provinces = user().getProvinces(context().getResources().openRawResource(R.raw.region));
        User me = user().getUserInformation(id, provinces);
        assertEquals("小明", me.getName());
        assertEquals("深圳市", me.getCity().getName());
        assertEquals("南山区", me.getArea().getName());

        me.setName("小明明");
        me.setProvince(provinces.get(0));
        me.setCity(provinces.get(0).getCities().get(0));
        // This is the second area of the first city of the first province. Rereading the profile
        // shows it by name, which confirms that modifyInformation stored it.
        me.setArea(provinces.get(0).getCities().get(0).getAreas().get(1));
        assertEquals(0, user().modifyInformation(me));
        User again = user().getUserInformation(id, provinces);
        assertEquals("小明明", again.getName());
        assertEquals("西城区", again.getArea().getName());
        // Before any teacher action, this student's getHasTeacher reads 2.
        assertEquals(2, user().getHasTeacher().getData());
    }

    @Test
    public void loginChecksTheCodeAndANewPhoneHasNoName() throws Exception {
        user().getVerCode("13712345678");
        // Prefixing the real code makes the sent code wrong whatever value the server generated. A
        // fixed guess could match by chance.
        Map<String, String> wrong = user().login("13712345678", "x" + server.lastCode("13712345678"));
        assertEquals("500103", wrong.get("status"));
        login("13712345678");
        // A phone with no earlier record gets a student with an empty name after its first login.
        assertTrue(server.student("13712345678").contains("\"name\":\"\""));
    }

    @Test
    public void signInAddsPointsOnceADayAndBuyingNeedsTheBalance() throws Exception {
        login("13800000002");
        assertEquals(0, user().pointStatus().getSign());
        // The first sign-in of the day grants 5 points. A second call on the same day returns
        // null, and the status then reads 1.
        assertEquals(5, user().point().getAmount());
        assertNull(user().point());
        assertEquals(1, user().pointStatus().getSign());
        // Spending 100 points at this student's balance returns -1.
        assertEquals(-1, user().consumePoint(100));

        assertEquals("0", user().getMyBalance().getBalance());
        // With a balance of "0", both the track and the book purchase return false. Creating a
        // WeChat prepay order below leaves the balance unchanged.
        assertFalse(user().buyMusic("4"));
        assertFalse(user().buyBook("12"));
        assertNotNull(user().wxPayAppPayPre("p1").getPrepayid());
        assertEquals("0", user().getMyBalance().getBalance());
    }

    @Test
    public void aTeachersApplicationIsAcceptedAndABindRequestWaits() throws Exception {
        int id = login("13800000002");
        // This student reads 3 before acting on the teacher's application and 1 at the end, after
        // a bind request is pending.
        assertEquals(3, user().getHasTeacher().getData());
        long teacherId = user().myTeacherApply().get(0).getTeacherId();
        assertEquals(0, user().saveTeacherApply(teacherId));
        // The teacher's name arrives URL-encoded and is decoded as UTF-8 before it is compared.
        assertEquals("李老师", java.net.URLDecoder.decode(user().myTeacher(id).getData().getName(), "UTF-8"));
        assertEquals(0, user().bind(false, id, (int) teacherId));

        int other = user().searchTeacher("13900000003").getData().getTeacherId();
        assertEquals(0, user().bind(true, id, other));
        // Sending the same bind request twice is refused with 500110 the second time.
        assertEquals(500110, user().bind(true, id, other));
        assertEquals(1, user().getHasTeacher().getData());
        // A phone unknown to the server makes searchTeacher return status 500102 instead of a
        // teacher.
        assertEquals(500102, user().searchTeacher("13900009999").getStatus());
    }

    @Test
    public void aServerThatStopsAnsweringFailsTheRequestInSeconds() throws Exception {
        // The socket accepts connections into its backlog but is never read or answered. The
        // client therefore hangs until its own read timeout fires.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("elmetec.server", "http://127.0.0.1:" + silent.getLocalPort());
            ExecutorService worker = Executors.newSingleThreadExecutor();
            // The call runs on an executor so the test can cap the wait at 20 seconds. The
            // exception the call threw then arrives wrapped in ExecutionException.
            Future<?> call = worker.submit(user()::getHasTeacher);
            ExecutionException failed = assertThrows(ExecutionException.class, () -> call.get(20, TimeUnit.SECONDS));
            assertTrue(failed.getCause() instanceof SocketTimeoutException);
            worker.shutdown();
        }
    }
}
