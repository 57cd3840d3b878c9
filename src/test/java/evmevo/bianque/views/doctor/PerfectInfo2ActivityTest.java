/*
 * Checks step two of a doctor's profile, the title certificate photo. Submitting without a photo
 * toasts and starts nothing. A photo chosen through SelectPicActivity is uploaded on submit, step
 * three opens, this screen finishes, and the stored LicenceImage URL serves the same bytes as the
 * file. The second test covers a photo whose file is gone, which fails the upload, and a doctor
 * who never finished step one, whom the server refuses. choosePhoto answers the picker directly
 * and is also used by the step-three test.
 */
package evmevo.bianque.views.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.views.SelectPicActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PerfectInfo2ActivityTest extends ClinicTestBase {

    @Test
    public void licencePhotoIsRequiredThenUploadedAndStepThreeOpens() throws IOException {
        String phone = "13300000011";
        // Step 1 is what the login test shows leads to step two (PerfectInfo2Activity), so this
        // screen is the one such a doctor would reach.
        int id = doctorAtStep(phone, "医生11", 1);
        PerfectInfo2Activity step2 = launch(PerfectInfo2Activity.class, new Intent());

        step2.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择您的职称证明照", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step2).getNextStartedActivity());

        File licence = png("licence.png", 8, Color.RED);
        choosePhoto(step2, R.id.rl_title_img, licence.getPath());
        step2.findViewById(R.id.btn_submit).performClick();
        assertEquals(PerfectInfoActivity.class.getName(), nextStarted(step2).getComponent().getClassName());
        assertTrue(step2.isFinishing());
        // The doctor centre's Result.LicenceImage holds the URL the photo was uploaded to.
        String url = JsonParser.parseString(call("/api/Doctor/Center", "{\"doctorId\":" + id + "}"))
                .getAsJsonObject().getAsJsonObject("Result").get("LicenceImage").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            // The downloaded photo must equal the chosen file byte for byte.
            assertArrayEquals(Files.readAllBytes(licence.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void failedUploadAndRefusalKeepTheScreen() throws IOException {
        // This doctor has no step-one data, which is what the later refusal depends on.
        signIn("13300000012", 3);
        PerfectInfo2Activity step2 = launch(PerfectInfo2Activity.class, new Intent());

        String gone = png("gone.png", 8, Color.RED).getPath();
        choosePhoto(step2, R.id.rl_title_img, gone);
        // The file is deleted after it was chosen, so the screen holds a path that no longer
        // exists when it uploads.
        new File(gone).delete();
        step2.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "上传失败请稍候再试".equals(ShadowToast.getTextOfLatestToast()));

        // Step one was never filled in: the server refuses and says why.
        choosePhoto(step2, R.id.rl_title_img, png("licence.png", 8, Color.RED).getPath());
        step2.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "请先填写基本信息".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failure opened the next step.
        assertNull(shadowOf(step2).getNextStartedActivity());
    }

    /**
     * Taps the view that opens SelectPicActivity and answers it with this file.
     */
    static void choosePhoto(Activity screen, int viewId, String path) {
        screen.findViewById(viewId).performClick();
        // The tapped view must have started SelectPicActivity; the path then comes back under
        // "photo_path" as that activity's result.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", path));
    }
}
