/*
 * Base class for the Robolectric tests. A static StubServer is started once, its address is
 * published as the bianque.address property, and the helpers drive the app's HTTP flows directly
 * against it. The login helpers build on each other: verifyPhone asks for a code and logs in with
 * the code the server recorded, and signIn registers the phone when that login answers status 5.
 * doctorAtStep and verifiedDoctor build on signIn to post the doctor's registration steps.
 * waitUntil and nextStarted keep running the main looper, because the app's results are handled
 * only when that looper runs.
 */
package evmevo.bianque;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import evmevo.bianque.model.OrderModel;
import evmevo.bianque.model.UserBean;
import evmevo.bianque.myviews.WheelView;
import evmevo.bianque.server.StubServer;
import evmevo.bianque.utils.HttpRequest;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.DoOrPaActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs every test against one in-process API stand-in, started before the app's Constants is
 * loaded, and pumps the main looper while the app's requests travel.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ClinicTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Static state outlives one test class, so later classes reuse the first server, and the
        // property keeps its first address.
        if (server == null) {
            server = StubServer.start();
            System.setProperty("bianque.address", server.address());
        }
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time. Each round idles the looper, checks the condition, then
        // sleeps 20 ms, so roughly 500 rounds fit before fail().
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle() runs every task already posted to the main looper, so callbacks queued from
            // other threads run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits for the next activity that this one starts.
     */
    protected static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda keep the intent it took, because
        // getNextStartedActivity removes it from the queue and a second call would miss it.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The controller is
        // dropped here, so tests that need pause or destroy build their own.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * Logs this phone in through the server (registering it first when unknown, as a patient (2)
     * or a doctor (3)) and stores the user as LoginHelper does.
     */
    protected static UserBean.User signIn(String phone, int identityType) {
        UserBean bean = new Gson().fromJson(verifyPhone(phone), UserBean.class);
        // Status 5 in the login reply is taken as an unknown phone. Only then is the registration
        // posted with the given identity type, and its reply replaces the login reply.
        if (bean.getStatus() == 5) {
            String register = "{\"PhoneNumber\":\"" + phone + "\",\"IdentityType\":" + identityType + "}";
            bean = new Gson().fromJson(call("/api/User/Register", register), UserBean.class);
        }
        // Whichever reply is kept, its user is saved as the app's current user, so screens
        // launched afterwards start signed in.
        UserTools.saveUser(RuntimeEnvironment.getApplication(), bean.getResult());
        return bean.getResult();
    }

    /**
     * Asks the server for this phone's code and logs in with it, as LoginActivity does; returns the reply.
     */
    protected static String verifyPhone(String phone) {
        // The reply to the code request is ignored. What matters is that the server records a
        // code, which lastCode reads back for the login body.
        call("/api/user/SendPhoneCode", "{\"PhoneNumber\":\"" + phone + "\"}");
        return call("/api/User/Login", "{\"PhoneNumber\":\"" + phone + "\",\"Code\":\"" + server.lastCode(phone) + "\"}");
    }

    /**
     * Opens DoOrPaActivity as LoginHelper does for a phone the server has just verified and doesn't
     * know, and taps this button.
     */
    protected static DoOrPaActivity choose(String phone, int button) {
        // Verification comes first; DoOrPaActivityTest shows that a phone never verified by code
        // is refused.
        verifyPhone(phone);
        DoOrPaActivity activity = launch(DoOrPaActivity.class, new Intent().putExtra("phone", phone));
        activity.findViewById(button).performClick();
        return activity;
    }

    /**
     * Posts a JSON body to the stand-in as the app does and returns the reply.
     */
    protected static String call(String path, String json) {
        try {
            // setDoOutput(true) makes this a POST. getInputStream throws IOException on an error
            // status, which is rethrown below as a RuntimeException.
            HttpURLConnection c = (HttpURLConnection) new URL(server.address() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Books this slot for a patient of 30 through the server and returns the parsed reply. */
    protected static OrderModel createOrder(int customerId, Object doctorId, String patientName, String day,
                                            String begin, String end) {
        // Map.of rejects nulls, so a null doctorId or patientName throws here. Begin and end are
        // each joined to the day with a space, e.g. day, then a space, then 08:30.
        String json = new Gson().toJson(Map.of("CustomerId", customerId, "DoctorId", doctorId, "PatientName",
                patientName, "Age", 30, "Gender", 1, "Day", day, "AppointmentBeginTime", day + " " + begin,
                "AppointmentEndTime", day + " " + end));
        return new Gson().fromJson(call("/api/Apply/CreateOrder", json), OrderModel.class);
    }

    /** The first Monday to Friday after today. */
    protected static LocalDate nextWeekday() {
        // The search starts from tomorrow, so today never qualifies. Day-of-week values run from
        // Monday 1 to Sunday 7, so 6 and 7 are skipped: a run on a Friday gives the Monday three
        // days later.
        LocalDate day = LocalDate.now().plusDays(1);
        while (day.getDayOfWeek().getValue() > 5) {
            day = day.plusDays(1);
        }
        return day;
    }

    /** A square one-colour PNG of this side in the app's files dir, as the pickers hand back. */
    protected static File png(String name, int side, int color) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // eraseColor fills every pixel with the one colour. Quality 100 has no effect on lossless
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens this button's wheel, drags it up by rows (slowly, or in a flick), taps OK and returns the button's text. */
    protected static String pick(TextView button, int rows, boolean flick) {
        button.performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        // Idling runs the queued work of showing the dialog before the wheel is looked up and
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        WheelView wheel = pick.findViewById(R.id.wheel);
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        // The drag treats each row as twice TEXT_SIZE tall, so 3 rows end 6 × TEXT_SIZE above the
        // centre.
        float to = y - rows * WheelView.TEXT_SIZE * 2;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A flick moves every 3 ms and lifts 3 ms after the last move, 33 ms in all. A slow drag
        // moves every 100 ms and holds 500 ms before lifting, 1500 ms in all.
        long step = flick ? 3 : 100;
        for (int i = 1; i <= 10; i++) {
            // There are ten equal moves from the centre to the target; move i sits i tenths of the
            // way, so the fifth is halfway.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * step, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 10, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step + (flick ? step : 500), MotionEvent.ACTION_UP, x, to, 0));
        pick.findViewById(R.id.btn_ok).performClick();
        return button.getText().toString();
    }

    /** Signs this doctor in (registering him when new) and posts his first steps: 1 StepOne, 2 StepTwo, 3 Complete. */
    protected static int doctorAtStep(String phone, String name, int step) throws IOException {
        int id = signIn(phone, 3).getId();
        Map<String, String> profile = Map.of("Id", "" + id, "Name", name, "Hospital", "市立医院",
                "DepartmentId", "1", "JobId", "3", "Attending", "感冒");
        File photo = png("doctor.png", 8, Color.GRAY);
        // subList(0, step) posts the first step paths in order: step 2 posts StepOne then StepTwo,
        // step 0 posts nothing, and a step above 3 throws IndexOutOfBoundsException.
        for (String path : Arrays.asList("StepOne", "StepTwo", "Complete").subList(0, step)) {
            HttpRequest.postMultipart(server.address() + "/api/Doctor/" + path, profile,
                    Map.of("DoctorLicence", photo, "head", photo), null);
        }
        return id;
    }

    /** A doctor registered in the three steps and verified by the operator, stored as the user. */
    protected static int verifiedDoctor(String phone, String name) throws IOException {
        // verifyDoctor runs after the steps. signIn runs again so that the stored user is the
        // server's copy after verification, not the one saved during doctorAtStep.
        doctorAtStep(phone, name, 3);
        server.verifyDoctor(phone);
        return signIn(phone, 3).getId();
    }
}
