/*
 * Checks step one of a doctor's profile. The form is opened from the doctor button on the role
 * screen. Each Next tap before the form is complete toasts the first missing field and starts
 * nothing, and the fields are required in a fixed order: name, hospital, department, title,
 * ability. The finished form opens step two, and the doctor centre endpoint shows the saved
 * values. A second test flicks the department wheel to its end.
 */
package evmevo.bianque.views.doctor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseInfoActivityTest extends ClinicTestBase {

    @Test
    public void newDoctorFillsStepOneInOrderAndGoesOnToStepTwo() {
        String phone = "13300000001";
        // The form is built from the intent the role screen started, and only created, so the
        // pickers are tried while the lists are still loading.
        ActivityController<BaseInfoActivity> c = Robolectric.buildActivity(BaseInfoActivity.class, nextStarted(choose(phone, R.id.btn_doctor))).create();
        BaseInfoActivity step1 = c.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Before the lists are in, the two pickers take no tap.
        step1.findViewById(R.id.btn_department).performClick();
        step1.findViewById(R.id.btn_title).performClick();
        // Getting the loading dialog back as the latest dialog proves neither tap opened a picker.
        assertSame(loading, ShadowDialog.getLatestDialog());
        c.start().resume().visible();
        waitUntil(() -> !loading.isShowing());

        nextRefuses(step1, "请输入姓名");
        ((EditText) step1.findViewById(R.id.et_name)).setText("赵医生");
        nextRefuses(step1, "医院名称不可为空");
        ((EditText) step1.findViewById(R.id.et_hospital)).setText("县人民医院");
        nextRefuses(step1, "请选择科室");
        // Picking position 2 ("儿科") is stored as DepartmentId 3, and title position 1 as JobId 2:
        // in this data each id is the list position plus one.
        assertEquals("儿科", pick(step1.findViewById(R.id.btn_department), 2, false));
        nextRefuses(step1, "请选择职称");
        assertEquals("副主任医师", pick(step1.findViewById(R.id.btn_title), 1, false));
        nextRefuses(step1, "请输入您的擅长及诊所介绍");
        ((EditText) step1.findViewById(R.id.et_ability)).setText("小儿常见病");

        step1.findViewById(R.id.btn_next).performClick();
        assertEquals(PerfectInfo2Activity.class.getName(), nextStarted(step1).getComponent().getClassName());
        String info = call("/api/Doctor/Center", "{\"doctorId\":" + server.userId(phone) + "}");
        assertTrue(info.contains("\"Name\":\"赵医生\"") && info.contains("\"DepartmentId\":3")
                && info.contains("\"JobId\":2") && info.contains("\"Attending\":\"小儿常见病\""));
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so every call here sees
     * only what this one tap started.
     */
    private static void nextRefuses(BaseInfoActivity step1, String toast) {
        step1.findViewById(R.id.btn_next).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void aFlickRunsTheWheelOnToTheLastDepartment() {
        signIn("13300000002", 3);
        BaseInfoActivity step1 = launch(BaseInfoActivity.class, new Intent());
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        // A flick, unlike the plain picks above, carries the wheel past index 3, and it comes to
        // rest on "心理科".
        assertEquals("心理科", pick(step1.findViewById(R.id.btn_department), 3, true));
    }
}
