/*
 * Checks that the customer-service entry of the Mine tab opens a WebView loading the test server's
 * help index, read from Robolectric's record of the last loaded URL.
 */
package evmevo.bianque.views.patient;

import android.webkit.WebView;

import org.junit.Test;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;

import static evmevo.bianque.views.patient.fragment.MineFragmentTest.tapInMine;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServiceCenterActivityTest extends ClinicTestBase {

    @Test
    public void showsTheHelpPage() {
        signIn("13200000811", 2);
        ServiceCenterActivity a = launch(ServiceCenterActivity.class, tapInMine(R.id.tv_kefu));
        assertEquals(server.address() + "/Help/Index", shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
