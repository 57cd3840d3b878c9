/*
 * Checks where the launch screens send a user. With nobody stored, the splash screen goes to the
 * guide. The guide's start button opens login, and a second guide launch finishes at once and also
 * goes to login. A signed-in patient with a booked order is sent to the patient main screen, which
 * then opens the payment screen for that order. Each step launches an activity and reads the
 * intent it started next, so routing is checked without running the next screen unless it is
 * launched with that intent.
 */
package evmevo.bianque.views;

import android.content.Intent;

import org.junit.Test;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.model.OrderModel;
import evmevo.bianque.views.patient.AppointFirstActivityTest;
import evmevo.bianque.views.patient.PatientMainActivity;
import evmevo.bianque.views.patient.SecondActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends ClinicTestBase {

    @Test
    public void withNoUserTheLogoLeadsToTheGuide() {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        Intent next = nextStarted(splash);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theGuideLeadsToLoginAndIsShownOnce() {
        GuideActivity guide = launch(GuideActivity.class, new Intent());
        guide.findViewById(R.id.btn_start).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        guide = launch(GuideActivity.class, new Intent());
        // The guide is shown once: this second launch is already finishing when it is returned,
        // and its started intent still points to login.
        assertTrue(guide.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
    }

    @Test
    public void aPatientWithAnUnpaidOrderIsTakenToPayIt() {
        int me = signIn("13100000701", 2).getId();
        // Splash is launched twice, and the only difference between the two launches is the order
        // booked below, which is what moves the route from the guide to the patient main screen.
        assertEquals(GuideActivity.class.getName(),
                nextStarted(launch(SplashActivity.class, new Intent())).getComponent().getClassName());

        String orderId = AppointFirstActivityTest.book(me).getResult().getOrderId();
        Intent next = nextStarted(launch(SplashActivity.class, new Intent()));
        assertEquals(PatientMainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen gets the exact intent splash started, so any extras splash passed reach
        // it.
        PatientMainActivity main = launch(PatientMainActivity.class, next);
        Intent pay = nextStarted(main);
        assertEquals(SecondActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderId, ((OrderModel.Order) pay.getSerializableExtra("Order")).getOrderId());
        assertEquals("李秀英", pay.getStringExtra("Name"));
        // DoctorId is read with getExtras().get and String.valueOf, so the check passes whether
        // the extra was put as an int, a long or the String "2".
        assertEquals("2", String.valueOf(pay.getExtras().get("DoctorId")));
        // getIntExtra defaults to 0, so a missing "Clock" extra fails this check just as a value
        // of 800 or below does.
        assertTrue(pay.getIntExtra("Clock", 0) > 800);
    }
}
