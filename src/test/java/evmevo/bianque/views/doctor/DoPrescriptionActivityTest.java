/*
 * Follows a prescription from the doctor's appointment list. A paid order is put in progress, and
 * its row's results button opens the prescription screen. A drug with a unit is added, a diagnosis
 * entered and the prescription submitted; the screen returns RESULT_OK, and the server lists that
 * drug for the order. Once that result reaches the main screen, the row shows the order as
 * finished and its results screen shows the diagnosis. The second test walks the refusals in
 * order. paidOrder books through the patient while keeping the doctor signed in, and row polls the
 * list until the wanted status shows.
 */
package evmevo.bianque.views.doctor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.model.UserBean;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.patient.ResultsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class DoPrescriptionActivityTest extends ClinicTestBase {

    /**
     * A paid order of the patient with the doctor on the next weekday morning; the stored user stays.
     */
    public static int paidOrder(String patientPhone, int doctorId, String patientName) {
        // Signing in as the patient replaces the stored user, so the current user is saved before
        // and written back after, leaving the same account stored for the screens launched
        // afterwards.
        UserBean.User kept = UserTools.getUser(RuntimeEnvironment.getApplication());
        int customerId = signIn(patientPhone, 2).getId();
        UserTools.saveUser(RuntimeEnvironment.getApplication(), kept);
        String orderId = createOrder(customerId, doctorId, patientName, nextWeekday().toString(), "08:30", "11:30")
                .getResult().getOrderId();
        server.markPaid(orderId);
        return Integer.parseInt(orderId);
    }

    /**
     * The first order row of the morning list once it shows this status.
     */
    private static View row(DoctorMainActivity main, String status) {
        // A one-element array lets the lambda hand the found view out, since locals captured by a
        // lambda must be effectively final.
        View[] row = new View[1];
        waitUntil(() -> {
            RecyclerView list = null;
            // The page whose "EnumTimeType" argument is 1 supplies the list. If several match, the
            // last one wins; if none does, list stays null.
            for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("appointment").getChildFragmentManager().getFragments()) {
                list = f.getArguments().getInt("EnumTimeType") == 1 ? (RecyclerView) f.getView().findViewById(R.id.list) : list;
            }
            // Adapter position 1 is the first order because position 0 is the header. A null
            // holder means the row is not laid out yet, so the wait simply tries again.
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(1);
            row[0] = h == null ? null : h.itemView;
            return row[0] != null && ((TextView) row[0].findViewById(R.id.tv_status)).getText().toString().equals(status);
        });
        return row[0];
    }

    @Test
    public void prescriptionWrittenFromTheAppointmentRowIsPostedAndShownAsResults() throws IOException {
        int doctorId = verifiedDoctor("13400000001", "孙思远");
        int orderId = paidOrder("13400010001", doctorId, "张小明");
        // ServiceStatus 1 puts the order in progress, which the row shows as "正在问诊".
        call("/api/order/HandleOrderServiceStatus", "{\"OrderId\":" + orderId + ",\"ServiceStatus\":1}");
        DoctorMainActivity main = launch(DoctorMainActivity.class, new Intent());
        // The list opens on today, so the date is moved to the weekday the order was booked on.
        main.findViewById(R.id.tv_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) getLatestDialog();
        LocalDate day = nextWeekday();
        // The dialog's month is zero-based, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(main, "正在问诊").findViewById(R.id.btn_results).performClick();
        Intent started = nextStarted(main);

        DoPrescriptionActivity activity = launch(DoPrescriptionActivity.class, started);
        assertEquals("问诊用户：张小明", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        activity.findViewById(R.id.btn_add).performClick();
        Dialog add = getLatestDialog();
        // The dialog's private "units" list is read by reflection, and the test waits until it is
        // filled so the unit pick below has entries.
        waitUntil(() -> !ReflectionHelpers.<List<?>>getField(add, "units").isEmpty());
        ((EditText) add.findViewById(R.id.et_name)).setText("阿莫西林");
        ((EditText) add.findViewById(R.id.et_number)).setText("2");
        // Unit position 2 is "袋", which the server stores as UnitId 3.
        pick(add.findViewById(R.id.btn_unit), 2, false);
        add.findViewById(R.id.btn_ok).performClick();
        // The drug row shows the count followed by the unit name: "2" and "袋" give "2袋".
        assertEquals("2袋", ((TextView) activity.findViewById(R.id.tv_drug_count)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_result)).setText("风寒感冒");
        activity.findViewById(R.id.btn_submit).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(call("/api/Patient/MyOrdersPrescriptions", "{\"OrderId\":" + orderId + "}")
                .contains("\"DrugName\":\"阿莫西林\",\"UnitId\":3,\"UnitName\":\"袋\",\"Counts\":2"));

        // Feeding RESULT_OK back to the main screen for the started intent is what brings the row
        // to "问诊结束", and row() waits for that.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        row(main, "问诊结束").findViewById(R.id.btn_results).performClick();
        ResultsActivity results = launch(ResultsActivity.class, nextStarted(main));
        TextView text = (TextView) results.findViewById(R.id.tv_results);
        // The diagnosis text arrives later than the screen's launch, so it is awaited.
        waitUntil(() -> text.getText().toString().equals("风寒感冒"));
    }

    @Test
    public void emptyFieldsZeroCountNoDiagnosisAndAnOrderNotInProgressAreRefused() throws IOException {
        int doctorId = verifiedDoctor("13400000002", "周济民");
        int orderId = paidOrder("13400010002", doctorId, "李小红");
        // The screen is opened directly with the "OrderId" and "name" extras, skipping the list;
        // the order stays paid but is never put in progress.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoPrescriptionActivity.class)
                .putExtra("OrderId", orderId).putExtra("name", "李小红");
        DoPrescriptionActivity activity = launch(DoPrescriptionActivity.class, intent);
        activity.findViewById(R.id.btn_add).performClick();
        Dialog add = getLatestDialog();
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入药品名称", getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("板蓝根");
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入药品数量", getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_number)).setText("0");
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择药品单位", getTextOfLatestToast());
        // The dialog stays open through each refusal, so the same fields are refilled.
        assertTrue(add.isShowing());
        waitUntil(() -> !ReflectionHelpers.<List<?>>getField(add, "units").isEmpty());
        add.findViewById(R.id.btn_unit).performClick();
        getLatestDialog().findViewById(R.id.btn_ok).performClick();
        add.findViewById(R.id.btn_ok).performClick();
        assertEquals("药品数量需为正整数", getTextOfLatestToast());
        // No refusal added a drug row.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ll_drugs)).getChildCount());

        // The diagnosis is checked before anything is sent.
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写诊断结果", getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_result)).setText("咽炎");
        activity.findViewById(R.id.btn_submit).performClick();
        // With a diagnosis but no drugs, submit is not refused by the screen. The refusal that
        // comes, after a wait, is about the order's state, and the screen stays open.
        waitUntil(() -> "该订单当前不能开具处方".equals(getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
