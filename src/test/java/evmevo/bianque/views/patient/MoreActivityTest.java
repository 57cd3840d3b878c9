/*
 * Drives the settings screen reached from the Mine tab against the test server: the about entry,
 * the update check and logging out. Each test signs in a different phone number, so server-side
 * state left by one test does not reach another. The update test changes the version the server
 * publishes and puts the first version back in finally, because later tests share the same server.
 */
package evmevo.bianque.views.patient;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.myviews.MessageDialog;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.HtmlActivity;
import evmevo.bianque.views.LoginActivity;

import static evmevo.bianque.views.patient.fragment.MineFragmentTest.tapInMine;
import static evmevo.bianque.views.patient.fragment.ServiceFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MoreActivityTest extends ClinicTestBase {

    private static MoreActivity open(String phone) {
        // Signing in with role 2 comes before the launch, so the screen opens for a logged-in user
        // whose data logging out can then clear.
        signIn(phone, 2);
        return launch(MoreActivity.class, tapInMine(R.id.tv_setting));
    }

    @Test
    public void aboutOpensInTheWebPage() {
        MoreActivity more = open("13200000801");
        more.findViewById(R.id.tv_about).performClick();
        HtmlActivity about = launch(HtmlActivity.class, nextStarted(more));
        assertEquals("关于我们", text(about.findViewById(R.id.tv_text)));
        assertEquals(server.address() + "/Help/About", shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Taps the update check and returns the offer it shows, or null.
     */
    private static MessageDialog checkUpdate(MoreActivity more) {
        more.findViewById(R.id.ll_update).performClick();
        // The latest dialog right after the click is taken as the loading dialog. Once it closes
        // the server has answered, so a newer MessageDialog is the offer and anything else means
        // no offer.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        return ShadowDialog.getLatestDialog() instanceof MessageDialog ? (MessageDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void updateCheckComparesTheServersVersionWithTheApps() {
        MoreActivity more = open("13200000802");
        assertEquals("V1.0", text(more.findViewById(R.id.tv_version)));
        try {
            // With the server still on version 1 and the app showing V1.0, no offer appears and
            // only the already-current toast is shown.
            assertNull(checkUpdate(more));
            assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
            server.publishVersion(2, "1.1", "修复已知问题", false);
            MessageDialog offer = checkUpdate(more);
            assertEquals("发现新版本 V1.1\n修复已知问题", text(offer.findViewById(R.id.tv_msg)));
            assertEquals(View.VISIBLE, offer.findViewById(R.id.btn_cancel).getVisibility());
            // OK on the offer starts a VIEW Intent for the server's download page rather than
            // downloading inside the app.
            offer.findViewById(R.id.btn_ok).performClick();
            Intent download = nextStarted(more);
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(server.address() + "/Help/Download", download.getDataString());

            server.publishVersion(3, "2.0", "重要更新", true);
            // With the last argument true, the offer comes without its cancel button, so it cannot
            // be dismissed.
            assertEquals(View.GONE, checkUpdate(more).findViewById(R.id.btn_cancel).getVisibility());
        } finally {
            // Restored even when an assertion fails, so other tests find the server on version 1.
            server.publishVersion(1, "1.0", "扁鹊馆首个版本", false);
        }
    }

    @Test
    public void logOutClearsTheUserAndReturnsToLogin() {
        MoreActivity more = open("13200000803");
        more.findViewById(R.id.btn_logout).performClick();
        // Nothing happens until the confirm dialog is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent login = nextStarted(more);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so back cannot lead into the
        // signed-out screens.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(UserTools.getUser(more));
        assertTrue(more.isFinishing());
    }
}
