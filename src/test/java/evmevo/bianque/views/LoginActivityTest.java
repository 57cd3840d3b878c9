/*
 * Tests LoginActivity against the StubServer, from asking for a code through to where a login
 * leads. typeCode prepares the screen by requesting a real code and typing the one the server
 * recorded, then cancels the screen's countdown timer. Known users are created through signIn and
 * then cleared from storage, so only the login under test can store a user again.
 */
package evmevo.bianque.views;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.patient.PatientMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ClinicTestBase {

    /** Types the phone, asks for a code and types the one the server sent. */
    private static LoginActivity typeCode(String phone) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_send_code).performClick();
        // The server records the code when the request arrives, so waiting on lastCode means the
        // send has reached it.
        waitUntil(() -> server.lastCode(phone) != null);
        // The timer field of LoginActivity is cancelled once the code has gone out, so the
        // countdown stops.
        login.timer.cancel();
        ((EditText) login.findViewById(R.id.et_code)).setText(server.lastCode(phone));
        return login;
    }

    @Test
    public void theCodeIsSentOnlyForElevenCharactersAndTheButtonCountsDown() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        Button send = login.findViewById(R.id.btn_send_code);
        ((EditText) login.findViewById(R.id.et_phone)).setText("1310000010");
        send.performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());

        ((EditText) login.findViewById(R.id.et_phone)).setText("13100000101");
        send.performClick();
        // The pattern matches any text from 50s to 59s.
        waitUntil(() -> "验证码已发送请查收".equals(ShadowToast.getTextOfLatestToast())
                && send.getText().toString().matches("5\\ds"));
        login.timer.cancel();
        assertFalse(send.isEnabled());
        assertTrue(server.lastCode("13100000101").matches("\\d{4}"));
        // The ten-digit number never got a code, so the length check comes before any request.
        assertNull(server.lastCode("1310000010"));
    }

    @Test
    public void theServersCodeLogsAKnownPatientIn() {
        signIn("13100000102", 2);
        // Storing null leaves no user, so only the login under test can store one.
        UserTools.saveUser(RuntimeEnvironment.getApplication(), null);
        LoginActivity login = typeCode("13100000102");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(PatientMainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("13100000102", UserTools.getUser(login).getPhone());
    }

    @Test
    public void aLoginAnsweredAfterTheScreenIsGoneIsDropped() throws InterruptedException {
        String phone = "13100000105";
        signIn(phone, 2);
        UserTools.saveUser(RuntimeEnvironment.getApplication(), null);
        // The code is requested directly, so the screen has no running countdown when it is
        // destroyed.
        call("/api/user/SendPhoneCode", "{\"PhoneNumber\":\"" + phone + "\"}");
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        LoginActivity login = c.get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_code)).setText(server.lastCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        // The screen is destroyed right after the click, while the login request is still out.
        c.pause().stop().destroy();
        long end = System.currentTimeMillis() + 10000;
        // The loop sleeps while the looper has nothing queued, so it ends once the reply's
        // callback is posted or after 10 s. idle() then runs that callback against the destroyed
        // screen.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserTools.getUser(login));
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        LoginActivity login = typeCode("13100000103");
        EditText code = login.findViewById(R.id.et_code);
        String right = code.getText().toString();
        // Three digits are rejected on the phone with the four-digit prompt, before any request is
        // made.
        code.setText("123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入您收到的四位验证码", ShadowToast.getTextOfLatestToast());
        // Picks a four-digit code sure to differ from the real one: 0000, or 1111 if the real one
        // is 0000.
        code.setText(right.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserTools.getUser(login));
    }

    /** A new phone logs in with the server's code and is asked to choose. */
    @Test
    public void aNewPhoneIsAskedToChoosePatientOrDoctor() {
        LoginActivity login = typeCode("13100000104");
        login.findViewById(R.id.btn_login).performClick();
        Intent next = nextStarted(login);
        assertEquals(DoOrPaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13100000104", next.getStringExtra("phone"));
    }

    @Test
    public void theAgreementBoxEnablesLoginAndItsLinkOpensTheAgreement() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        CheckBox box = login.findViewById(R.id.cb_agreement);
        // The box starts checked, so the first click unchecks it and disables login.
        box.performClick();
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        box.performClick();
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        login.findViewById(R.id.tv_agreement).performClick();
        Intent next = nextStarted(login);
        assertEquals(HtmlActivity.class.getName(), next.getComponent().getClassName());
        // The agreement link opens HtmlActivity with Constants.URL_AGRREEMENT as its url extra.
        assertEquals(Constants.URL_AGRREEMENT, next.getStringExtra("url"));
    }
}
