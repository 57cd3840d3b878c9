/*
 * Covers the doctor's mine tab: the profile header, the refusal of the wallet before the profile
 * has loaded, replacing the licence photo through the profile and certification screens, and the
 * entries that open other screens. Images are recognised by bitmap width, such as the 16-pixel PNG
 * made for the licence. Results between screens are passed back by hand with receiveResult, each
 * against the intent that started the screen.
 */
package evmevo.bianque.views.doctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.model.UserBean;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.doctor.CertifiedActivity;
import evmevo.bianque.views.doctor.DoctorInfoActivity;
import evmevo.bianque.views.doctor.DoctorMainActivity;
import evmevo.bianque.views.doctor.MoreActivity;
import evmevo.bianque.views.doctor.PriceActivity;
import evmevo.bianque.views.patient.MessageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class MineFragmentTest extends ClinicTestBase {

    /**
     * False for a placeholder of another drawable type or a bitmap of another width, so a wait on
     * it ends only when the expected image is shown.
     */
    private static boolean shows(ImageView view, int side) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == side;
    }

    private static View mine(DoctorMainActivity main) {
        main.findViewById(R.id.rb_mine).performClick();
        View mine = main.getSupportFragmentManager().findFragmentByTag("mine").getView();
        TextView name = (TextView) mine.findViewById(R.id.tv_name);
        // Callers get a tab whose header has loaded, so they can read its fields at once.
        waitUntil(() -> name.getText().length() > 0);
        return mine;
    }

    @Test
    public void theHeaderIsStoredAndANewLicencePhotoIsUploadedFromTheProfile() throws IOException {
        int doctorId = verifiedDoctor("13400000005", "扁鹊");
        UserBean.User user = UserTools.getUser(RuntimeEnvironment.getApplication());
        // Clearing the stored doctor info makes the tab start with no profile, so nothing is known
        // until the server replies.
        user.setDoctorInfo(null);
        UserTools.saveUser(RuntimeEnvironment.getApplication(), user);
        // The controller stops before resume, so the wallet tap below comes before the profile has
        // loaded; resume follows once the refusal is checked.
        ActivityController<DoctorMainActivity> c = Robolectric.buildActivity(DoctorMainActivity.class, new Intent()).create().start();
        DoctorMainActivity main = c.get();
        // the wallet needs the balance that the first load brings
        main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.rl_wallet).performClick();
        assertEquals("个人信息尚未加载，请稍候再试", getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Resuming and showing the activity lets the profile load run.
        c.resume().visible();
        View mine = mine(main);
        assertEquals("扁鹊", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("主治医师", ((TextView) mine.findViewById(R.id.tv_title)).getText().toString());
        // The head image arrives later than the text, so it is waited for separately.
        waitUntil(() -> shows((ImageView) mine.findViewById(R.id.imv_head), 8));
        // The loaded profile is written back into the stored user, so the hospital is read from
        // there.
        assertEquals("市立医院", UserTools.getUser(RuntimeEnvironment.getApplication()).getDoctorInfo().getHospital());

        mine.findViewById(R.id.rl_info).performClick();
        Intent infoIntent = nextStarted(main);
        DoctorInfoActivity info = launch(DoctorInfoActivity.class, infoIntent);
        assertEquals("扁鹊", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        info.findViewById(R.id.rl_licence).performClick();
        Intent certIntent = nextStarted(info);
        // The old licence URL comes in the "url" extra and is kept to check that the server no
        // longer holds it.
        String oldLicence = certIntent.getStringExtra("url");
        CertifiedActivity cert = launch(CertifiedActivity.class, certIntent);
        cert.findViewById(R.id.title_right).performClick();
        // Submitting before a new photo is picked is refused.
        assertEquals("请选择您的职称证明照", getTextOfLatestToast());
        cert.findViewById(R.id.rl_title_img).performClick();
        Intent pick = nextStarted(cert);
        String licence = png("licence.png", 16, Color.BLACK).getPath();
        // The picker's reply is stood in for by a path to a 16-pixel black PNG in the "photo_path"
        // extra.
        shadowOf(cert).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", licence));
        assertTrue(shows((ImageView) cert.findViewById(R.id.imv_title), 16));
        cert.findViewById(R.id.title_right).performClick();
        waitUntil(cert::isFinishing);
        // After the upload the profile reply must no longer contain the old licence URL.
        assertFalse(call("/api/Doctor/Center", "{\"doctorId\":" + doctorId + "}").contains(oldLicence));

        // The certification result is fed back to the profile screen, which then sets RESULT_OK
        // itself and shows the new 16-pixel licence.
        shadowOf(info).receiveResult(certIntent, shadowOf(cert).getResultCode(), shadowOf(cert).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertTrue(shows((ImageView) info.findViewById(R.id.imv_licence), 16));
    }

    @Test
    public void eachEntryOpensItsScreen() throws IOException {
        verifiedDoctor("13400000006", "华佗");
        DoctorMainActivity main = launch(DoctorMainActivity.class, new Intent());
        View mine = mine(main);
        // Entries and expected screens are paired by index.
        int[] entries = {R.id.rl_price, R.id.rl_message, R.id.rl_setting};
        List<Class<? extends Activity>> screens = Arrays.asList(PriceActivity.class, MessageActivity.class, MoreActivity.class);
        for (int i = 0; i < entries.length; i++) {
            mine.findViewById(entries[i]).performClick();
            Intent next = nextStarted(main);
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            // Each screen is also launched with the intent the tab built.
            launch(screens.get(i), next);
        }
        mine.findViewById(R.id.rl_time).performClick();
        // This entry is not open yet: it only shows a toast and starts nothing.
        assertEquals("暂未开通该功能", getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
