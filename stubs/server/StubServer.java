/*
 * Answers every request from one handler on the loopback address: /files/ paths return uploaded
 * bytes or, for plain names with a known extension, generated media; /web/ paths return small HTML
 * pages; every other path is routed by its last segment. The request body is parsed as form fields
 * or multipart parts before the lock is taken, while token lookup, routing and each state change
 * run under the server's monitor, which the test accessors also take. Login, version, upload and
 * catalog paths answer without a token, the other known paths need an accessToken header issued by
 * login, and unknown paths get 404.
 */
package com.elmetec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's backend (not the real service): a small HTTP server on this machine that
 * keeps its state in memory, seeded at start with plain data (see README). It answers every path the
 * app's DAOs and direct uploads call, in the envelope {"status":int,"msg":...,"data":...} (0 =
 * success, business errors with the 5xxxxx codes util/ClientUtil maps), and serves the files whose
 * URLs it hands out and the files uploaded to it. Payment pre-orders answer order data and credit
 * nothing.
 * Start: java stubs/server/StubServer.java 8181 [latestVersion [force]]
 */
public class StubServer {
    /** 0 成功；400101 未登录或参数错误；500108 其余业务拒绝（余额不足、积分不足等） */
    private static final int OK = 0, NO_LOGIN = 400101, REFUSED = 500108;

    private final HttpServer http;
    private final String latestVersion;
    private final boolean force;
    private String base;

    private final Map<String, Student> studentsByPhone = new LinkedHashMap<>();
    private final Map<String, Student> studentsByToken = new HashMap<>();
    private final Map<Integer, Teacher> teachers = new LinkedHashMap<>();
    private final List<Group> groups = new ArrayList<>();
    private final Map<Integer, Book> books = new LinkedHashMap<>();
    private final Map<Integer, Track> tracks = new LinkedHashMap<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final List<Map<String, Object>> products = new ArrayList<>();
    private final List<Map<String, Object>> banners = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploaded = new LinkedHashMap<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final List<String> errorLogs = new ArrayList<>();
    private final Random random = new Random();
    private int nextStudentId = 3;
    private int submitSeq = 10;

    static class Student {
        int id, sex = -1, provinceNo, cityNo, areaNo, points, seriesDay, teacherId, pendingTeacherId;
        long balance;
        String phone, name = "", avatar = "", birthdy = "";
        LocalDate lastSign;
        List<Integer> applications = new ArrayList<>();
        Set<Integer> unboundTeachers = new LinkedHashSet<>();
        Set<Integer> boughtMusic = new LinkedHashSet<>();
        Set<Integer> boughtBooks = new LinkedHashSet<>();
    }

    static class Teacher {
        int id, sex, provinceNo, cityNo, areaNo;
        String name, phone, provinceName, cityName;
    }

    static class Group {
        String name;
        List<Book> books = new ArrayList<>();
    }

    static class Book {
        int id, price;
        String name;
        List<Track> tracks = new ArrayList<>();
    }

    static class Track {
        int id, price;
        String name;
        Book book;
    }

    static class Task {
        int workId, studentId, teacherId, workMoney, seq;
        boolean workPay;
        Track track;
        String state, deadline, remark, videoUrl = "", submitTime = "", commTime = "", appraisalIndexs = "";
        List<Map<String, Object>> appraisals = new ArrayList<>();
        List<Map<String, Object>> messages = new ArrayList<>();
    }

    /** 一次请求：表单字段、上传的文件及请求头 */
    static class Req {
        Map<String, String> fields = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Student student;
        String version;
    }

    private StubServer(int port, String latestVersion, boolean force) throws Exception {
        this.latestVersion = latestVersion;
        this.force = force;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        seed();
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) throws Exception {
        return new StubServer(port, "1.2.3", false);
    }

