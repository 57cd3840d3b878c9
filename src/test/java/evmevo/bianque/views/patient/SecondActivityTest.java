/*
 * Each test books a real unpaid order with doctor 4 on the test server, then opens the payment
 * screen with the extras the booking screen would pass. The screen is driven through an
 * ActivityController, so pause, stop, restart and resume can be replayed. book and open fill the
 * fields screen, orderId, day and time. The assertions read them, and so does the @After hook,
 * which stops the screen's timer and cancels the order. answer must follow pay while the screen is
 * resumed, because it pauses and stops the screen before it delivers the reply.
 */
package evmevo.bianque.views.patient;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimerTask;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.OrderModel;
import evmevo.bianque.views.SplashActivity;
import evmevo.bianque.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payment screen: the WeChat pay request, WeChat's answers, giving up, and the countdown.
 * WeChat is not on the device: the test installs its package as the SDK checks it, reads the
 * request the SDK hands to it, and delivers its answer to WXPayEntryActivity as WeChat would.
 */
public class SecondActivityTest extends ClinicTestBase {
    /**
     * The package name the SDK looks for and that the pay Intent must target.
     */
    private static final String WX = "com.tencent.mm";
    /**
     * Robolectric's application, whose shadow records installed packages and sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SecondActivity> screen;
    /**
     * Kept as a string, because it goes into JSON bodies as it is and is compared with
     * Order.getOrderId.
     */
    private String orderId;
    private String day;
    private String time;

