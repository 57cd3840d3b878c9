/*
 * Checks the doctor's appointment tab. Orders on a picked date are split over a pager of three
 * slot pages, and each page's list is a header row (slot time and two counts) followed by one row
 * per order. The test books orders through the server and changes some of their statuses. It then
 * rebuilds the doctor main screen from saved state, picks the date and walks the pages through
 * both the radio buttons and the pager. The static helpers find a page's fragment by the tag
 * FragmentPagerAdapter gives it and read text out of laid-out list rows.
 */
package evmevo.bianque.views.doctor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.views.CallActivity;
import evmevo.bianque.views.doctor.fragment.AppointmentFragment;
import evmevo.bianque.views.patient.ViewDescribeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppointmentFragmentTest extends ClinicTestBase {

    @Test
    public void aPickedDateFillsTheThreeSlotTabsWithItsPaidOrders() throws IOException {
        int patient = signIn("13300010031", 2).getId();
        int doctor = verifiedDoctor("13300000031", "医生31");
        // The next Monday, Wednesday or Friday: the default slots have a morning and an afternoon then.
        LocalDate day = LocalDate.now().plusDays(1);
        // Starting from tomorrow means today is never chosen, and at most two steps are needed: a
        // Saturday, for example, moves on through Sunday to Monday.
        while (day.getDayOfWeek() != DayOfWeek.MONDAY && day.getDayOfWeek() != DayOfWeek.WEDNESDAY
                && day.getDayOfWeek() != DayOfWeek.FRIDAY) {
            day = day.plusDays(1);
        }
        // Two paid morning orders make up the morning list; the first id is checked later against
        // the describe screen's "Id" extra.
        int first = book(patient, doctor, day, "08:30", "11:30", true);
        book(patient, doctor, day, "08:30", "11:30", true);
        int failed = book(patient, doctor, day, "14:00", "17:00", true);
        // The afternoon order set to ServiceStatus 4 is the row later shown as "问诊失败", whose video
        // button still opens a call.
        call("/api/order/HandleOrderServiceStatus", "{\"OrderId\":" + failed + ",\"ServiceStatus\":4}");
        int cancelled = book(patient, doctor, day, "14:00", "17:00", true);
        call("/api/Patient/OrderCancel", "{\"OrderId\":" + cancelled + "}");
        // This unpaid morning order does not appear: the morning list below expects only the
        // header and the two paid rows.
        book(patient, doctor, day, "08:30", "11:30", false);

        // A rotation during a call first: the screen is made again, the slot tabs come back from the
        // fragment manager, and the call's result arrives before the pager holds them.
        Bundle saved = new Bundle();
        // This first instance runs fully and is then torn down, purely to fill saved with the
        // state a rotation would leave.
        Robolectric.buildActivity(DoctorMainActivity.class, new Intent()).setup().saveInstanceState(saved).pause().stop().destroy();
        ActivityController<DoctorMainActivity> controller = Robolectric.buildActivity(DoctorMainActivity.class, new Intent())
                .create(saved).start().restoreInstanceState(saved).postCreate(saved);
        DoctorMainActivity main = controller.get();
        // Request code 10 with RESULT_OK and null data is delivered after postCreate but before
        // resume.
        main.onActivityResult(10, Activity.RESULT_OK, null);
        controller.resume().visible();
        AppointmentFragment appointments = (AppointmentFragment) main.getSupportFragmentManager().findFragmentByTag("appointment");
        View screen = appointments.getView();
        TextView date = screen.findViewById(R.id.tv_time);
        // heading(today) is expected before any pick, so the tab opens on the current date.
        assertEquals(heading(LocalDate.now()), date.getText().toString());
        // The empty view on page 0 marks the end of today's load before refresh() starts another.
        waitUntil(() -> page(main, 0).findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        appointments.refresh();

        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so a March date is passed as 2.
        picker.getDatePicker().updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog's confirm posted, so the heading and
        // lists update before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(heading(day), date.getText().toString());
        // A count of 3 is the header plus the two paid morning orders.
        RecyclerView morning = rows(main, 0, 3);
        assertEquals("08:30-11:30 2 2", head(morning));
        assertEquals("开始问诊", text(morning, 1, R.id.tv_status));
        assertFalse(morning.getChildAt(2).findViewById(R.id.btn_video).isEnabled());
        morning.getChildAt(1).findViewById(R.id.view_describe).performClick();
        Intent describe = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewDescribeActivity.class.getName(), describe.getComponent().getClassName());
        // The describe screen receives the order id as a String, so the int is turned into text
        // for the comparison.
        assertEquals("" + first, describe.getStringExtra("Id"));

        ViewPager pager = screen.findViewById(R.id.vp_msg);
        screen.findViewById(R.id.rb_2).performClick();
        // Tapping the second radio button moves the pager to index 1, and setCurrentItem(2) below
        // checks that the link also works the other way.
        assertEquals(1, pager.getCurrentItem());
        RecyclerView afternoon = rows(main, 1, 3);
        assertEquals("14:00-17:00 1 0", head(afternoon));
        assertEquals("问诊失败", text(afternoon, 1, R.id.tv_status));
        assertEquals("已取消", text(afternoon, 2, R.id.tv_status));
        afternoon.getChildAt(1).findViewById(R.id.btn_video).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(failed, call.getIntExtra("callId", 0));

        pager.setCurrentItem(2);
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_3)).isChecked());
        // Nothing was booked for the third slot, so its page settles on the empty view.
        waitUntil(() -> page(main, 2).findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
    }

    /**
     * Books a slot for the patient through the server, paid or not, and returns the order id.
     */
    private static int book(int patient, int doctor, LocalDate day, String begin, String end, boolean paid) {
        // The server returns the order id as text; parseInt turns it into the int the test
        // compares with intent extras.
        String id = createOrder(patient, doctor, "吴小明", day.toString(), begin, end).getResult().getOrderId();
        if (paid) {
            server.markPaid(id);
        }
        return Integer.parseInt(id);
    }

    /**
     * For a Monday, 3 March the heading is "星期一\n3-03": the month is not padded and the day is
     * padded to two digits.
     */
    private static String heading(LocalDate day) {
        return day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA)
                + "\n" + day.getMonthValue() + "-" + String.format("%02d", day.getDayOfMonth());
    }

    private static View page(DoctorMainActivity main, int position) {
        Fragment appointments = main.getSupportFragmentManager().findFragmentByTag("appointment");
        // FragmentPagerAdapter tags its pages "android:switcher:" followed by the pager id, a
        // colon and the position. The fragments are looked up in the appointment fragment's child
        // manager because that fragment owns the pager.
        return appointments.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_msg + ":" + position).getView();
    }

    /**
     * Waits until this tab's list shows the given number of rows (header included).
     */
    private static RecyclerView rows(DoctorMainActivity main, int position, int count) {
        // The list is looked up once, so the page's fragment and view must already exist when this
        // is called.
        RecyclerView list = page(main, position).findViewById(R.id.list);
        // Both the adapter count and the laid-out children are awaited, because text() reads
        // getChildAt, and laid-out views can lag behind the adapter.
        waitUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private static String head(RecyclerView list) {
        // Joins the header's time and two counts with spaces, for example "08:30-11:30 2 2".
        return text(list, 0, R.id.tv_time) + " " + text(list, 0, R.id.tv_appointment_number) + " "
                + text(list, 0, R.id.tv_not_treatment);
    }

    private static String text(RecyclerView list, int row, int id) {
        // The row index counts laid-out children, so it matches the adapter position only while
        // every row fits on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