    /** latestVersion: 最新发布版本，请求头 version 更旧时 version.json 答 type 1 */
    public static StubServer start(int port, String latestVersion, boolean force) throws Exception {
        return new StubServer(port, latestVersion, force);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8181,
                args.length > 1 ? args[1] : "1.2.3", args.length > 2 && "force".equals(args[2]));
        System.out.println("stub server on " + server.base + " (latest release " + server.latestVersion
                + "); students 13800000001 (with teacher), 13800000002 (teacher's application), any other phone is new");
    }

    // ---- test-only read accessors: they read the state and change nothing ----

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized String student(String phone) {
        Student s = studentsByPhone.get(phone);
        if (s == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("name", s.name);
        m.put("sex", s.sex);
        m.put("birthdy", s.birthdy);
        m.put("provinceNo", s.provinceNo);
        m.put("cityNo", s.cityNo);
        m.put("areaNo", s.areaNo);
        m.put("avatar", s.avatar);
        m.put("points", s.points);
        m.put("balance", String.valueOf(s.balance));
        m.put("teacherId", s.teacherId);
        m.put("pendingTeacherId", s.pendingTeacherId);
        m.put("boughtMusic", new ArrayList<Object>(s.boughtMusic));
        m.put("boughtBooks", new ArrayList<Object>(s.boughtBooks));
        m.put("signedToday", LocalDate.now().equals(s.lastSign));
        return json(m);
    }

    public synchronized String task(String workId) {
        Task t = tasks.get(Integer.valueOf(workId));
        if (t == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", t.state);
        m.put("workPay", t.workPay);
        m.put("videoUrl", t.videoUrl);
        m.put("messages", t.messages.size());
        return json(m);
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public synchronized List<String> errorLogs() {
        return new ArrayList<>(errorLogs);
    }

    public synchronized List<String> uploads() {
        return new ArrayList<>(uploaded.keySet());
    }

    // ---- seed ----

    private void seed() {
        teacher(101, "王老师", "13900000001", 0, 440000, 440100, 440106, "广东省", "广州市");
        teacher(102, "李老师", "13900000002", 1, 310000, 310100, 310104, "上海市", "上海市");
        teacher(103, "张老师", "13900000003", 1, 110000, 110100, 110108, "北京市", "北京市");

        Group piano = group("钢琴");
        Book b11 = book(piano, 11, "钢琴基础教程 第一册", 0);
        track(b11, 1, "小星星", 0);
        track(b11, 2, "欢乐颂", 0);
        track(b11, 3, "玛丽有只小羊羔", 0);
        Book b12 = book(piano, 12, "钢琴练习曲集", 30);
        track(b12, 4, "练习曲 No.1", 6);
        track(b12, 5, "练习曲 No.2", 6);
        track(b12, 6, "练习曲 No.3", 0);
        track(b12, 7, "练习曲 No.4", 6);
        Group violin = group("小提琴");
        Book b13 = book(violin, 13, "小提琴入门曲集", 0);
        track(b13, 8, "两只老虎", 0);
        track(b13, 9, "送别", 0);
        Book b14 = book(violin, 14, "小提琴进阶曲集", 40);
        track(b14, 10, "梁祝选段", 8);
        track(b14, 11, "茉莉花", 8);

        Student a = new Student();
        a.id = 1;
        a.phone = "13800000001";
        a.name = "小明";
        a.sex = 0;
        a.birthdy = "2012-05-01";
        a.provinceNo = 440000;
        a.cityNo = 440300;
        a.areaNo = 440305;
        a.avatar = file("avatar_s1.png");
        a.teacherId = 101;
        studentsByPhone.put(a.phone, a);

        Student b = new Student();
        b.id = 2;
        b.phone = "13800000002";
        b.name = "小红";
        b.sex = 1;
        b.avatar = file("avatar_s2.png");
        b.applications.add(102);
        studentsByPhone.put(b.phone, b);

        LocalDate today = LocalDate.now();
        task(1001, a, 1, "unfinished", false, 0, today.plusDays(7), "注意左手指法，每天练习十五分钟");
        task(1002, a, 4, "unfinished", true, 5, today.plusDays(5), "先慢速练熟再提速");
        task(1003, a, 2, "expired", false, 0, today.minusDays(3), "");
        Task t4 = task(1004, a, 3, "completed", false, 0, today.plusDays(2), "");
        t4.videoUrl = file("work_1004.mp4");
        t4.submitTime = today.minusDays(1) + " 19:30";
        t4.seq = 1;
        Task t5 = task(1005, a, 1, "reviewed", false, 0, today.minusDays(1), "");
        t5.videoUrl = file("work_1005.mp4");
        t5.submitTime = today.minusDays(4) + " 18:00";
        t5.commTime = today.minusDays(3) + " 20:15";
        t5.seq = 2;
        t5.appraisals.add(appraisal(3, "右手手型注意放松", "", 0, file("ref_1005_1.mp4")));
        t5.appraisals.add(appraisal(8, "", file("appraisal_1005_2.wav"), 4, file("ref_1005_2.mp4")));
        t5.messages.add(message(0, today.minusDays(3) + " 20:16", "整体不错，节奏再稳一些", "", 0));
        t5.messages.add(message(0, today.minusDays(3) + " 20:18", "", file("message_1005_2.wav"), 5));
        t5.messages.add(message(1, today.minusDays(2) + " 09:00", "谢谢老师，我会多练习", "", 0));

        products.add(map("productId", "p1", "ghostCash", "60", "cash", "6", "activityPrice", "6", "type", "1"));
        products.add(map("productId", "p2", "ghostCash", "300", "cash", "30", "activityPrice", "30", "type", "1"));
        products.add(map("productId", "p3", "ghostCash", "680", "cash", "68", "activityPrice", "68", "type", "1"));
        banners.add(map("picUrl", file("banner1.png"), "h5Url", base + "/web/banner1.html", "title", "新曲上架",
                "content", "钢琴练习曲集上新", "image", file("banner1.png")));
        banners.add(map("picUrl", file("banner2.png"), "h5Url", base + "/web/banner2.html", "title", "小提琴专区",
                "content", "小提琴入门与进阶", "image", file("banner2.png")));
    }

    private void teacher(int id, String name, String phone, int sex, int provinceNo, int cityNo, int areaNo, String provinceName, String cityName) {
        Teacher t = new Teacher();
        t.id = id;
        t.name = name;
        t.phone = phone;
        t.sex = sex;
        t.provinceNo = provinceNo;
        t.cityNo = cityNo;
        t.areaNo = areaNo;
        t.provinceName = provinceName;
        t.cityName = cityName;
        teachers.put(id, t);
    }

    private Group group(String name) {
        Group g = new Group();
        g.name = name;
        groups.add(g);
        return g;
    }

    private Book book(Group g, int id, String name, int price) {
        Book b = new Book();
        b.id = id;
        b.name = name;
        b.price = price;
        g.books.add(b);
        books.put(id, b);
        return b;
    }

    private void track(Book b, int id, String name, int price) {
        Track t = new Track();
        t.id = id;
        t.name = name;
        t.price = price;
        t.book = b;
        b.tracks.add(t);
        tracks.put(id, t);
    }

    private Task task(int workId, Student s, int musicId, String state, boolean workPay, int workMoney,
                      LocalDate deadline, String remark) {
        Task t = new Task();
        t.workId = workId;
        t.studentId = s.id;
        t.teacherId = 101;
        t.track = tracks.get(musicId);
        t.state = state;
        t.workPay = workPay;
        t.workMoney = workMoney;
        t.deadline = deadline.toString();
        t.remark = remark;
        tasks.put(workId, t);
        return t;
    }

    private Map<String, Object> appraisal(int timeFrame, String content, String audio, int audioTime, String phraseUrl) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("timeFrame", String.valueOf(timeFrame));
        m.put("content", enc(content));
        m.put("audio", audio);
        m.put("audioTime", String.valueOf(audioTime));
        m.put("phraseUrl", phraseUrl);
        return m;
    }

    private Map<String, Object> message(int type, String date, String content, String audio, int audioTime) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("createDate", date);
        m.put("content", enc(content));
        m.put("audio", audio);
        m.put("audioTime", audioTime);
        return m;
    }

    /** 本服务器上的文件地址 */
    private String file(String name) {
        return base + "/files/" + name;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (path.startsWith("/web/")) {
                String page;
                synchronized (this) {
                    page = page(path, ex.getRequestURI().getQuery());
                }
                send(ex, 200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = read(ex);
            Object answer;
            synchronized (this) {
                r.student = studentsByToken.get(ex.getRequestHeaders().getFirst("accessToken"));
                r.version = ex.getRequestHeaders().getFirst("version");
                answer = route(path.substring(path.lastIndexOf('/') + 1), r);
            }
            if (answer == null) {
                send(ex, 404, "application/json;charset=utf-8", json(envelope(NO_LOGIN, "no such path", null)).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8", json(envelope(REFUSED, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String name, Req r) {
        switch (name) {
            // 用户
            case "getVerCode.json": return getVerCode(r);
            case "login.json": return login(r);
            case "version.json": return version(r);
            case "errorLog.json": errorLogs.add(r.fields.get("msg")); return envelope(OK, "", null);
            case "feedBack.json": return feedBack(r);
            case "uploadVideo.json": return uploadVideo(r);
            // 曲库（登录可选）
            case "getCatalogHomeData.json": return getCatalogHomeData(r);
            case "getCatalogBanners.json": return envelope(OK, "", banners);
            case "getCatalogs.json": return getCatalogs(r);
            case "getMusics.json": return getMusics(r);
            case "getMusicListDetail.json": return getMusicListDetail(r);
            case "musicDetail.json": return musicDetail(r);
            case "searchMusics.json": return searchMusics(r);
            case "searchBookAndMusic.json": return searchBookAndMusic(r);
            default:
                break;
        }
        if (!isKnown(name)) {
            return null;
        }
        if (r.student == null) {
            return envelope(NO_LOGIN, "请先登录", null);
        }
        Student s = r.student;
        switch (name) {
            case "getUserInformation.json": return envelope(OK, "", userData(s));
            case "modifyMine.json": return modifyMine(r, s);
            case "getMyPoint.json": return envelope(OK, "", map("amount", s.points));
            case "pointStatus.json": return envelope(OK, "", map("sign", LocalDate.now().equals(s.lastSign) ? 1 : 0, "amount", s.points));
            case "point.json": return point(s);
            case "consumePoint.json": return consumePoint(r, s);
            case "getHasTeacher.json": return envelope(OK, "", hasTeacher(s));
            case "bindFlag.json": return bindFlag(r, s);
            case "toBind.json": return toBind(r, s);
            case "unBind.json": return unBind(r, s);
            case "myTeacherApply.json": return myTeacherApply(s);
            case "saveTeacherApply.json": return saveTeacherApply(r, s);
            case "myTeacher.json": return s.teacherId == 0 ? envelope(500100, "未绑定老师", null) : envelope(OK, "", teacherData(teachers.get(s.teacherId)));
            case "searchTeachers.json": return searchTeachers(r);
            case "getMyBalance.json": return envelope(OK, "", String.valueOf(s.balance));
            case "getMyAccount.json": return envelope(OK, "", map("balance", String.valueOf(s.balance), "detailUrl", base + "/web/bill.html?studentId=" + s.id));
            case "getMoneyList.json": return envelope(OK, "", products);
            case "wxPayAppPayPre.json": return wxPayAppPayPre(r);
            case "aliPayAppPayPre.json": return aliPayAppPayPre(r);
            case "buyMusic.json": return buyMusic(r, s);
            case "buyBook.json": return buyBook(r, s);
            case "getPayCourses.json": return getPayCourses(s);
            case "getAllMyMusic.json": return getAllMyMusic(s);
            case "getBookPayDetail.json": return getBookPayDetail(r, s);
            // 作业
            case "uncompleted.json": return uncompleted(r, s);
            case "completed.json": return completed(r, s);
            case "deleteWork.json": return deleteWork(r, s);
            case "musicAppraisals.json": return musicAppraisals(r, s);
            case "taskMusicDetail.json": return taskMusicDetail(r, s);
            case "submitVideo.json": return submitVideo(r, s);
            case "musicAppraisalIdExamine.json": return examine(r, s);
            case "leaveMessageList.json": return leaveMessageList(r, s);
            default: return null;
        }
    }

    private static boolean isKnown(String name) {
        return Arrays.asList("getUserInformation.json", "modifyMine.json", "getMyPoint.json", "pointStatus.json",
                "point.json", "consumePoint.json", "getHasTeacher.json", "bindFlag.json", "toBind.json", "unBind.json",
                "myTeacherApply.json", "saveTeacherApply.json", "myTeacher.json", "searchTeachers.json",
                "getMyBalance.json", "getMyAccount.json", "getMoneyList.json", "wxPayAppPayPre.json",
                "aliPayAppPayPre.json", "buyMusic.json", "buyBook.json", "getPayCourses.json", "getAllMyMusic.json",
                "getBookPayDetail.json", "uncompleted.json", "completed.json", "deleteWork.json",
                "musicAppraisals.json", "taskMusicDetail.json", "submitVideo.json", "musicAppraisalIdExamine.json",
                "leaveMessageList.json").contains(name);
    }

    // ---- user ----

    private Object getVerCode(Req r) {
        String mobile = r.fields.getOrDefault("mobile", "");
        if (!mobile.matches("\\d{11}")) {
            return envelope(NO_LOGIN, "手机号不正确", null);
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile, code);
        System.out.println("getVerCode " + mobile + " " + code);
        return envelope(OK, code, null);
    }

    private Object login(Req r) {
        String mobile = r.fields.getOrDefault("mobile", "");
        String code = codes.get(mobile);
        if (code == null || !code.equals(r.fields.get("verCode"))) {
            return envelope(500103, "验证码不正确", null);
        }
        Student s = studentsByPhone.get(mobile);
        if (s == null) {
            s = new Student();
            s.id = nextStudentId++;
            s.phone = mobile;
            studentsByPhone.put(mobile, s);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        studentsByToken.put(token, s);
        Map<String, Object> data = userData(s);
        data.put("accessToken", token);
        return envelope(OK, "登录成功", data);
    }

    private Map<String, Object> userData(Student s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("studentId", s.id);
        m.put("name", enc(s.name));
        m.put("avatar", s.avatar);
        m.put("sex", s.sex);
        m.put("birthdy", s.birthdy);
        m.put("hasTeacher", hasTeacher(s));
        m.put("alias", "student_" + s.id);
        m.put("share", base + "/web/share.html");
        m.put("phone", s.phone);
        m.put("provinceNo", s.provinceNo);
        m.put("cityNo", s.cityNo);
        m.put("areaNo", s.areaNo);
        return m;
    }

    private Object modifyMine(Req r, Student s) {
        String name = r.fields.get("name");
        if (name != null && dec(name).length() > 0) {
            s.name = dec(name);
        }
        if (r.fields.containsKey("sex")) {
            s.sex = Integer.parseInt(r.fields.get("sex"));
        }
        if (r.fields.containsKey("birthdy")) {
            s.birthdy = r.fields.get("birthdy");
        }
        if (r.fields.containsKey("provinceNo")) {
            s.provinceNo = Integer.parseInt(r.fields.get("provinceNo"));
            s.cityNo = Integer.parseInt(r.fields.getOrDefault("cityNo", "0"));
            s.areaNo = Integer.parseInt(r.fields.getOrDefault("areaNo", "0"));
        }
        if (r.files.containsKey("fileName")) {
            s.avatar = store(r.fileNames.get("fileName"), r.files.get("fileName"));
        }
        return envelope(OK, "修改成功", map("avatar", s.avatar));
    }

    private Object version(Req r) {
        boolean newer = compareVersions(latestVersion, r.version == null ? "0" : r.version) > 0;
        Map<String, Object> data = map("type", newer ? 1 : 0, "force", newer && force,
                "downloadUrl", file("student-" + latestVersion + ".apk"), "version", latestVersion,
                "remark", newer ? "1. 新增曲目\n2. 修复已知问题" : "");
        return envelope(OK, "", data);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private Object feedBack(Req r) {
        List<String> names = new ArrayList<>();
        for (String key : r.files.keySet()) {
            store(r.fileNames.get(key), r.files.get(key));
            names.add(r.fileNames.get(key));
        }
        feedbacks.add(r.fields.get("type") + "|" + dec(r.fields.getOrDefault("detail", "")) + "|" + String.join(",", names));
        return envelope(OK, "反馈成功", null);
    }

    private Object uploadVideo(Req r) {
        if (!r.files.containsKey("fileName")) {
            return envelope(REFUSED, "没有文件", null);
        }
        return envelope(OK, "上传成功", store(r.fileNames.get("fileName"), r.files.get("fileName")));
    }

    /** 保存上传的文件，返回其地址 */
    private String store(String fileName, byte[] bytes) {
        String name = System.nanoTime() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploaded.put(name, bytes);
        return file(name);
    }

    private Object point(Student s) {
        LocalDate today = LocalDate.now();
        if (today.equals(s.lastSign)) {
            return envelope(500116, "今日已签到", null);
        }
        s.seriesDay = today.minusDays(1).equals(s.lastSign) ? s.seriesDay + 1 : 1;
        s.lastSign = today;
        s.points += 5;
        return envelope(OK, "签到成功", map("amount", s.points, "seriesDay", s.seriesDay, "plusPoint", 5));
    }

    private Object consumePoint(Req r, Student s) {
        int point = Integer.parseInt(r.fields.getOrDefault("point", "0"));
        if (point <= 0 || s.points < point) {
            return envelope(REFUSED, "积分不足", null);
        }
        s.points -= point;
        return envelope(OK, "兑换成功", s.points);
    }

    // ---- teacher ----

    /** 2 已绑定，1 已申请待老师接受，3 未绑定 */
    private static int hasTeacher(Student s) {
        return s.teacherId != 0 ? 2 : s.pendingTeacherId != 0 ? 1 : 3;
    }

    private Object bindFlag(Req r, Student s) {
        String t = r.fields.get("teacherId");
        if (t == null) {
            return envelope(OK, "", hasTeacher(s));
        }
        int teacherId = Integer.parseInt(t);
        int flag = s.teacherId == teacherId ? 2 : s.pendingTeacherId == teacherId ? 1
                : s.unboundTeachers.contains(teacherId) ? 4 : 3;
        return envelope(OK, "", flag);
    }

    private Object toBind(Req r, Student s) {
        int teacherId = Integer.parseInt(r.fields.getOrDefault("teacherId", "0"));
        if (!teachers.containsKey(teacherId)) {
            return envelope(500102, "搜索的老师不存在", null);
        }
        if (s.teacherId == teacherId) {
            return envelope(500105, "已绑定老师", null);
        }
        if (s.teacherId != 0) {
            return envelope(500106, "已绑定其他老师", null);
        }
        if (s.pendingTeacherId != 0) {
            return envelope(500110, "老师还未接受，不能重复添加", null);
        }
        s.pendingTeacherId = teacherId;
        return envelope(OK, "已发送申请", null);
    }

    private Object unBind(Req r, Student s) {
        int teacherId = Integer.parseInt(r.fields.getOrDefault("teacherId", "0"));
        if (s.teacherId == 0 || s.teacherId != teacherId) {
            return envelope(500100, "未绑定该老师", null);
        }
        s.teacherId = 0;
        s.unboundTeachers.add(teacherId);
        return envelope(OK, "解绑成功", null);
    }

    private Object myTeacherApply(Student s) {
        List<Object> list = new ArrayList<>();
        for (int id : s.applications) {
            Teacher t = teachers.get(id);
            list.add(map("teacherId", t.id, "name", enc(t.name), "avatar", file("avatar_t" + t.id + ".png")));
        }
        return envelope(OK, "", list);
    }

    private Object saveTeacherApply(Req r, Student s) {
        Integer teacherId = Integer.valueOf(r.fields.getOrDefault("teacherId", "0"));
        if (!s.applications.contains(teacherId)) {
            return envelope(500102, "搜索的老师不存在", null);
        }
        if (s.teacherId != 0) {
            return envelope(500106, "已绑定其他老师", null);
        }
        s.applications.remove(teacherId);
        s.teacherId = teacherId;
        s.pendingTeacherId = 0;
        s.unboundTeachers.remove(teacherId);
        return envelope(OK, "绑定成功", null);
    }

    private Object searchTeachers(Req r) {
        String phone = r.fields.getOrDefault("keywords", "");
        for (Teacher t : teachers.values()) {
            if (t.phone.equals(phone)) {
                return envelope(OK, "", teacherData(t));
            }
        }
        return envelope(500102, "搜索的老师不存在", null);
    }

    private Map<String, Object> teacherData(Teacher t) {
        Map<String, Object> m = map("teacherId", t.id, "name", enc(t.name), "avatar", file("avatar_t" + t.id + ".png"),
                "phoneNumber", t.phone, "sex", t.sex, "provinceName", t.provinceName, "cityName", t.cityName);
        m.put("provinceNo", t.provinceNo);
        m.put("cityNo", t.cityNo);
        m.put("areaNo", t.areaNo);
        return m;
    }

    // ---- wallet ----

    private boolean isProduct(String productId) {
        for (Map<String, Object> product : products) {
            if (product.get("productId").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /** 只生成订单数据，不入账：支付在这里不会完成 */
    private Object wxPayAppPayPre(Req r) {
        String productId = r.fields.getOrDefault("productId", "");
        if (!isProduct(productId)) {
            return envelope(REFUSED, "充值产品不存在", null);
        }
        String order = "wx" + System.currentTimeMillis();
        return envelope(OK, "", map("appid", "wx_stub_app", "partnerid", "1900000000", "prepayid", order,
                "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().replace("-", ""),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stub"));
    }

    /** 只生成订单数据，不入账：支付在这里不会完成 */
    private Object aliPayAppPayPre(Req r) {
        String productId = r.fields.getOrDefault("productId", "");
        if (!isProduct(productId)) {
            return envelope(REFUSED, "充值产品不存在", null);
        }
        return envelope(OK, "", "app_id=stub&method=alipay.trade.app.pay&out_trade_no=ali" + System.currentTimeMillis()
                + "&product_id=" + productId + "&sign=stub");
    }

    private boolean owns(Student s, Track t) {
        return s != null && (s.boughtMusic.contains(t.id) || s.boughtBooks.contains(t.book.id));
    }

    private Object buyMusic(Req r, Student s) {
        Track t = tracks.get(Integer.valueOf(r.fields.getOrDefault("musicId", "0")));
        if (t == null || t.price == 0) {
            return envelope(REFUSED, "该曲目无需购买", null);
        }
        if (owns(s, t)) {
            return envelope(REFUSED, "已经购买", null);
        }
        if (s.balance < t.price) {
            return envelope(REFUSED, "余额不足", null);
        }
        s.balance -= t.price;
        s.boughtMusic.add(t.id);
        return envelope(OK, "购买成功", null);
    }

    private Object buyBook(Req r, Student s) {
        Book b = books.get(Integer.valueOf(r.fields.getOrDefault("bookId", "0")));
        if (b == null || b.price == 0) {
            return envelope(REFUSED, "该教材无需购买", null);
        }
        if (s.boughtBooks.contains(b.id)) {
            return envelope(REFUSED, "已经购买", null);
        }
        if (s.balance < b.price) {
            return envelope(REFUSED, "余额不足", null);
        }
        s.balance -= b.price;
        s.boughtBooks.add(b.id);
        return envelope(OK, "购买成功", null);
    }

    // ---- catalog ----

    private Object getCatalogHomeData(Req r) {
        List<Object> list = new ArrayList<>();
        for (Group g : groups) {
            List<Object> cata = new ArrayList<>();
            for (Book b : g.books) {
                cata.add(map("bookId", b.id, "name", b.name, "cover", file("cover_" + b.id + ".png"),
                        "ghostMoney", String.valueOf(b.price), "payed", r.student != null && r.student.boughtBooks.contains(b.id)));
            }
            list.add(map("collection", map("name", g.name), "cataList", cata, "cataNum", String.valueOf(cata.size())));
        }
        return envelope(OK, "", list);
    }


    private Object getCatalogs(Req r) {
        List<Object> list = new ArrayList<>();
        for (Book b : page(new ArrayList<>(books.values()), r.fields.get("offset"), r.fields.get("pageSize"))) {
            list.add(catalogData(b));
        }
        return envelope(OK, "", map("list", list, "size", books.size()));
    }

    private Map<String, Object> catalogData(Book b) {
        return map("bookId", b.id, "name", b.name, "cover", file("cover_" + b.id + ".png"), "money", b.price,
                "isNeedMoney", b.price > 0);
    }

    private Object getMusics(Req r) {
        Book b = books.get(Integer.valueOf(r.fields.getOrDefault("bookId", "0")));
        List<Object> list = new ArrayList<>();
        if (b != null) {
            for (Track t : page(b.tracks, r.fields.get("offset"), r.fields.get("pageSize"))) {
                list.add(musicData(t, r.student, false));
            }
        }
        return envelope(OK, "", map("list", list, "size", b == null ? 0 : b.tracks.size()));
    }

    private Object getMusicListDetail(Req r) {
        Book b = books.get(Integer.valueOf(r.fields.getOrDefault("bookId", "0")));
        if (b == null) {
            return envelope(REFUSED, "教材不存在", null);
        }
        List<Object> list = new ArrayList<>();
        for (Track t : page(b.tracks, r.fields.get("offset"), r.fields.get("pageSize"))) {
            list.add(musicData(t, r.student, false));
        }
        boolean payed = r.student != null && r.student.boughtBooks.contains(b.id);
        int bought = 0, needPay = 0;
        for (Track t : b.tracks) {
            if (t.price > 0) {
                needPay++;
                if (owns(r.student, t)) {
                    bought++;
                }
            }
        }
        Map<String, Object> comm = map("hasBuyCourseCount", bought, "remainGhostMoney", payed ? 0 : b.price,
                "totalGhostMoney", b.price, "totalCourseCount", needPay, "mustPay", b.price > 0, "payed", payed);
        return envelope(OK, "", map("pageData", map("list", list, "size", b.tracks.size()), "commData", comm));
    }

    /** 曲目：Music 与 MusicDetail 两种解析读的字段都在 */
    private Map<String, Object> musicData(Track t, Student s, boolean withPhrases) {
        boolean payed = owns(s, t);
        Map<String, Object> m = map("musicId", t.id, "musicName", t.name, "videoSlow", file("music_" + t.id + "_slow.mp4"),
                "videoCommon", file("music_" + t.id + "_common.mp4"), "mustPay", t.price > 0, "payed", payed,
                "musicGhostMoney", String.valueOf(t.price), "bookGhostMoney", String.valueOf(t.book.price));
        m.put("isNeedMoney", t.price > 0);
        m.put("isBuy", payed);
        m.put("musicMoney", String.valueOf(t.price));
        m.put("catalogMoney", String.valueOf(t.book.price));
        m.put("bookId", t.book.id);
        m.put("bookName", t.book.name);
        m.put("phrases", withPhrases ? phrases("music_" + t.id) : new ArrayList<Object>());
        return m;
    }

    /** 两个乐句（1-4、5-8 小节），各有高音、低音、双手三个分段 */
    private List<Object> phrases(String prefix) {
        String[] claims = {"右手单独练习，注意指法", "左手单独练习，保持节奏", "双手合奏，速度放慢"};
        List<Object> list = new ArrayList<>();
        for (int p = 1; p <= 2; p++) {
            List<Object> parts = new ArrayList<>();
            for (int type = 1; type <= 3; type++) {
                parts.add(map("type", type, "video", file(prefix + "_p" + p + "_" + type + ".mp4"),
                        "claim", claims[type - 1], "remark", enc("第" + p + "乐句"), "partAudios",
                        map("warningTimeH", "0", "warningAudioH", "", "warningTimeL", "0", "warningAudioL", "",
                                "warningTimeD", "0", "warningAudioD", "")));
            }
            list.add(map("phraseId", p, "start", p * 4 - 3, "end", p * 4, "parts", parts,
                    "slowAudios", map("warningTimeS", "0", "warningAudioS", ""),
                    "commonAudios", map("warningTimeC", "0", "warningAudioC", "")));
        }
        return list;
    }

    private Object musicDetail(Req r) {
        Track t = tracks.get(Integer.valueOf(r.fields.getOrDefault("musicId", "0")));
        if (t == null) {
            return envelope(REFUSED, "曲目不存在", null);
        }
        return envelope(OK, "", musicData(t, r.student, true));
    }

    private Object getBookPayDetail(Req r, Student s) {
        Track track = tracks.get(Integer.valueOf(r.fields.getOrDefault("musicId", "0")));
        if (track == null) {
            return envelope(REFUSED, "曲目不存在", null);
        }
        Book b = track.book;
        List<Object> musics = new ArrayList<>();
        int payed = 0, needPay = 0;
        for (Track t : b.tracks) {
            if (t.price > 0) {
                needPay++;
                if (owns(s, t)) {
                    payed++;
                }
            }
            musics.add(map("musicName", t.name, "payed", owns(s, t) ? 1 : 0));
        }
        return envelope(OK, "", map("bookId", String.valueOf(b.id), "bookName", b.name, "coverUrl", file("cover_" + b.id + ".png"),
                "bookGhostMoney", String.valueOf(b.price), "payedMusicCount", payed, "needPayCount", needPay,
                "musicsByBookPays", musics));
    }

    private Object getPayCourses(Student s) {
        List<Object> list = new ArrayList<>();
        for (Book b : books.values()) {
            List<Object> musics = new ArrayList<>();
            int needPaid = 0;
            for (Track t : b.tracks) {
                if (t.price > 0) {
                    needPaid++;
                }
                if (owns(s, t)) {
                    musics.add(map("musicId", t.id, "musicName", t.name, "video", file("music_" + t.id + "_common.mp4"),
                            "musicGhostMoney", String.valueOf(t.price), "mustPay", t.price > 0, "payed", true));
                }
            }
            if (!musics.isEmpty()) {
                list.add(map("bookId", b.id, "name", b.name, "cover", file("cover_" + b.id + ".png"),
                        "ghostMoney", String.valueOf(b.price), "mustPay", b.price > 0, "payed", s.boughtBooks.contains(b.id),
                        "totalCourseCount", b.tracks.size(), "totalNeedPaidCourseCount", needPaid, "musics", musics));
            }
        }
        return envelope(OK, "", list);
    }

    private Object getAllMyMusic(Student s) {
        List<Object> list = new ArrayList<>();
        for (Track t : tracks.values()) {
            if (owns(s, t)) {
                list.add(musicData(t, s, false));
            }
        }
        return envelope(OK, "", map("list", list, "size", list.size()));
    }

    private Object searchMusics(Req r) {
        String key = r.fields.getOrDefault("keywords", "");
        List<Track> found = new ArrayList<>();
        for (Track t : tracks.values()) {
            if (key.length() > 0 && t.name.contains(key)) {
                found.add(t);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Track t : page(found, r.fields.get("offset"), r.fields.get("pageSize"))) {
            Map<String, Object> m = catalogData(t.book);
            m.putAll(musicData(t, r.student, false));
            list.add(m);
        }
        return envelope(OK, "", list);
    }

    private Object searchBookAndMusic(Req r) {
        String key = r.fields.getOrDefault("keywords", "");
        List<Book> foundBooks = new ArrayList<>();
        for (Book b : books.values()) {
            if (key.length() > 0 && b.name.contains(key)) {
                foundBooks.add(b);
            }
        }
        List<Track> foundTracks = new ArrayList<>();
        for (Track t : tracks.values()) {
            if (key.length() > 0 && (t.name.contains(key) || t.book.name.contains(key))) {
                foundTracks.add(t);
            }
        }
        List<Object> bookList = new ArrayList<>();
        for (Book b : page(foundBooks, r.fields.get("bookOffset"), r.fields.get("bookPageSize"))) {
            bookList.add(map("bookId", b.id, "bookName", b.name, "cover", file("cover_" + b.id + ".png")));
        }
        List<Object> musicList = new ArrayList<>();
        for (Track t : page(foundTracks, r.fields.get("musicOffset"), r.fields.get("musicPageSize"))) {
            musicList.add(map("musicId", t.id, "musicName", t.name, "bookId", t.book.id, "bookName", t.book.name,
                    "commitStatus", 0, "appStatus", 0));
        }
        return envelope(OK, "", map("books", map("list", bookList, "size", foundBooks.size()),
                "musics", map("list", musicList, "size", foundTracks.size())));
    }

    // ---- tasks ----

    private Task ownTask(Student s, String workId) {
        try {
            Task t = tasks.get(Integer.valueOf(workId));
            return t != null && t.studentId == s.id ? t : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private List<Task> tasksOf(Student s, String... states) {
        List<Task> list = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (t.studentId == s.id && Arrays.asList(states).contains(t.state)) {
                list.add(t);
            }
        }
        return list;
    }

    private Object uncompleted(Req r, Student s) {
        List<Task> all = tasksOf(s, "1".equals(r.fields.get("type")) ? "expired" : "unfinished");
        List<Object> list = new ArrayList<>();
        for (Task t : page(all, r.fields.get("offset"), r.fields.get("pageSize"))) {
            list.add(task0Data(t, false));
        }
        return envelope(OK, "", map("list", list, "size", all.size()));
    }

    private Map<String, Object> task0Data(Task t, boolean detail) {
        Teacher teacher = teachers.get(t.teacherId);
        long lave = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(t.deadline));
        Map<String, Object> m = map("musicId", t.track.id, "workId", String.valueOf(t.workId),
                "musicCatalogTitle", t.track.book.name, "musicCatalogThumbnail", file("cover_" + t.track.book.id + ".png"),
                "musicTitle", t.track.name, "musicStatus", "expired".equals(t.state) ? 2 : 1, "musicDeadline", t.deadline);
        m.put("musicLave", "expired".equals(t.state) ? "已过期" : "剩余" + lave + "天");
        m.put("teacherId", String.valueOf(teacher.id));
        m.put("teacherAvater", file("avatar_t" + teacher.id + ".png"));
        m.put("teacherName", teacher.name);
        m.put("hasMsg", t.messages.isEmpty() ? 0 : 1);
        m.put("workPay", t.workPay);
        m.put("workMoney", String.valueOf(t.workMoney));
        // A list row carries no video or remark: the detail call (taskMusicDetail) fills them in.
        m.put("videoSlow", detail ? file("music_" + t.track.id + "_slow.mp4") : "");
        m.put("videoCommon", detail ? file("music_" + t.track.id + "_common.mp4") : "");
        m.put("remark", detail ? enc(t.remark) : "");
        m.put("phrases", detail ? phrases("music_" + t.track.id) : new ArrayList<Object>());
        return m;
    }

    private Object completed(Req r, Student s) {
        List<Task> all = tasksOf(s, "completed", "reviewed");
        all.sort((x, y) -> Integer.compare(y.seq, x.seq));
        List<Object> list = new ArrayList<>();
        for (Task t : page(all, r.fields.get("offset"), r.fields.get("pageSize"))) {
            Teacher teacher = teachers.get(t.teacherId);
            Map<String, Object> m = map("musicId", t.track.id, "workId", String.valueOf(t.workId),
                    "musicCatalogTitle", t.track.book.name, "musicCatalogThumbnail", file("cover_" + t.track.book.id + ".png"),
                    "musicTitle", t.track.name, "musicStatus", 1, "type", "reviewed".equals(t.state) ? 2 : 1);
            m.put("musicSubmitTime", t.submitTime);
            m.put("commTime", t.commTime);
            m.put("appraisalProgress", t.appraisals.size());
            m.put("appraisalMax", t.appraisals.size());
            m.put("video", t.videoUrl);
            m.put("share", base + "/web/work_" + t.workId + ".html");
            m.put("hasMsg", t.messages.isEmpty() ? 0 : 1);
            m.put("teacherId", String.valueOf(teacher.id));
            m.put("teacherAvater", file("avatar_t" + teacher.id + ".png"));
            m.put("teacherName", teacher.name);
            list.add(m);
        }
        return envelope(OK, "", map("list", list, "size", all.size()));
    }

    private Object deleteWork(Req r, Student s) {
        Task t = ownTask(s, r.fields.getOrDefault("workId", ""));
        if (t == null) {
            return envelope(REFUSED, "作业不存在", null);
        }
        if (!"expired".equals(t.state)) {
            return envelope(500109, "作业未到期不能删除", null);
        }
        tasks.remove(t.workId);
        return envelope(OK, "删除成功", null);
    }

    private Object musicAppraisals(Req r, Student s) {
        Task t = ownTask(s, r.fields.containsKey("workId") ? r.fields.get("workId") : r.fields.getOrDefault("taskId", ""));
        if (t == null) {
            return envelope(REFUSED, "作业不存在", null);
        }
        List<Object> wrapped = new ArrayList<>();
        wrapped.add(map("appraisals", t.appraisals));
        return envelope(OK, "", map("appraisals", wrapped, "appraisalIndexs", t.appraisalIndexs));
    }

    private Object taskMusicDetail(Req r, Student s) {
        Task t = ownTask(s, r.fields.getOrDefault("workId", ""));
        if (t == null) {
            return envelope(REFUSED, "作业不存在", null);
        }
        return envelope(OK, "", task0Data(t, true));
    }

    private Object submitVideo(Req r, Student s) {
        Task t = ownTask(s, r.fields.getOrDefault("workId", ""));
        if (t == null) {
            return envelope(REFUSED, "作业不存在", null);
        }
        if ("expired".equals(t.state)) {
            return envelope(500112, "作业已过期", null);
        }
        if ("completed".equals(t.state)) {
            return envelope(500107, "重复提交的作业还未点评", null);
        }
        if (s.teacherId != t.teacherId) {
            return envelope(500115, "该作业的老师已与你解除绑定", null);
        }
        if (t.workPay) {
            if (s.balance < t.workMoney) {
                return envelope(REFUSED, "余额不足", null);
            }
            s.balance -= t.workMoney;
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        t.state = "completed";
        t.appraisals.clear();
        t.appraisalIndexs = "";
        t.commTime = "";
        t.videoUrl = r.fields.getOrDefault("videoUrl", "");
        t.submitTime = now;
        t.seq = ++submitSeq;
        String message = dec(r.fields.getOrDefault("messages", ""));
        if (message.length() > 0) {
            t.messages.add(message(1, now, message, "", 0));
        }
        return envelope(OK, "提交成功", base + "/web/work_" + t.workId + ".html");
    }

    private Object examine(Req r, Student s) {
        Task t = ownTask(s, r.fields.getOrDefault("taskId", ""));
        if (t == null) {
            return envelope(REFUSED, "作业不存在", null);
        }
        t.appraisalIndexs = r.fields.getOrDefault("appraisalIndexs", "");
        return envelope(OK, "", null);
    }

    private Object leaveMessageList(Req r, Student s) {
        Task t = ownTask(s, r.fields.getOrDefault("workId", ""));
        if (t == null) {
            return envelope(REFUSED, "作业不存在", null);
        }
        return envelope(OK, "", map("list", new ArrayList<Object>(page(t.messages, r.fields.get("offset"), r.fields.get("pageSize"))),
                "size", t.messages.size()));
    }

    /** 按 1 起的页码 offset 和每页条数取一页 */
    private static <T> List<T> page(List<T> all, String offset, String pageSize) {
        int page = offset == null ? 1 : Math.max(1, Integer.parseInt(offset));
        int size = pageSize == null ? all.size() : Integer.parseInt(pageSize);
        int from = (page - 1) * size;
        if (size <= 0 || from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(all.size(), from + size));
    }

    // ---- web pages and files ----

    private String page(String path, String query) {
        String title = "Elmetec";
        String body = "<p>" + path.substring("/web/".length()) + "</p>";
        if (path.startsWith("/web/bill")) {
            title = "账单明细";
            body = "";
            for (Student s : studentsByPhone.values()) {
                if (("studentId=" + s.id).equals(query)) {
                    body = "<p>余额 " + s.balance + "</p><p>积分 " + s.points + "</p>";
                }
            }
        } else if (path.startsWith("/web/work_")) {
            title = "我的作品";
            body = "<p>作品 " + path.replaceAll("\\D", "") + "</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = uploaded.get(name);
        }
        if (bytes == null && name.matches("[A-Za-z0-9._-]+")) {
            bytes = generated(name);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    /** 种子数据用到的媒体文件：按扩展名生成的极小内容（纯色 PNG、静音 WAV、空 MP4 头） */
    private static byte[] generated(String name) {
        try {
            if (name.endsWith(".png")) {
                return png(0xff000000 | (name.hashCode() & 0xffffff));
            }
            if (name.endsWith(".wav")) {
                return wav();
            }
            if (name.endsWith(".mp4")) {
                return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            }
            if (name.endsWith(".apk")) {
                return new byte[] {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    private static byte[] png(int argb) throws IOException {
        int w = 48, h = 48;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + w * 3) + 1 + x * 3;
                raw[i] = (byte) (argb >> 16);
                raw[i + 1] = (byte) (argb >> 8);
                raw[i + 2] = (byte) argb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            deflated.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", deflated.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(int32(data.length));
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] wav() throws IOException {
        int samples = 4000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        out.write(le32(36 + samples));
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        out.write(le32(16));
        out.write(new byte[] {1, 0, 1, 0});
        out.write(le32(8000));
        out.write(le32(8000));
        out.write(new byte[] {1, 0, 8, 0});
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        out.write(le32(samples));
        byte[] silence = new byte[samples];
        Arrays.fill(silence, (byte) 128);
        out.write(silence);
        return out.toByteArray();
    }

    private static byte[] le32(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    // ---- request reading: form-urlencoded, multipart ----

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, r.fields);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", ""), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.fields);
        }
        return r;
    }

    private static void form(String text, Map<String, String> fields) {
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                String key = r.files.containsKey(name) ? name + "#" + r.files.size() : name;
                r.files.put(key, content);
                r.fileNames.put(key, fileName);
            } else if (name != null) {
                r.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- JSON ----

    private static Map<String, Object> envelope(int status, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** 应用用 URL 解码读取的文字（姓名、留言、点评、备注）按 URL 编码发出 */
    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** 应用先做过 URL 编码的文字，取回原文 */
    private static String dec(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof String) {
            sb.append('"');
            for (char c : ((String) o).toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) o) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, item);
            }
            sb.append(']');
        } else {
            sb.append(o);
        }
    }
}
