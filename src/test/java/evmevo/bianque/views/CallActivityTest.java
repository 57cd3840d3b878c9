/*
 * Each test builds CallActivity on ILVCallManager and ILiveSDK and checks the call's state, the
 * ringtone player and the camera together. A MediaPlayer create listener collects the players, so
 * players.get(0) is the first ringtone a test created. The first test reaches the call screen
 * through the doctor's appointment list, and the next two start it directly through outgoingCall.
 * The last test has the far end call a patient just registered through DoOrPaActivity.
 */
package evmevo.bianque.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.ilivesdk.ILiveSDK;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.MyApplication;
import evmevo.bianque.R;
import evmevo.bianque.views.doctor.DoctorMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video calls on the call SDK's stand-in: the doctor's list places the call, the call screen rings,
 * hangs up, stops ringing once answered, ends a silent call, switches the camera and the torch, and a new patient gets a call.
 */
public class CallActivityTest extends ClinicTestBase {
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void registerRingtone() {
        // Registers media info for the ringtone URI, 3000 ms long with no preparation delay, so
        // ShadowMediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://evmevo.bianque/2131099649")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Each test instance has a fresh list, so players holds only the players created during
        // that test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void videoButtonOfFirstRowPostsStateOneAndCallsThePatientRinging() throws Exception {
        String patient = "13600010001";
        signIn(patient, 2);
        int doctorId = verifiedDoctor("13600000001", "扁医生");
        // initCall runs after the doctor is signed in, the same order outgoingCall keeps.
        MyApplication.getInstance().initCall();
        // the next weekday's morning, when a new doctor sees patients
        LocalDate day = nextWeekday();
        // Month and day are not zero-padded, so month 3 and day 5 give year-3-5; the order list
        // query below uses the same string.
        String d = day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
        int orderId = Integer.parseInt(createOrder(server.userId(patient), doctorId, "张三", d, "08:30", "11:30")
                .getResult().getOrderId());
        server.markPaid(orderId);

        DoctorMainActivity main = launch(DoctorMainActivity.class, new Intent());
        View list = main.getSupportFragmentManager().findFragmentByTag("appointment").getView();
        // The list fills asynchronously, so the date is changed only after the first load has
        // stopped refreshing.
        waitUntil(() -> !((SwipeRefreshLayout) list.findViewById(R.id.sr)).isRefreshing());
        list.findViewById(R.id.tv_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.findViewById(R.id.btn_video) != null);
        list.findViewById(R.id.btn_video).performClick();
        // The video button starts the call screen for a result with request code 10.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        String listQuery = "{\"DoctorId\":" + doctorId + ",\"AppointmentData\":\"" + d + "\",\"EnumTimeType\":1}";
        // Polls the server's order list for that day until the order shows ServiceStatus 1, the
        // state the video button posts.
        waitUntil(() -> call("/api/order/GetOrderList", listQuery).contains("\"ServiceStatus\":1"));

        // Timer threads alive before the call screen opens are recorded, so the final check flags
        // only threads the screen started.
        List<Thread> timers = timerThreads();
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, started.intent).setup();
        CallActivity activity = screen.get();
        assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        ILVCallManager.CallInfo placed = ILVCallManager.getInstance().getCall(orderId);
        assertTrue(placed.isOutgoing());
        assertEquals(patient, placed.getPeerId());
        assertEquals(ILVCallManager.STATE_CALLING, placed.getState());
        assertEquals("扁医生", placed.getOption().getCustomParam());
        // Exactly one player means only the ringtone was created, and it loops while the call is
        // placed.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());
        // The camera is kept so that its release can be checked after the screen is destroyed.
        Camera camera = (Camera) ILiveSDK.getInstance().getAvVideoCtrl().getCamera();

