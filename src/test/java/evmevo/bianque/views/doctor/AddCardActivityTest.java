/*
 * Drives a verified doctor's bank-card form through each refusal in turn. The order of the toasts
 * fixes the order of the checks: bank, then ID number, then debit card number, then a refusal of
 * the ID number that arrives only after a wait. At the end the screen is still open and has
 * started nothing. The bank picker is tried once before the bank list loads and once after.
 */
package evmevo.bianque.views.doctor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class AddCardActivityTest extends ClinicTestBase {

    @Test
    public void eachMissingFieldAndARefusedIdNumberKeepTheScreenOpen() throws IOException {
        verifiedDoctor("13400000011", "李时珍");
        // Only create() runs here, so the picker can be tapped while the loading dialog is up and
        // before start and resume let the bank list arrive.
        ActivityController<AddCardActivity> c = Robolectric.buildActivity(AddCardActivity.class, new Intent()).create();
        AddCardActivity add = c.get();
        // The loading dialog is kept now because each picker dialog opened later becomes the
        // latest dialog.
        Dialog loading = getLatestDialog();
        // before the banks are in, the picker has nothing to choose
        add.findViewById(R.id.btn_bank).performClick();
        getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Confirming the picker before any bank has loaded leaves the button text empty rather
        // than choosing anything.
        assertEquals("", ((Button) add.findViewById(R.id.btn_bank)).getText().toString());
        c.start().resume().visible();
        waitUntil(() -> !loading.isShowing());
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择您的开户行", getTextOfLatestToast());
        add.findViewById(R.id.btn_bank).performClick();
        getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Once the list is in, confirming without moving the picker takes the first bank.
        assertEquals("中国工商银行", ((Button) add.findViewById(R.id.btn_bank)).getText().toString());
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入您的身份证号", getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_card_number)).setText("12345");
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入您的银行借记卡号", getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_bank_card_number)).setText("6222020000000001");
        add.findViewById(R.id.btn_submit).performClick();
        // The field checks above toast at once on the click, but this refusal arrives later, so it
        // is awaited rather than asserted.
        waitUntil(() -> "身份证号格式不正确".equals(getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // getNextStartedActivity returns null here, so the refused submit opened no screen.
        assertNull(shadowOf(add).getNextStartedActivity());
    }
}
