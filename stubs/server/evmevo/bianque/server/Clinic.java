package evmevo.bianque.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import evmevo.bianque.server.Req.Refused;
import evmevo.bianque.server.Req.Upload;

/**
 * Stands in for the app's API server (Constants.ADDRESS): keeps users, verification codes, doctors
 * with their weekly slots, orders and their states, symptom descriptions, uploaded images, bank
 * cards, balances, prescriptions and messages in memory, and answers each path the app calls with
 * the JSON its bean parses: Status 0 with the Result, or another Status with a Message.
 * Callers hold its lock (StubServer does) and call expire() before each request.
 */
final class Clinic {

    static final int PATIENT = 2;
    static final int DOCTOR = 3;
    /** An unpaid order is kept this long, then cancelled and its place freed. */
    static final long PAY_WINDOW_SECONDS = 15 * 60;
    /** A verification code is good for this long, and for one login. */
    static final long CODE_SECONDS = 10 * 60;
    /** Days offered for booking, today included. */
    static final int BOOKING_DAYS = 7;

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd");
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter NUMBER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /** Service states, as ServiceStatus names them. */
    static final int BOOKED = 0, IN_DIAGNOSIS = 1, FINISHED = 2, CANCELLED = 3, FAILED = 4;
    /** The WeChat ids the app sends with its pay request; the server signs with them. */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";

    static final class User {
        int id;
        String phone;
        int type;
        String name;
        String headImage;
        LocalDateTime created;
        // doctors
        int identityState;
        int stepState;
        boolean completed;
        String hospital;
        int departmentId;
        int jobId;
        String attending;
        String licenceImage;
        String titleImage;
        long price;
        long balance;
        long income;
        /** [weekday 1-7, TimeType 1-3, capacity] */
        List<int[]> slots = new ArrayList<>();
    }

    static final class Photo {
        int id;
        String url;
    }

    static final class Drug {
        String name;
        int unitId;
        String unitName;
        int counts;
        LocalDateTime created;
    }

    static final class Order {
        int id;
        String number;
        int doctorId;
        int customerId;
        String patientName;
        int age;
        int gender;
        LocalDate day;
        int timeType;
        int num;
        long price;
        LocalDateTime created;
        LocalDateTime updated;
        boolean paid;
        boolean expired;
        String prepayId;
        int status = BOOKED;
        String symptoms;
        Photo tongue;
        List<Photo> symptomImages = new ArrayList<>();
        String diagnosis;
        List<Drug> drugs = new ArrayList<>();
    }

    static final class Card {
        int id;
        int doctorId;
        int bankId;
        String cardNum;
        String accountName;
        String idNum;
    }

    static final class Message {
        int type;
        int foreignKeyId;
        String content;
        String notice;
        LocalDateTime created;
    }

    static final class StoredFile {
        final String contentType;
        final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final class Code {
        final String code;
        final LocalDateTime sent;

        Code(String code, LocalDateTime sent) {
            this.code = code;
            this.sent = sent;
        }
    }

    // reference data
    private final Map<Integer, String> departments = new LinkedHashMap<>();
    private final Map<Integer, String> jobs = new LinkedHashMap<>();
    private final Map<Integer, String> banks = new LinkedHashMap<>();
    private final Map<Integer, String> units = new LinkedHashMap<>();
    private final Map<Integer, String[]> slotTimes = new HashMap<>();
    private final Map<Integer, String> slotNames = new HashMap<>();
    private final long defaultPrice;
    private final List<int[]> defaultSlots;
    private final JsonObject help;
    private JsonObject version;

    // state
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    /** Phones that passed a code check at Login but have no account yet: they may Register. */
    private final Set<String> verifiedPhones = new HashSet<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<Card> cards = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private int nextUserId = 1, nextOrderId = 1001, nextCardId = 1, nextPhotoId = 1, nextFileId = 1;

    private final String address;
    private final byte[] serverKey = new byte[32];
    private final SecureRandom random = new SecureRandom();
    private Clock clock = Clock.systemDefaultZone();
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    Clinic(String address) {
        this.address = address;
        random.nextBytes(serverKey);
        JsonObject data = ReferenceData.load();
        table(data, "Departments", departments);
        table(data, "Jobs", jobs);
        table(data, "Banks", banks);
        table(data, "Units", units);
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("SlotTimes").entrySet()) {
            JsonArray a = e.getValue().getAsJsonArray();
            slotTimes.put(Integer.parseInt(e.getKey()), new String[]{a.get(0).getAsString(), a.get(1).getAsString()});
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("SlotNames").entrySet()) {
            slotNames.put(Integer.parseInt(e.getKey()), e.getValue().getAsString());
        }
        defaultPrice = data.get("DefaultPrice").getAsLong() * 100;
        defaultSlots = slots(data.getAsJsonArray("DefaultSlots"));
        help = data.getAsJsonObject("Help");
        version = data.getAsJsonObject("Version");
        for (JsonElement e : data.getAsJsonArray("Doctors")) {
            seedDoctor(e.getAsJsonObject());
        }
        routes();
    }

    private static void table(JsonObject data, String name, Map<Integer, String> into) {
        for (JsonElement row : data.getAsJsonArray(name)) {
            JsonArray a = row.getAsJsonArray();
            into.put(a.get(0).getAsInt(), a.get(1).getAsString());
        }
    }

    private static List<int[]> slots(JsonArray rows) {
        List<int[]> out = new ArrayList<>();
        for (JsonElement row : rows) {
            JsonArray a = row.getAsJsonArray();
            out.add(new int[]{a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt()});
        }
        return out;
    }

    private void seedDoctor(JsonObject o) {
        User d = newUser(o.get("Phone").getAsString(), DOCTOR);
        d.name = o.get("Name").getAsString();
        d.hospital = o.get("Hospital").getAsString();
        d.departmentId = o.get("DepartmentId").getAsInt();
        d.jobId = o.get("JobId").getAsInt();
        d.attending = o.get("Attending").getAsString();
        d.price = o.get("Price").getAsLong() * 100;
        d.slots = slots(o.getAsJsonArray("Slots"));
        d.stepState = 3;
        d.completed = true;
        d.identityState = 1;
        d.headImage = storePortrait(Color.decode(o.get("Color").getAsString()));
    }