    /**
     * WeChat as the SDK looks for it: its package signed with WeChat's certificate (which the SDK
     * holds) and naming its pay entry in the metadata.
     */
    @Before
    public void installWeChat() throws Exception {
        // The SDK keeps WeChat's certificate in a private static field. Reading it by reflection
        // gives the fake package a signature that passes the SDK's check.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = WX;
        wx.signatures = new Signature[]{new Signature((String) cert.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = WX;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WX + ".PayEntry");
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    @After
    public void cancelOrder() {
        if (screen != null) {
            // A java.util.Timer thread keeps running until it is cancelled, so cancelling here
            // stops the countdown from running on into later tests.
            screen.get().timer.cancel();
        }
        if (orderId != null) {
            // frees doctor 4's place for other tests
            call("/api/Patient/OrderCancel", "{\"OrderId\":" + orderId + "}");
        }
    }

    @Test
    public void payShowsTheOrderAndSendsWeChatTheServersSignedRequest() {
        SecondActivity a = open("13500000001");
        assertEquals("陈静", text(a, R.id.tv_name));
        assertEquals(day, text(a, R.id.tv_date));
        assertEquals(time, text(a, R.id.tv_time));
        // The Price extra 120.00 is shown with the ￥ sign, and the pay button repeats the amount.
        assertEquals("￥120.00", text(a, R.id.tv_price));
        assertEquals("确认支付 ￥120.00", text(a, R.id.btn_next));
        // The clock starts from the Clock extra of 900 seconds, which is 15:00; matching 14:5x
        // shows it has started counting down and is still within its first ten seconds.
        waitUntil(() -> text(a, R.id.tv_clock).matches("14:5\\d"));

        // The request carries what the server signed: a prepay id of the given form, a 32-hex
        // nonce, an uppercase 32-hex signature, and a timestamp in seconds within a minute of now.
        PayReq req = pay(a);
        assertEquals(Constants.APP_ID_WX, req.appId);
        assertEquals("YOUR_WECHAT_PARTNER_ID", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.prepayId, req.prepayId.matches("wx\\d{14}[0-9a-f]{16}"));
        assertTrue(req.nonceStr, req.nonceStr.matches("[0-9a-f]{32}"));
        assertTrue(req.sign, req.sign.matches("[0-9A-F]{32}"));
        assertTrue(Math.abs(Long.parseLong(req.timeStamp) - System.currentTimeMillis() / 1000) < 60);
        // Paying also makes the SDK register the app with WeChat by broadcast, and registers
        // recognises that broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(SecondActivityTest::registers));
    }

    @Test
    public void weChatsAnswerDecidesWhereThePatientGoes() {
        SecondActivity a = open("13500000002");
        pay(a);
        // errCode -2 only shows a toast and leaves the screen ready to pay again.
        answer(-2);
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());

        pay(a);
        // errCode -1 shows the failure dialog, which must be closed before the next attempt.
        answer(-1);
        assertEquals("订单支付失败", message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        // completed, but the payment service has not confirmed it
        pay(a);
        // errCode 0 first shows a pending dialog. After OK the screen asks the server, which still
        // has the order unpaid, so the failure dialog follows and no screen is started.
        answer(0);
        assertEquals("支付中...", message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "订单支付失败".equals(message()));
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        pay(a);
        // Marking the order paid before the answer makes the same check succeed, so OK starts
        // ThirdActivity with this order.
        server.markPaid(orderId);
        answer(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent next = nextStarted(a);
        assertEquals(ThirdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, ((OrderModel.Order) next.getSerializableExtra("Order")).getOrderId());
    }

    @Test
    public void backAsksToGiveUpAndCancelsTheOrder() {
        SecondActivity a = open("13500000003");
        // Back does not leave at once; it asks through a dialog, and OK cancels the order on the
        // server before the screen finishes with RESULT_OK.
        a.onBackPressed();
        assertEquals("是否放弃支付", message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(a::isFinishing);
        assertEquals("预约服务取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // the countdown ends with the screen
        screen.pause().stop().destroy();
        // Timer.schedule throws IllegalStateException once a timer has been cancelled, so this
        // shows that destroying the screen cancelled its timer.
        assertThrows(IllegalStateException.class, () -> a.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
        String id = server.userId("13500000003").toString();
        // A null Result means the patient has no unpaid order left.
        assertTrue(call("/api/Apply/GetNeedPayOrder", "{\"CustomerId\":" + id + "}").contains("\"Result\":null"));
    }

    @Test
    public void countdownRunningOutOffersToBookTheSameDoctorAgain() {
        // The instant is taken before booking, so before+897 is at most 897 s after the order was
        // made. That leaves at least 3 of the 900 seconds when the splash screen asks.
        Instant before = Instant.now();
        book("13500000004");
        // the splash screen finds the unpaid order with three seconds left to pay
        server.setClock(Clock.fixed(before.plusSeconds(897), ZoneId.systemDefault()));
        Intent main;
        try {
            main = nextStarted(launch(SplashActivity.class, new Intent()));
        } finally {
            // Restored in finally, so later calls from any test see the real clock.
            server.setClock(Clock.systemDefaultZone());
        }
        // The main screen passes the unpaid order on to the payment screen, and that started
        // Intent is what builds the screen.
        Intent pay = nextStarted(launch(PatientMainActivity.class, main));
        // Assigned to screen so that @After cancels its timer; book has already set orderId, so
        // the order is cancelled too.
        screen = Robolectric.buildActivity(SecondActivity.class, pay).setup();
        // the patient leaves the screen and comes back before the time runs out
        screen.pause().resume();
        // With about three seconds left, the countdown runs out during the wait even after the
        // pause and resume.
        waitUntil(() -> "支付超时，订单已取消".equals(message()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent again = nextStarted(screen.get());
        assertEquals(AppointFirstActivity.class.getName(), again.getComponent().getClassName());
        // Rebooking goes to the booking screen with the same doctor id that came in the payment
        // Intent.
        assertEquals("4", again.getStringExtra("DoctorId"));
    }

    @Test
    public void weChatsRefreshBroadcastRegistersTheApp() {
        // A refresh broadcast alone, with no payment, is enough to make the app send the register
        // broadcast.
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        waitUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(SecondActivityTest::registers));
    }

    /**
     * Books doctor 4's first free place from tomorrow on for this patient.
     */
    private OrderModel.Order book(String phone) {
        int id = signIn(phone, 2).getId();
        String[][] slots = {{"08:30", "11:30", "上午"}, {"14:00", "17:00", "下午"}};
        OrderModel booked = null;
        // Slots from k=2 to 13: even k is the morning slot, odd k the afternoon, and k/2 counts
        // days from today. So k=2 is tomorrow morning, k=3 tomorrow afternoon, and k=13 the
        // afternoon six days ahead. The loop stops at the first order with status 0.
        for (int k = 2; k < 14 && (booked == null || booked.getStatus() != 0); k++) {
            String[] s = slots[k % 2];
            day = LocalDate.now().plusDays(k / 2).toString();
            // Builds the label the screen is expected to show: the period name, then for example
            // 08:30-11:30.
            time = s[2] + s[0] + "-" + s[1];
            booked = createOrder(id, "4", "张三", day, s[0], s[1]);
        }
        // Fails with the server's own message if none of the twelve slots could be booked.
        assertEquals(booked.getMessage(), 0, booked.getStatus());
        orderId = booked.getResult().getOrderId();
        return booked.getResult();
    }

    /**
     * Opens the payment screen as AppointFirstActivity does after booking.
     */
    private SecondActivity open(String phone) {
        OrderModel.Order order = book(phone);
        // Clock 900 is the number of seconds allowed for payment, and DoctorId 4 matches the
        // booked doctor so that rebooking after a timeout can reuse it.
        Intent in = new Intent(app, SecondActivity.class).putExtra("Name", "陈静").putExtra("Title", "主治医师")
                .putExtra("Day", day).putExtra("Time", time).putExtra("Price", "120.00")
                .putExtra("Order", order).putExtra("Clock", 900).putExtra("DoctorId", "4");
        screen = Robolectric.buildActivity(SecondActivity.class, in).setup();
        return screen.get();
    }

    /**
     * Taps Pay and returns the request that the SDK handed to WeChat.
     */
    private static PayReq pay(SecondActivity a) {
        a.findViewById(R.id.btn_next).performClick();
        Intent sent = nextStarted(a);
        // The started Intent must go to the WeChat package; its extras are the PayReq's bundle,
        // which fromBundle reads back.
        assertEquals(WX, sent.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(sent.getExtras());
        return req;
    }

    /**
     * WeChat answers: the payment screen goes behind WeChat, WXPayEntryActivity gets the answer
     * as the SDK delivers it, then the payment screen is in front again.
     */
    private void answer(int errCode) {
        screen.pause().stop();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        Intent reply = new Intent(app, WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT).putExtra("_mmessage_appPackage", WX)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, WX));
        // The entry activity must hand the answer on and finish straight away.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, reply).setup().get().isFinishing());
        screen.restart().resume();
    }

    private static boolean registers(Intent i) {
        // Both the action and the app id in the content must match, so a registration for another
        // id does not count.
        return "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction())
                && ("weixin://registerapp?appid=" + Constants.APP_ID_WX).equals(i.getStringExtra("_mmessage_content"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when there is no dialog, no tv_msg view, or the dialog is closed, so the old
     * text of a closed dialog never satisfies a wait.
     */
    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView msg = d == null ? null : d.findViewById(R.id.tv_msg);
        return msg == null || !d.isShowing() ? null : msg.getText().toString();
    }
}
