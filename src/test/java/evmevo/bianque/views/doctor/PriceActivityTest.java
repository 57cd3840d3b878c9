/*
 * Drives the doctor's price screen against the test server: a verified doctor is created, the
 * screen loads the current price, an empty field is refused with a toast while the screen stays
 * open, and a valid new price closes the screen and is read back from the server's
 * charging-standard endpoint.
 */
package evmevo.bianque.views.doctor;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import java.io.IOException;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class PriceActivityTest extends ClinicTestBase {

    @Test
    public void theCurrentPriceShowsAnEmptyOneIsRefusedAndANewOneIsSaved() throws IOException {
        int doctorId = verifiedDoctor("13400000010", "钱乙");
        PriceActivity activity = launch(PriceActivity.class, new Intent());
        EditText price = (EditText) activity.findViewById(R.id.et_price);
        // The field is filled only when the server's reply arrives, so waiting for the loaded 100
        // first keeps that load from landing on top of the edits below.
        waitUntil(() -> price.getText().toString().equals("100"));
        price.setText("");
        // An empty field is refused before any request is made, so the screen must still be open
        // afterwards.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入要修改的价格", getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        price.setText("88.5");
        activity.findViewById(R.id.btn_submit).performClick();
        waitUntil(activity::isFinishing);
        // The price goes to the server as typed, so "88.5" comes back as the string field "Price",
        // not as a number.
        assertTrue(call("/api/Doctor/GetMyChargingStandard", "{\"doctorId\":" + doctorId + "}").contains("\"Price\":\"88.5\""));
    }
}