    /**
     * A plain one-colour portrait, so the seeded doctors have a head image that loads.
     */
    private String storePortrait(Color color) {
        try {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 96; x++) {
                for (int y = 0; y < 96; y++) {
                    img.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return store(new Upload("head.png", "image/png", out.toByteArray()));
        } catch (Exception | Error e) {
            return null;
        }
    }

    // ---- plumbing used by StubServer ----

    Function<Req, Object> route(String path) {
        return routes.get(path.toLowerCase(Locale.ROOT));
    }

    private void on(String path, Function<Req, Object> handler) {
        routes.put(path.toLowerCase(Locale.ROOT), handler);
    }

    StoredFile file(String name) {
        return files.get(name.toLowerCase(Locale.ROOT));
    }

    void setClock(Clock clock) {
        this.clock = clock;
    }

    private LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    /**
     * Cancels unpaid orders whose pay window has passed, freeing their places.
     */
    void expire() {
        LocalDateTime now = now();
        for (Order o : orders.values()) {
            if (!o.paid && o.status == BOOKED && !now.isBefore(o.created.plusSeconds(PAY_WINDOW_SECONDS))) {
                o.status = CANCELLED;
                o.expired = true;
                o.updated = now;
                User d = users.get(o.doctorId);
                tell(users.get(o.customerId), "您预约" + d.name + "医生的订单支付超时，已自动取消",
                        slotText(o));
            }
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(Object result) {
        return obj("Status", 0, "Message", "操作成功", "Result", result);
    }

    static Map<String, Object> ok() {
        return obj("Status", 0, "Message", "操作成功");
    }

    static Map<String, Object> refusal(int status, String message) {
        return obj("Status", status, "Message", message);
    }

    // ---- operator and test hooks (StubServer exposes them) ----

    String lastCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.code;
    }

    Integer userId(String phone) {
        User u = usersByPhone.get(phone);
        return u == null ? null : u.id;
    }

    void verifyDoctor(String phoneOrId) {
        User d = usersByPhone.get(phoneOrId);
        if (d == null && phoneOrId.matches("\\d{1,9}")) {
            d = users.get(Integer.parseInt(phoneOrId));
        }
        if (d == null || d.type != DOCTOR) {
            throw new IllegalArgumentException("no doctor " + phoneOrId);
        }
        if (!d.completed) {
            throw new IllegalStateException("doctor " + phoneOrId + " has not completed the profile");
        }
        d.identityState = 1;
        if (d.slots.isEmpty()) {
            d.slots = new ArrayList<>(defaultSlots);
        }
        if (d.price == 0) {
            d.price = defaultPrice;
        }
        tell(d, "您的资料已审核通过，现在可以开通在线诊疗服务了", null);
    }

    void markPaid(int orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if (o.paid) {
            return;
        }
        if (o.status == CANCELLED) {
            throw new IllegalStateException("order " + orderId + " is cancelled");
        }
        o.paid = true;
        o.updated = now();
        User d = users.get(o.doctorId);
        d.balance += o.price;
        d.income += o.price;
        tell(users.get(o.customerId), "您已成功预约" + d.name + "医生" + slotText(o) + "的视频诊疗服务",
                "预约号：" + o.num + "号");
        tell(d, "新的预约：" + o.patientName + " " + slotText(o), "预约号：" + o.num + "号");
    }

    void postSystemMessage(int messageType, String content, String notice) {
        Message m = new Message();
        m.type = messageType;
        m.foreignKeyId = 0;
        m.content = content;
        m.notice = notice;
        m.created = now();
        messages.add(m);
    }

    void publishVersion(int versionCode, String versionName, String messageContent, boolean mandatory) {
        JsonObject v = version.deepCopy();
        v.addProperty("VersionCode", versionCode);
        v.addProperty("VersionName", versionName);
        v.addProperty("MessageContent", messageContent);
        v.addProperty("IsMandatoryupgrade", mandatory);
        version = v;
    }

    // ---- the paths ----

    private void routes() {
        on("/api/Version/GetAppLastVersion", this::version);
        on("/api/user/SendPhoneCode", this::sendPhoneCode);
        on("/api/User/Login", this::login);
        on("/api/User/Register", this::register);
        on("/api/User/GetMyMessage", this::myMessages);
        on("/api/Doctor/StepOne", this::stepOne);
        on("/api/Doctor/StepTwo", this::stepTwo);
        on("/api/Doctor/Complete", this::complete);
        on("/api/Doctor/GetDepartmentList", r -> ok(idNames(departments, "Name")));
        on("/api/Doctor/GetJobList", r -> ok(idNames(jobs, "JobName")));
        on("/api/Doctor/GetAllBankList", r -> ok(idNames(banks, "Name")));
        on("/api/order/GetUnitsList", r -> ok(idNames(units, "UnitName")));
        on("/api/Doctor/GetDoctorBankList", this::doctorBankList);
        on("/api/Doctor/DoctorBindBank", this::bindBank);
        on("/api/Doctor/DoctorWithdraw", this::withdraw);
        on("/api/Doctor/GetMyChargingStandard", this::getPrice);
        on("/api/Doctor/SetMyChargingStandard", this::setPrice);
        on("/api/Doctor/Center", r -> ok(doctorInfo(doctor(r.id("doctorId")))));
        on("/api/Doctor/UploadDoctorPic", this::uploadDoctorPic);
        on("/api/order/GetPayResult", r -> ok(obj("IsPay", order(r.id("OrderId")).paid)));
        on("/api/order/GetWeixinPaySign", this::paySign);
        on("/api/order/prescribe", this::prescribe);
        on("/api/order/search", this::clinicSearch);
        on("/api/order/HandleOrderServiceStatus", this::handleStatus);
        on("/api/order/GetOrderList", this::orderList);
        on("/api/Patient/GetSymptomDescribe", r -> ok(describe(order(r.id("OrderId")))));
        on("/api/Patient/AddSymptomDescribe", this::addDescribe);
        on("/api/Patient/CustomerInfo", this::customerInfo);
        on("/api/Patient/CustomerInfoUpdate", this::customerInfoUpdate);
        on("/api/Patient/CustomeHeaderImageUpdate", this::headImageUpdate);
        on("/api/Patient/OrderCancel", this::orderCancel);
        on("/api/Patient/GetDoctorAppointmenttime", this::appointmentTime);
        on("/api/Patient/MyServiceOrders", this::myServiceOrders);
        on("/api/Patient/MyServiceOrdersDetail", this::serviceDetail);
        on("/api/Patient/MyOrdersDiagnosis", this::diagnosis);
        on("/api/Patient/MyOrdersPrescriptions", this::prescriptions);
        on("/api/Apply/DoctorSearch", this::doctorSearch);
        on("/api/Apply/MyServicedDoctors", this::myServicedDoctors);
        on("/api/Apply/CreateOrder", this::createOrder);
        on("/api/Apply/GetNeedPayOrder", this::needPayOrder);
    }

    // users

    private Object sendPhoneCode(Req r) {
        String phone = phone(r);
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, new Code(code, now()));
        // The SMS gateway this stands in for would deliver this text to the phone.
        System.out.println("[SMS " + phone + "] 您的扁鹊馆验证码是 " + code + "，" + CODE_SECONDS / 60 + "分钟内有效。");
        return ok();
    }

    private static String phone(Req r) {
        String phone = r.text("PhoneNumber", "请输入手机号");
        if (!phone.matches("1\\d{10}")) {
            throw new Refused("手机号码格式不正确");
        }
        return phone;
    }

    private Object login(Req r) {
        String phone = phone(r);
        String code = r.text("Code", "请输入验证码");
        Code sent = codes.get(phone);
        if (sent == null || !sent.code.equals(code)
                || !now().isBefore(sent.sent.plusSeconds(CODE_SECONDS))) {
            throw new Refused("验证码错误或已过期");
        }
        codes.remove(phone);
        User u = usersByPhone.get(phone);
        if (u == null) {
            verifiedPhones.add(phone);
            return refusal(5, "该手机号尚未注册");
        }
        return ok(user(u));
    }

    private Object register(Req r) {
        String phone = phone(r);
        int type = r.id("IdentityType");
        if (type != PATIENT && type != DOCTOR) {
            throw new Refused("请选择您的身份");
        }
        if (usersByPhone.containsKey(phone)) {
            throw new Refused("该手机号已注册");
        }
        if (!verifiedPhones.remove(phone)) {
            throw new Refused("请先用验证码验证手机号");
        }
        User u = newUser(phone, type);
        if (type == PATIENT) {
            u.name = "用户" + phone.substring(7);
        }
        return ok(user(u));
    }

    private User newUser(String phone, int type) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.type = type;
        u.created = now();
        users.put(u.id, u);
        usersByPhone.put(phone, u);
        return u;
    }

