/*
 * Checks step three of a doctor's profile and the login routing that depends on it. With the text
 * fields and pickers filled, submit first asks for a head photo. With head and title photos
 * chosen, submit shows a review dialog whose OK finishes the screen, and the doctor centre then
 * holds the fields and the head image bytes. Logging in keeps returning to this step until the
 * server verifies the doctor, and after that it opens the doctor main screen. The second test
 * shows that steps 0 and 1 lead to steps one and two. logIn drives the login screen with the code
 * the server recorded.
 */
package evmevo.bianque.views.doctor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.views.LoginActivity;

import static evmevo.bianque.views.doctor.PerfectInfo2ActivityTest.choosePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PerfectInfoActivityTest extends ClinicTestBase {

    @Test
    public void profileGoesForReviewAndLoginKeepsToTheStepsUntilVerified() throws IOException {
        String phone = "13300000021";
        int id = doctorAtStep(phone, "医生21", 2);
        // Only create() runs, so the pickers are tapped while the lists load; the loading dialog
        // is kept to tell it apart from the review dialog later.
        ActivityController<PerfectInfoActivity> c = Robolectric.buildActivity(PerfectInfoActivity.class, new Intent()).create();
        PerfectInfoActivity step3 = c.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Before the lists are in, the two pickers take no tap.
        step3.findViewById(R.id.btn_department).performClick();
        step3.findViewById(R.id.btn_title).performClick();
        assertSame(loading, ShadowDialog.getLatestDialog());
        c.start().resume().visible();
        waitUntil(() -> !loading.isShowing());

        ((EditText) step3.findViewById(R.id.et_name)).setText("孙医生");
        ((EditText) step3.findViewById(R.id.et_hospital)).setText("市中医院");
        // Department position 4 gives "中医科" and title position 0 gives "主任医师".
        assertEquals("中医科", pick(step3.findViewById(R.id.btn_department), 4, false));
        assertEquals("主任医师", pick(step3.findViewById(R.id.btn_title), 0, false));
        ((EditText) step3.findViewById(R.id.et_ability)).setText("脾胃病");
        step3.findViewById(R.id.btn_submit).performClick();
        // The head photo is required even when every text field and picker is filled.
        assertEquals("请上传您的头像", ShadowToast.getTextOfLatestToast());

        File head = png("head.png", 8, Color.RED);
        choosePhoto(step3, R.id.imb_push_head, head.getPath());
        // The title photo is blue and the head photo red, so the two files differ and the byte
        // comparison below can only pass for the head photo.
        choosePhoto(step3, R.id.rl_title_img, png("title.png", 8, Color.BLUE).getPath());
        step3.findViewById(R.id.btn_submit).performClick();
        // The review dialog comes after the upload, so the wait is for a showing dialog other than
        // the loading one.
        waitUntil(() -> ShadowDialog.getLatestDialog() != loading && ShadowDialog.getLatestDialog().isShowing());
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) review.findViewById(R.id.tv_msg)).getText().toString().contains("正在审核"));
        review.findViewById(R.id.btn_ok).performClick();
        // The screen finishes only when the dialog's OK is tapped.
        assertTrue(step3.isFinishing());
        JsonObject info = JsonParser.parseString(call("/api/Doctor/Center", "{\"doctorId\":" + id + "}"))
                .getAsJsonObject().getAsJsonObject("Result");
        assertEquals("孙医生 市中医院 中医科 主任医师 脾胃病", info.get("Name").getAsString() + " "
                + info.get("Hospital").getAsString() + " " + info.get("DeppartmentName").getAsString() + " "
                + info.get("JobName").getAsString() + " " + info.get("Attending").getAsString());
        try (InputStream in = new URL(info.get("HeadImage").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(head.toPath()), in.readAllBytes());
        }

        // Before verification, logging in leads back to step three.
        assertEquals(PerfectInfoActivity.class.getName(), logIn(phone).getComponent().getClassName());
        server.verifyDoctor(phone);
        assertEquals(DoctorMainActivity.class.getName(), logIn(phone).getComponent().getClassName());
    }

    @Test
    public void loginSendsAnUnfinishedDoctorToTheStepHeIsAt() throws IOException {
        String phone = "13300000022";
        doctorAtStep(phone, "医生22", 0);
        // Step 0 sends login to step one, and step 1 to step two.
        assertEquals(BaseInfoActivity.class.getName(), logIn(phone).getComponent().getClassName());
        doctorAtStep(phone, "医生22", 1);
        assertEquals(PerfectInfo2Activity.class.getName(), logIn(phone).getComponent().getClassName());
    }

    /**
     * Types the phone and the code it receives into the login screen and returns what it opens.
     */
    private static Intent logIn(String phone) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // A fresh login screen starts nothing on its own, so the intent returned at the end comes
        // from the login tap.
        assertNull(shadowOf(login).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_send_code).performClick();
        // The server records a code for the phone only after the send request, so the test waits
        // for it and types it in exactly as received.
        waitUntil(() -> server.lastCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(server.lastCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        return nextStarted(login);
    }
}
