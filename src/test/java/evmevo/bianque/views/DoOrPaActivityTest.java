/*
 * Checks the choice screen a new phone lands on: choose verifies the phone, opens DoOrPaActivity
 * with it and taps a button. The patient and doctor buttons register the phone as identity type 2
 * or 3, store the server's user and open the matching next screen. A phone never verified by code
 * is refused with a toast and stays unregistered.
 */
package evmevo.bianque.views;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.doctor.BaseInfoActivity;
import evmevo.bianque.views.patient.PatientMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DoOrPaActivityTest extends ClinicTestBase {

    @Test
    public void thePatientButtonRegistersAPatient() {
        DoOrPaActivity activity = choose("13100000201", R.id.btn_patient);
        assertEquals(PatientMainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(2, UserTools.getUser(activity).getIdentityType());
        assertEquals("13100000201", UserTools.getUser(activity).getPhone());
        // intValue() is needed because userId returns an Integer, which is null for an unknown
        // phone, as the last test relies on.
        assertEquals(server.userId("13100000201").intValue(), UserTools.getUser(activity).getId());
    }

    @Test
    public void theDoctorButtonRegistersADoctorWhoFillsInTheBaseInfo() {
        DoOrPaActivity activity = choose("13100000202", R.id.btn_doctor);
        assertEquals(BaseInfoActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(3, UserTools.getUser(activity).getIdentityType());
    }

    @Test
    public void aPhoneNotVerifiedByItsCodeIsRefused() {
        DoOrPaActivity activity = launch(DoOrPaActivity.class, new Intent().putExtra("phone", "13100000203"));
        activity.findViewById(R.id.btn_patient).performClick();
        waitUntil(() -> "请先用验证码验证手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(server.userId("13100000203"));
    }
}