    /**
     * UserBean.User (phone included: the app stores this reply as its user), with the signature
     * the call service checks (HMAC of the phone and the time).
     */
    private Map<String, Object> user(User u) {
        String stamp = Long.toString(now().atZone(clock.getZone()).toEpochSecond());
        // QcloudTlsSign is a plain Base64 HMAC-SHA256 of "phone:stamp" under a key drawn at random
        // for each Clinic. It is not the compressed, signed UserSig token that Tencent's login
        // checks, and ILiveSDK's login in these stubs only requires it to be non-empty.
        Map<String, Object> m = obj("Id", u.id, "phone", u.phone, "Name", u.name, "HeadImage", u.headImage,
                "IdentityType", u.type, "IdentityState", u.identityState, "StepState", u.stepState,
                "GenerateTimeStamp", stamp, "QcloudTlsSign", hmac(u.phone + ":" + stamp));
        if (u.type == DOCTOR) {
            m.put("doctorInfo", doctorInfo(u));
        }
        return m;
    }

    private User doctor(int id) {
        User u = users.get(id);
        if (u == null || u.type != DOCTOR) {
            throw new Refused("医生不存在");
        }
        return u;
    }

    private User patient(int id) {
        User u = users.get(id);
        if (u == null || u.type != PATIENT) {
            throw new Refused("用户不存在");
        }
        return u;
    }

    // doctor registration

    private void profile(User d, Req r) {
        String name = r.text("Name", "请输入姓名");
        String hospital = r.text("Hospital", "医院名称不可为空");
        int departmentId = r.intOr("DepartmentId", 0);
        if (!departments.containsKey(departmentId)) {
            throw new Refused("请选择科室");
        }
        int jobId = r.intOr("JobId", 0);
        if (!jobs.containsKey(jobId)) {
            throw new Refused("请选择职称");
        }
        String attending = r.text("Attending", "请输入您的主治项目");
        d.name = name;
        d.hospital = hospital;
        d.departmentId = departmentId;
        d.jobId = jobId;
        d.attending = attending;
    }

    private Object stepOne(Req r) {
        User d = doctor(r.id("Id"));
        profile(d, r);
        d.stepState = Math.max(d.stepState, 1);
        return ok(user(d));
    }

    private Object stepTwo(Req r) {
        User d = doctor(r.id("Id"));
        if (d.stepState < 1) {
            throw new Refused("请先填写基本信息");
        }
        Upload licence = upload(r, "DoctorLicence");
        if (licence == null) {
            throw new Refused("请选择您的职称证明照");
        }
        d.licenceImage = store(licence);
        d.stepState = Math.max(d.stepState, 2);
        return ok();
    }

    private Object complete(Req r) {
        User d = doctor(r.id("Id"));
        if (d.stepState < 2) {
            throw new Refused("请先上传职称证明照");
        }
        profile(d, r);
        Upload head = upload(r, "head");
        if (head == null) {
            throw new Refused("请上传您的头像");
        }
        d.headImage = store(head);
        Upload title = upload(r, "title");
        if (title != null) {
            d.titleImage = store(title);
        }
        d.completed = true;
        d.stepState = 3;
        return ok(user(d));
    }

    private Object uploadDoctorPic(Req r) {
        User d = doctor(r.id("DoctorId"));
        String type = r.text("ImageType", "缺少参数ImageType");
        Upload f = upload(r, type);
        if (f == null && !r.files.isEmpty()) {
            f = r.files.values().iterator().next();
        }
        if (f == null) {
            throw new Refused("请选择图片");
        }
        String url;
        switch (type.toLowerCase(Locale.ROOT)) {
            case "doctorlicence":
                url = d.licenceImage = store(f);
                break;
            case "head":
            case "headimage":
                url = d.headImage = store(f);
                break;
            case "title":
            case "titleimage":
                url = d.titleImage = store(f);
                break;
            default:
                throw new Refused("图片类型无效");
        }
        return ok(url);
    }