        activity.findViewById(R.id.btn_hang_up).performClick();
        assertEquals(ILVCallManager.STATE_ENDED, placed.getState());
        // Hang-up sets RESULT_OK for the list that started the screen for a result.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Driving the controller to destroy runs onDestroy; afterwards the ringtone player must be
        // in END and the camera released, and the release is polled rather than asserted at once.
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        waitUntil(() -> shadowOf(camera).isReleased());
        // no timer thread of the call screen outlives it
        waitUntil(() -> timers.containsAll(timerThreads()));
    }

    private static List<Thread> timerThreads() {
        // getAllStackTraces covers every live thread. java.util.Timer names its threads Timer-N by
        // default, and the filter keeps those.
        List<Thread> threads = new ArrayList<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(t -> !t.getName().startsWith("Timer-"));
        return threads;
    }

    @Test
    public void torchAndCameraSwitchTakeEffectBothWays() {
        CallActivity activity = launch(CallActivity.class, outgoingCall("13600000002", 7001));
        Camera front = (Camera) ILiveSDK.getInstance().getAvVideoCtrl().getCamera();
        activity.findViewById(R.id.btn_flash).performClick();
        // Each tap flips the torch, on after the first and off after the second, read back from
        // the camera's parameters.
        waitUntil(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(front.getParameters().getFlashMode()));
        activity.findViewById(R.id.btn_flash).performClick();
        waitUntil(() -> Camera.Parameters.FLASH_MODE_OFF.equals(front.getParameters().getFlashMode()));

        activity.findViewById(R.id.btn_switch_camera).performClick();
        // The first switch goes to the back camera, so the call started on the front one.
        waitUntil(() -> ShadowCamera.getLastOpenedCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK);
        Camera back = (Camera) ILiveSDK.getInstance().getAvVideoCtrl().getCamera();
        assertNotSame(front, back);
        assertTrue(shadowOf(front).isReleased());
        // the completed switch flipped the helper's flag, so the next tap asks for the front one
        activity.findViewById(R.id.btn_switch_camera).performClick();
        waitUntil(() -> ShadowCamera.getLastOpenedCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @Test
    public void farEndCameraStopsTheRingAndCameraAndMicOffEndTheCallAboutThirtySecondsLater() throws InterruptedException {
        int callId = 7002;
        CallActivity activity = launch(CallActivity.class, outgoingCall("13600000003", callId));
        ILVCallManager manager = ILVCallManager.getInstance();
        assertTrue(players.get(0).isPlaying());
        // The far end turning its camera on counts as answered: the ringtone player is stopped and
        // ended.
        manager.farEndCamera(callId, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // After the mic goes on, then camera and mic go off, the call must survive 20 s and end
        // within 26 s plus waitUntil's 10 s.
        manager.farEndMic(callId, true);
        manager.farEndCamera(callId, false);
        manager.farEndMic(callId, false);
        // The sleeps are real, so this test takes at least 26 s.
        Thread.sleep(20000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(ILVCallManager.STATE_CONNECTED, manager.getCall(callId).getState());
        Thread.sleep(6000);
        waitUntil(activity::isFinishing);
        assertEquals(ILVCallManager.STATE_ENDED, manager.getCall(callId).getState());
    }

    @Test
    public void newPatientGetsTheDoctorsCallAnsweredWithoutRinging() {
        String patient = "13600010004";
        // Registers the phone as a patient through DoOrPaActivity and waits until it moves on, so
        // the stored user is a new patient.
        nextStarted(choose(patient, R.id.btn_patient));

        String head = server.address() + "/Upload/head.png";
        // The call's tips and custom param reach the incoming intent: the head URL as imgUrl and
        // the param as the name shown on screen.
        int callId = ILVCallManager.getInstance().farEndCall("13600000004",
                new ILVCallOption("13600000004").callTips(head).customParam("李医生").setCallType(2));
        // The call screen is started from the application, not from an activity, so the
        // application's queue is read.
        Intent incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), incoming.getComponent().getClassName());
        // The default is true, so the assertion also fails when the extra is missing.
        assertFalse(incoming.getBooleanExtra("isCall", true));
        assertEquals(callId, incoming.getIntExtra("callId", 0));
        assertEquals(head, incoming.getStringExtra("imgUrl"));
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, incoming).setup();
        CallActivity activity = screen.get();
        assertEquals("李医生", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // An incoming call is already connected when the screen opens, and no ringtone is made, as
        // the empty players list confirms at the end.
        assertEquals(ILVCallManager.STATE_CONNECTED, ILVCallManager.getInstance().getCall(callId).getState());
        // turning the phone keeps the screen, and the call with it
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(landscape);
        // Robolectric recreates an activity on a configuration change unless it declares that
        // change handled, so the same instance shows that it does.
        assertSame(activity, screen.get());
        assertEquals(ILVCallManager.STATE_CONNECTED, ILVCallManager.getInstance().getCall(callId).getState());
        assertTrue(players.isEmpty());
    }

    /** A signed-in doctor's call screen for an outgoing call, as the appointment list starts it. */
    private static Intent outgoingCall(String doctor, int callId) {
        // The doctor is signed in before initCall, as in the first test.
        signIn(doctor, 3);
        MyApplication.getInstance().initCall();
        // isCall true marks an outgoing call; name and phone are the patient's.
        return new Intent(RuntimeEnvironment.getApplication(), CallActivity.class).putExtra("isCall", true)
                .putExtra("name", "王五").putExtra("phone", "13600010009").putExtra("callId", callId);
    }
}