    /**
     * DoctorInfoBean.DoctorInfo.
     */
    private Map<String, Object> doctorInfo(User d) {
        return obj("Id", d.id, "Name", d.name, "PhoneNumber", d.phone, "LicenceImage", d.licenceImage,
                "JobId", d.jobId, "JobName", jobs.get(d.jobId), "DepartmentId", d.departmentId,
                "DeppartmentName", departments.get(d.departmentId), "Hospital", d.hospital,
                "Balance", yuan(d.balance), "Income", yuan(d.income), "HeadImage", d.headImage,
                "Attending", d.attending);
    }

    private static List<Map<String, Object>> idNames(Map<Integer, String> table, String nameField) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Integer, String> e : table.entrySet()) {
            out.add(obj("Id", e.getKey(), nameField, e.getValue()));
        }
        return out;
    }

    // price, cards and money

    private Object getPrice(Req r) {
        User d = doctor(r.id("doctorId"));
        return ok(obj("Price", new java.math.BigDecimal(d.price).movePointLeft(2).stripTrailingZeros().toPlainString(),
                "DoctorId", Integer.toString(d.id)));
    }

    private Object setPrice(Req r) {
        User d = doctor(r.id("DoctorId"));
        long price = r.cents("Price", "请输入要修改的价格");
        if (price <= 0) {
            throw new Refused("价格需要大于零");
        }
        d.price = price;
        return ok(Boolean.TRUE);
    }

    private Object doctorBankList(Req r) {
        User d = doctor(r.id("doctorId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Card c : cards) {
            if (c.doctorId == d.id) {
                out.add(obj("DoctorBankId", c.id, "BankName", banks.get(c.bankId),
                        "BankCardNum", c.cardNum.substring(c.cardNum.length() - 4)));
            }
        }
        return ok(out);
    }

    private Object bindBank(Req r) {
        User d = doctor(r.id("DoctorId"));
        int bankId = r.intOr("BankId", 0);
        if (!banks.containsKey(bankId)) {
            throw new Refused("请选择您的开户行");
        }
        String idNum = r.text("IDNum", "请输入您的身份证号");
        if (!idNum.matches("\\d{17}[\\dXx]")) {
            throw new Refused("身份证号格式不正确");
        }
        String cardNum = r.text("BankCardNum", "请输入您的银行借记卡号").replace(" ", "");
        if (!cardNum.matches("\\d{12,19}")) {
            throw new Refused("银行卡号格式不正确");
        }
        String accountName = r.str("AccountName");
        if (accountName == null || accountName.trim().isEmpty()) {
            accountName = d.name;
        }
        if (d.name != null && !d.name.equals(accountName.trim())) {
            throw new Refused("开户名须与医生本人姓名一致");
        }
        for (Card c : cards) {
            if (c.doctorId == d.id && c.cardNum.equals(cardNum)) {
                throw new Refused("该银行卡已绑定");
            }
        }
        Card c = new Card();
        c.id = nextCardId++;
        c.doctorId = d.id;
        c.bankId = bankId;
        c.cardNum = cardNum;
        c.accountName = accountName.trim();
        c.idNum = idNum;
        cards.add(c);
        return ok();
    }

    private Object withdraw(Req r) {
        User d = doctor(r.id("DoctorId"));
        int cardId = r.intOr("DoctorBankId", 0);
        Card card = null;
        for (Card c : cards) {
            if (c.id == cardId && c.doctorId == d.id) {
                card = c;
            }
        }
        if (card == null) {
            throw new Refused("请选择您要提现到的储蓄卡");
        }
        long cash = r.cents("Cash", "请输入提现金额");
        if (cash <= 0) {
            throw new Refused("提现金额需要大于零");
        }
        if (cash > d.balance) {
            throw new Refused("提现金额不得大于可提现金额");
        }
        d.balance -= cash;
        tell(d, "提现申请已提交：￥" + money(cash) + " 至" + banks.get(card.bankId) + "尾号"
                + card.cardNum.substring(card.cardNum.length() - 4), "余额￥" + money(d.balance));
        return ok();
    }

    // patients

    private Object customerInfo(Req r) {
        User p = patient(r.id("CustomerId"));
        return ok(obj("CustomerHeaderImgae", p.headImage, "CustomerName", p.name, "PhoneNumber", p.phone));
    }

    private Object customerInfoUpdate(Req r) {
        User p = patient(r.id("CustomerId"));
        String name = r.text("CustomerName", "请输入昵称");
        if (name.length() > 20) {
            throw new Refused("昵称不能超过20个字");
        }
        p.name = name;
        return ok();
    }

    private Object headImageUpdate(Req r) {
        User p = patient(r.id("customerid"));
        Upload f = upload(r, "head");
        if (f == null) {
            throw new Refused("请选择头像");
        }
        p.headImage = store(f);
        return ok(p.headImage);
    }

    // doctors for patients

    private Object doctorSearch(Req r) {
        String name = r.str("DoctorName");
        name = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        int start = Math.max(0, r.intOr("DisplayStart", 0));
        int length = r.intOr("DisplayLength", 20);
        if (length <= 0 || length > 100) {
            length = 20;
        }
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u.type == DOCTOR && u.identityState == 1
                    && (name.isEmpty() || u.name.toLowerCase(Locale.ROOT).contains(name))) {
                found.add(u);
            }
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < Math.min(found.size(), start + length); i++) {
            page.add(doctorEntity(found.get(i), start / length, null));
        }
        return ok(page);
    }

    private Object myServicedDoctors(Req r) {
        User p = patient(r.id("CustomerId"));
        Map<Integer, Order> latest = new LinkedHashMap<>();
        for (Order o : orders.values()) {
            if (o.customerId == p.id && o.paid) {
                Order seen = latest.get(o.doctorId);
                if (seen == null || begin(o).isAfter(begin(seen))) {
                    latest.put(o.doctorId, o);
                }
            }
        }
        List<Order> byTime = new ArrayList<>(latest.values());
        byTime.sort(Comparator.comparing((Order o) -> begin(o)).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Order o : byTime) {
            out.add(doctorEntity(users.get(o.doctorId), 0, begin(o).format(DAY_TIME)));
        }
        return ok(out);
    }

    /**
     * PaDoctorListBean.PaDoctorEntity.
     */
    private Map<String, Object> doctorEntity(User d, int page, String appointmentBegin) {
        int applied = 0, serviced = 0;
        for (Order o : orders.values()) {
            if (o.doctorId == d.id && o.paid) {
                applied++;
                if (o.status == FINISHED) serviced++;
            }
        }
        return obj("Id", d.id, "Name", d.name, "IdentityState", d.identityState, "HeadImage", d.headImage,
                "Hospital", d.hospital, "ApplyOrderCount", applied, "ServicedOrderCount", serviced,
                "Price", yuan(d.price), "PhoneNumber", d.phone, "JobAuditing", d.titleImage == null ? 0 : 1,
                "DeppartmentName", departments.get(d.departmentId), "PagedNumber", page,
                "Attending", d.attending, "LicenceImage", d.licenceImage, "JobName", jobs.get(d.jobId),
                "ImageState", d.headImage == null ? 0 : 1, "AppointmentBeginTime", appointmentBegin);
    }

    private int capacity(User d, DayOfWeek day, int timeType) {
        int cap = 0;
        for (int[] s : d.slots) {
            if (s[0] == day.getValue() && s[1] == timeType) cap += s[2];
        }
        return cap;
    }

    private int booked(User d, LocalDate day, int timeType) {
        int n = 0;
        for (Order o : orders.values()) {
            if (o.doctorId == d.id && o.day.equals(day) && o.timeType == timeType && o.status != CANCELLED) n++;
        }
        return n;
    }

    private LocalDateTime slotStart(LocalDate day, int timeType) {
        return LocalDateTime.of(day, LocalTime.parse(slotTimes.get(timeType)[0]));
    }

    private Object appointmentTime(Req r) {
        User d = doctor(r.id("DoctorId"));
        if (d.identityState != 1) {
            throw new Refused("该医生暂未开通服务");
        }
        LocalDate today = now().toLocalDate();
        List<Map<String, Object>> days = new ArrayList<>();
        for (int i = 0; i < BOOKING_DAYS; i++) {
            LocalDate day = today.plusDays(i);
            List<Map<String, Object>> times = new ArrayList<>();
            for (int t = 1; t <= 3; t++) {
                int cap = capacity(d, day.getDayOfWeek(), t);
                boolean open = cap > 0 && slotStart(day, t).isAfter(now());
                times.add(obj("BeginTime", slotTimes.get(t)[0], "EndTime", slotTimes.get(t)[1],
                        "Surplus", open ? Math.max(0, cap - booked(d, day, t)) : 0,
                        "TimeType", t, "Recst", open ? 1 : 0));
            }
            days.add(obj("DateTime", day.format(DAY), "AppointmentDate", day.format(MONTH_DAY),
                    "Week", WEEK[day.getDayOfWeek().getValue() - 1], "AppointmenTime", times));
        }
        return ok(days);
    }

    // orders

    private Order order(int id) {
        Order o = orders.get(id);
        if (o == null) {
            throw new Refused("订单不存在");
        }
        return o;
    }

    private LocalDateTime begin(Order o) {
        return slotStart(o.day, o.timeType);
    }

    private String slotTime(Order o) {
        String[] t = slotTimes.get(o.timeType);
        return slotNames.get(o.timeType) + t[0] + "-" + t[1];
    }

    private String slotText(Order o) {
        return o.day.format(DAY) + " " + slotTime(o);
    }

    private boolean cancellable(Order o) {
        return o.paid && o.status == BOOKED && now().isBefore(begin(o));
    }

    private Object createOrder(Req r) {
        User p = patient(r.id("CustomerId"));
        User d = doctor(r.id("DoctorId"));
        if (d.identityState != 1) {
            throw new Refused("该医生暂未开通服务");
        }
        String name = r.text("PatientName", "请输入患者名称");
        int age = r.id("Age");
        if (age < 0 || age > 150) {
            throw new Refused("请输入正确的年龄");
        }
        int gender = r.intOr("Gender", 0) == 1 ? 1 : 0;
        LocalDate day = parseDay(r.text("Day", "请选择预约时间"));
        int timeType = slotOf(r.text("AppointmentBeginTime", "请选择预约时间"), day, 0);
        if (slotOf(r.text("AppointmentEndTime", "请选择预约时间"), day, 1) != timeType) {
            throw new Refused("预约时间段无效");
        }
        for (Order o : orders.values()) {
            if (o.customerId == p.id && !o.paid && o.status == BOOKED) {
                throw new Refused("您有一个待支付的订单，请先完成支付或取消");
            }
        }
        LocalDate today = now().toLocalDate();
        if (day.isAfter(today.plusDays(BOOKING_DAYS - 1))) {
            throw new Refused("只能预约" + BOOKING_DAYS + "天内的时间");
        }
        int cap = capacity(d, day.getDayOfWeek(), timeType);
        if (cap == 0) {
            throw new Refused("医生该时间段不接诊");
        }
        if (!slotStart(day, timeType).isAfter(now())) {
            throw new Refused("该时间段已过，请选择其他时间");
        }
        if (booked(d, day, timeType) >= cap) {
            throw new Refused("该时间段已约满，请选择其他时间");
        }
        int num = 1;
        for (Order o : orders.values()) {
            if (o.doctorId == d.id && o.day.equals(day) && o.timeType == timeType) num++;
        }
        Order o = new Order();
        o.id = nextOrderId++;
        o.created = o.updated = now();
        o.number = "BQ" + o.created.format(NUMBER) + o.id;
        o.doctorId = d.id;
        o.customerId = p.id;
        o.patientName = name;
        o.age = age;
        o.gender = gender;
        o.day = day;
        o.timeType = timeType;
        o.num = num;
        o.price = d.price;
        orders.put(o.id, o);
        return ok(obj("AppointmentNum", Integer.toString(o.num), "CustomerHeaderImage", p.headImage,
                "DoctorHeadImage", d.headImage, "OrderId", Integer.toString(o.id)));
    }

    private static LocalDate parseDay(String text) {
        try {
            return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (DateTimeParseException e) {
            throw new Refused("日期格式不正确");
        }
    }

    /**
     * The TimeType whose begin (which 0) or end (which 1) time the "day HH:mm" text names.
     */
    private int slotOf(String dayTime, LocalDate day, int which) {
        String[] parts = dayTime.trim().split("\\s+");
        if (parts.length != 2 || !parseDay(parts[0]).equals(day)) {
            throw new Refused("预约时间段无效");
        }
        for (Map.Entry<Integer, String[]> e : slotTimes.entrySet()) {
            if (e.getValue()[which].equals(parts[1])) {
                return e.getKey();
            }
        }
        throw new Refused("预约时间段无效");
    }

    private Object needPayOrder(Req r) {
        User p = patient(r.id("CustomerId"));
        Order pending = null;
        for (Order o : orders.values()) {
            if (o.customerId == p.id && !o.paid && o.status == BOOKED) pending = o;
        }
        if (pending == null) {
            return ok(null);
        }
        User d = users.get(pending.doctorId);
        long left = PAY_WINDOW_SECONDS - Duration.between(pending.created, now()).getSeconds();
        String[] t = slotTimes.get(pending.timeType);
        return ok(obj("DoctorId", d.id, "CustomerId", p.id, "Gender", pending.gender,
                "PatientAge", pending.age, "RemainingSeconds", (int) Math.max(0, left),
                "OrderId", Integer.toString(pending.id), "ServiceStatus", pending.status,
                "DoctorName", d.name, "DoctorHeaderImage", d.headImage,
                "AppointmentDate", pending.day.format(DAY), "AppointmentTime", slotTime(pending),
                "AppointmentBeginTime", pending.day.format(DAY) + " " + t[0],
                "AppointmentEndTime", pending.day.format(DAY) + " " + t[1],
                "PayPrice", yuan(pending.price), "CreateTime", pending.created.format(STAMP),
                "UpdateTime", pending.updated.format(STAMP), "HeadImage", p.headImage,
                "PhoneNumber", p.phone, "AppointmentNum", pending.num, "PatientName", pending.patientName,
                "IsDiagnosis", pending.diagnosis != null));
    }

    /**
     * The signature the payment service gives the app for an unpaid order: MD5 over the sorted
     * fields and the server's key, upper case, as WeChat's app payment signs them.
     */
    private Object paySign(Req r) {
        Order o = order(r.id("OrderId"));
        if (o.paid) {
            throw new Refused("订单已支付");
        }
        if (o.status == CANCELLED) {
            throw new Refused(o.expired ? "订单支付超时，已取消" : "订单已取消");
        }
        String stamp = Long.toString(now().atZone(clock.getZone()).toEpochSecond());
        String nonce = hex(16);
        // The prepay id is made up here rather than taken from WeChat's unified order. The key is
        // random for each Clinic, so WeChat itself would not accept this sign. An order becomes
        // paid only through markPaid.
        o.prepayId = "wx" + now().format(NUMBER) + hex(8);
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", WX_APP_ID);
        fields.put("noncestr", nonce);
        fields.put("package", "Sign=WXPay");
        fields.put("partnerid", WX_PARTNER_ID);
        fields.put("prepayid", o.prepayId);
        fields.put("timestamp", stamp);
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        s.append("key=").append(Base64.getEncoder().encodeToString(serverKey));
        return ok(obj("prepayid", o.prepayId, "noncestr", nonce, "timestamp", stamp,
                "sign", md5(s.toString()).toUpperCase(Locale.ROOT)));
    }

    private Object orderCancel(Req r) {
        Order o = order(r.id("OrderId"));
        if (o.status == CANCELLED) {
            throw new Refused("订单已取消");
        }
        User d = users.get(o.doctorId);
        User p = users.get(o.customerId);
        if (!o.paid) {
            o.status = CANCELLED;
            o.updated = now();
            tell(p, "您已取消预约" + d.name + "医生" + slotText(o) + "的订单", null);
            return ok();
        }
        if (!cancellable(o)) {
            throw new Refused("问诊已开始或已结束，订单不能取消");
        }
        o.status = CANCELLED;
        o.updated = now();
        d.balance -= o.price;
        d.income -= o.price;
        tell(p, "您预约" + d.name + "医生" + slotText(o) + "的服务已取消",
                "￥" + money(o.price) + "将原路退回");
        tell(d, o.patientName + "已取消" + slotText(o) + "的预约", "预约号：" + o.num + "号");
        return ok();
    }

    private Object myServiceOrders(Req r) {
        User p = patient(r.id("CustomerId"));
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.customerId == p.id && o.paid) mine.add(o);
        }
        mine.sort(Comparator.comparing((Order o) -> o.created).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Order o : mine) {
            User d = users.get(o.doctorId);
            String[] t = slotTimes.get(o.timeType);
            out.add(obj("OrderId", o.id, "DoctorId", Integer.toString(d.id), "DoctorHeadImage", d.headImage,
                    "DoctorName", d.name, "Hospital", d.hospital, "ApplyTime", slotText(o),
                    "AppointmentNum", Integer.toString(o.num),
                    "AppointmentBeginTime", o.day.format(DAY) + " " + t[0],
                    "AppointmentEndTime", o.day.format(DAY) + " " + t[1],
                    "ServiceStatus", o.status, "CustomerId", p.id, "EnableCancel", cancellable(o)));
        }
        return ok(out);
    }

    private Object serviceDetail(Req r) {
        Order o = order(r.id("OrderId"));
        User d = users.get(o.doctorId);
        return ok(obj("ServiceStatus", o.status, "Gender", o.gender == 1 ? "男" : "女",
                "AppointmentNum", o.num, "PatientName", o.patientName, "OrderId", o.id, "Age", o.age,
                "EnableCancel", cancellable(o), "Hospital", d.hospital, "DoctorHeadImage", d.headImage,
                "AppointmentTime", slotTime(o), "AppoimtmentDate", o.day.format(DAY),
                "DoctorName", d.name, "OrderNumber", o.number, "OrderPrice", yuan(o.price),
                "Attending", d.attending, "DoctorJob", jobs.get(d.jobId), "ApplyTime", slotText(o)));
    }

    private Object diagnosis(Req r) {
        Order o = order(r.id("OrderId"));
        User d = users.get(o.doctorId);
        return ok(obj("OrderId", o.id, "PatientName", o.patientName, "DoctorName", d.name,
                "DoctorJob", jobs.get(d.jobId), "Hospital", d.hospital, "AppointmentDate", o.day.format(DAY),
                "AppointmentTime", slotTime(o), "Diagnosis", o.diagnosis));
    }

    private Object prescriptions(Req r) {
        Order o = order(r.id("OrderId"));
        User d = users.get(o.doctorId);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Drug g : o.drugs) {
            items.add(obj("DrugName", g.name, "UnitId", g.unitId, "UnitName", g.unitName, "Counts", g.counts,
                    "CreateTime", g.created.format(STAMP)));
        }
        return ok(obj("OrderId", o.id, "PatientName", o.patientName, "AppointmentDate", o.day.format(DAY),
                "AppointmentTime", slotTime(o), "DoctorId", d.id, "DoctorJob", jobs.get(d.jobId),
                "DoctorName", d.name, "PrescriptionsItems", items));
    }

    // the doctor's side of orders

    private Object orderList(Req r) {
        User d = doctor(r.id("DoctorId"));
        LocalDate day = parseDay(r.text("AppointmentData", "请选择日期"));
        int timeType = r.id("EnumTimeType");
        if (!slotTimes.containsKey(timeType)) {
            throw new Refused("时间段无效");
        }
        List<Order> list = new ArrayList<>();
        int count = 0, waiting = 0;
        for (Order o : orders.values()) {
            if (o.doctorId == d.id && o.paid && o.day.equals(day) && o.timeType == timeType) {
                list.add(o);
                if (o.status != CANCELLED) count++;
                if (o.status == BOOKED) waiting++;
            }
        }
        // The one being seen first, then the waiting ones by number, then the rest.
        int[] rank = {1, 0, 3, 4, 2};
        list.sort(Comparator.comparingInt((Order o) -> rank[o.status]).thenComparingInt(o -> o.num));
        List<Map<String, Object>> body = new ArrayList<>();
        for (Order o : list) {
            User p = users.get(o.customerId);
            body.add(obj("OrderId", o.id, "HeadImage", p.headImage, "CustomerId", p.id,
                    "PatientName", o.patientName, "PatientAge", o.age, "IsDiagnosis", o.diagnosis != null,
                    "Gender", o.gender, "AppointmentNum", o.num, "PhoneNumber", p.phone,
                    "PayPrice", yuan(o.price), "ServiceStatus", o.status));
        }
        String[] t = slotTimes.get(timeType);
        return ok(obj("OrderListTitle", obj("AppointmentCount", count, "NoTreatmentCount", waiting,
                "BeginTime", t[0], "EndTime", t[1]), "OrderListBody", body));
    }

    private Object clinicSearch(Req r) {
        User d = doctor(r.id("DoctorId"));
        String name = r.str("PatientName");
        name = name == null ? "" : name.trim();
        List<Order> found = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.doctorId == d.id && o.paid && o.status == FINISHED && o.patientName.contains(name)) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparing((Order o) -> begin(o)).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Order o : found) {
            User p = users.get(o.customerId);
            String[] t = slotTimes.get(o.timeType);
            out.add(obj("OrderId", o.id, "HeadImage", p.headImage, "CustomerId", p.id,
                    "PatientName", o.patientName, "Gender", o.gender, "PatientAge", o.age,
                    "AppointmentNum", o.num, "AppointmentBeginTime", o.day.format(DAY) + " " + t[0],
                    "AppointmentEndTime", o.day.format(DAY) + " " + t[1], "PayPrice", yuan(o.price),
                    "AppointmentTime", slotText(o), "ServiceStatus", o.status, "IsDiagnosis", o.diagnosis != null));
        }
        return ok(out);
    }

    private Object handleStatus(Req r) {
        Order o = order(r.id("OrderId"));
        int status = r.id("ServiceStatus");
        if (!o.paid) {
            throw new Refused("订单未支付");
        }
        boolean allowed = (status == IN_DIAGNOSIS && (o.status == BOOKED || o.status == IN_DIAGNOSIS || o.status == FAILED))
                || (status == FAILED && (o.status == BOOKED || o.status == IN_DIAGNOSIS));
        if (!allowed) {
            throw new Refused("订单当前不能改为该状态");
        }
        if (o.status != status) {
            o.status = status;
            o.updated = now();
            User d = users.get(o.doctorId);
            tell(users.get(o.customerId), status == IN_DIAGNOSIS
                    ? d.name + "医生已开始为" + o.patientName + "问诊，请留意视频来电"
                    : o.patientName + "的问诊未能完成，请留意医生的再次来电", slotText(o));
        }
        return ok();
    }

    private Object prescribe(Req r) {
        Order o = order(r.id("OrderId"));
        Integer doctorId = r.intOrNull("DoctorId");
        if (doctorId != null && doctorId != o.doctorId) {
            throw new Refused("无权操作该订单");
        }
        if (!o.paid || o.status != IN_DIAGNOSIS) {
            throw new Refused("该订单当前不能开具处方");
        }
        String diagnosis = r.text("Diagnosis", "请填写诊断结果");
        List<Drug> drugs = new ArrayList<>();
        for (JsonObject item : r.objects("PrescriptionsItems")) {
            Drug g = new Drug();
            g.name = item.has("DrugName") && !item.get("DrugName").isJsonNull() ? item.get("DrugName").getAsString().trim() : "";
            if (g.name.isEmpty()) {
                throw new Refused("请输入药品名称");
            }
            try {
                g.unitId = item.get("UnitId").getAsInt();
                g.counts = item.get("Counts").getAsInt();
            } catch (RuntimeException e) {
                throw new Refused("药品数量或单位无效");
            }
            if (!units.containsKey(g.unitId)) {
                throw new Refused("药品单位无效");
            }
            if (g.counts <= 0) {
                throw new Refused("药品数量需要大于零");
            }
            g.unitName = units.get(g.unitId);
            g.created = now();
            drugs.add(g);
        }
        o.diagnosis = diagnosis;
        o.drugs = drugs;
        o.status = FINISHED;
        o.updated = now();
        User d = users.get(o.doctorId);
        tell(users.get(o.customerId), d.name + "医生已为" + o.patientName + "写好诊断结果"
                + (drugs.isEmpty() ? "" : "和处方"), slotText(o));
        return ok();
    }

    // descriptions and images

    private Map<String, Object> describe(Order o) {
        List<Map<String, Object>> tongue = new ArrayList<>();
        if (o.tongue != null) {
            tongue.add(photo(o.tongue));
        }
        List<Map<String, Object>> symptoms = new ArrayList<>();
        for (Photo p : o.symptomImages) {
            symptoms.add(photo(p));
        }
        return obj("OrderId", Integer.toString(o.id), "SymptomDescribe", o.symptoms,
                "TongueImageList", tongue, "SymptomImageList", symptoms);
    }

    private static Map<String, Object> photo(Photo p) {
        return obj("Id", p.id, "ImgPath", p.url, "OriginalImgPath", p.url);
    }

    private Object addDescribe(Req r) {
        Order o = order(r.id("OrderId"));
        if (!o.paid || o.status == FINISHED || o.status == CANCELLED) {
            throw new Refused("该订单不能再修改病情描述");
        }
        String text = r.text("SymptomDescribe", "问题描述不为空\n请详细描述后提交");
        Set<Integer> delete = new HashSet<>();
        String del = r.str("DelImgIdList");
        if (del != null) {
            for (String s : del.split(",")) {
                if (s.trim().matches("\\d+")) delete.add(Integer.parseInt(s.trim()));
            }
        }
        if (o.tongue != null && delete.contains(o.tongue.id)) {
            o.tongue = null;
        }
        o.symptomImages.removeIf(p -> delete.contains(p.id));
        Upload tongue = upload(r, "TongueImage");
        if (tongue != null) {
            o.tongue = newPhoto(tongue);
        }
        // New symptom images come as SymptomDescribe0, SymptomDescribe1, ... in the app's order.
        TreeMap<Integer, Upload> added = new TreeMap<>();
        for (Map.Entry<String, Upload> e : r.files.entrySet()) {
            String key = e.getKey().toLowerCase(Locale.ROOT);
            if (key.startsWith("symptomdescribe")) {
                String n = key.substring("symptomdescribe".length());
                added.put(n.matches("\\d+") ? Integer.parseInt(n) : Integer.MAX_VALUE - added.size(), e.getValue());
            }
        }
        for (Upload u : added.values()) {
            o.symptomImages.add(newPhoto(u));
        }
        o.symptoms = text;
        o.updated = now();
        return ok();
    }

    private Photo newPhoto(Upload u) {
        Photo p = new Photo();
        p.id = nextPhotoId++;
        p.url = store(u);
        return p;
    }

    private static Upload upload(Req r, String name) {
        for (Map.Entry<String, Upload> e : r.files.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        }
        return null;
    }

    /**
     * Keeps the bytes and gives the http address under this server that serves them.
     */
    private String store(Upload u) {
        String ext = "";
        int dot = u.fileName == null ? -1 : u.fileName.lastIndexOf('.');
        if (dot >= 0 && u.fileName.substring(dot).matches("\\.[A-Za-z0-9]{1,5}")) {
            ext = u.fileName.substring(dot).toLowerCase(Locale.ROOT);
        }
        String type = u.contentType;
        if (type == null || type.isEmpty() || type.equals("application/octet-stream")) {
            String guessed = java.net.URLConnection.guessContentTypeFromName("x" + ext);
            type = guessed == null ? "application/octet-stream" : guessed;
        }
        String name = (nextFileId++) + ext;
        files.put(name, new StoredFile(type, u.data));
        return address + "/Upload/" + name;
    }

    // messages

    private void tell(User u, String content, String notice) {
        Message m = new Message();
        m.type = u.type;
        m.foreignKeyId = u.id;
        m.content = content;
        m.notice = notice;
        m.created = now();
        messages.add(m);
    }

    private Object myMessages(Req r) {
        int type = r.id("MessageType");
        int foreignKeyId = r.intOr("ForeignKeyId", 0);
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            boolean mine = foreignKeyId == 0
                    ? m.foreignKeyId == 0 && (m.type == 0 || m.type == type)
                    : m.foreignKeyId == foreignKeyId && m.type == type;
            if (mine) {
                items.add(obj("CreateTime", m.created.format(STAMP), "Content", m.content,
                        "NoticeContent", m.notice));
            }
        }
        return ok(obj("MessageItems", items));
    }

    // version and help pages

    private Object version(Req r) {
        int deviceType = r.intOr("DeviceType", 2);
        if (deviceType != version.get("DeviceType").getAsInt()) {
            throw new Refused("暂无该设备的版本信息");
        }
        return ok(obj("Id", version.get("VersionCode").getAsInt(), "DevictType", deviceType,
                "VersionCode", version.get("VersionCode").getAsInt(),
                "VersionName", version.get("VersionName").getAsString(),
                "MessageContent", version.get("MessageContent").getAsString(),
                "UrlAddress", address + "/Help/Download",
                "IsMandatoryupgrade", version.get("IsMandatoryupgrade").getAsBoolean()));
    }

    /**
     * The help page (Index, About, Rules, Clause, Download) as HTML, or null when there is none.
     */
    String helpPage(String page) {
        String title;
        List<String> body = new ArrayList<>();
        if (page.equalsIgnoreCase("Download")) {
            title = "下载扁鹊馆";
            body.add("最新版本：V" + version.get("VersionName").getAsString());
            body.add(version.get("MessageContent").getAsString());
        } else {
            JsonObject p = null;
            for (Map.Entry<String, JsonElement> e : help.entrySet()) {
                if (e.getKey().equalsIgnoreCase(page)) p = e.getValue().getAsJsonObject();
            }
            if (p == null) return null;
            title = p.get("Title").getAsString();
            for (JsonElement e : p.getAsJsonArray("Body")) body.add(e.getAsString());
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(escape(title)).append("</title></head>\n<body>\n<h2>").append(escape(title)).append("</h2>\n");
        for (String p : body) {
            html.append("<p>").append(escape(p)).append("</p>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // helpers

    private static double yuan(long cents) {
        return cents / 100.0;
    }

    private static String money(long cents) {
        return String.format(Locale.ROOT, "%.2f", cents / 100.0);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte x : d) out.append(String.format("%02x", x));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(serverKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
