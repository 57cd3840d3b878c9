/*
 * Covers booking an appointment. book makes an unpaid order directly on the server, pending reads
 * the patient's unpaid order back, and pickSlot taps the first free cell on screen. The tests
 * check that a filled form goes on to payment with the server's order details, that name, age and
 * slot are checked in that order before any request, that the server's refusal for an existing
 * unpaid order is shown, and that a recycled cell showing a full slot takes no tap.
 */
package evmevo.bianque.views.patient;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.model.OrderModel;
import evmevo.bianque.views.patient.fragment.AllDoctorFragment;
import evmevo.bianque.views.patient.fragment.HomeFragmentTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppointFirstActivityTest extends ClinicTestBase {

    /** Books the first free place with doctor 2 from tomorrow on, through the server; unpaid. */
    public static OrderModel book(int customerId) {
        String[][] slots = {{"08:30", "11:30"}, {"19:00", "21:00"}};
        // Days 1 to 6 ahead are tried, morning then evening each day, so at most 12 requests;
        // status 0 marks a booking made, any other status moves on to the next place, for example
        // tomorrow evening after a full tomorrow morning.
        for (int d = 1; d < 7; d++) {
            for (String[] t : slots) {
                String day = LocalDate.now().plusDays(d).toString();
                OrderModel m = createOrder(customerId, 2, "张三", day, t[0], t[1]);
                if (m.getStatus() == 0) {
                    return m;
                }
            }
        }
        throw new AssertionError("doctor 2 has no free place");
    }

    /** The patient's unpaid order as the server keeps it. */
    private static JsonObject pending(int customerId) {
        // Only the "Result" object is returned; the tests read OrderId, PatientName and
        // AppointmentDate from it.
        return JsonParser.parseString(call("/api/Apply/GetNeedPayOrder", "{\"CustomerId\":" + customerId + "}"))
                .getAsJsonObject().getAsJsonObject("Result");
    }

    /** Taps the first free slot from tomorrow on and returns the day row it is in. */
    private static View pickSlot(AppointFirstActivity activity) {
        RecyclerView days = activity.findViewById(R.id.rc_time);
        // A one-element array lets the lambda hand back the row it tapped.
        View[] picked = new View[1];
        // The whole scan is retried until a free cell appears, since the rows fill only once the
        // schedule has loaded.
        waitUntil(() -> {
            // Starting at child 1 skips the first row, so the pick is from tomorrow on.
            for (int i = 1; i < days.getChildCount() && picked[0] == null; i++) {
                for (int id : new int[]{R.id.tv_morning, R.id.tv_evening}) {
                    TextView cell = days.getChildAt(i).findViewById(id);
                    // Free cells start with "余", full ones show "已满"; the null checks make sure
                    // only one cell is ever tapped.
                    if (picked[0] == null && cell.getText().toString().startsWith("余")) {
                        cell.performClick();
                        picked[0] = days.getChildAt(i);
                    }
                }
            }
            return picked[0] != null;
        });
        return picked[0];
    }

    @Test
    public void aFilledFormBooksTheDoctorAndGoesOnToPay() {
        int me = signIn("13100000401", 2).getId();
        PatientMainActivity main = launch(PatientMainActivity.class, new Intent());
        // Taps the booking button on this doctor's row in the all-doctors page.
        HomeFragmentTest.row(HomeFragmentTest.page(main, AllDoctorFragment.class), "李秀英").findViewById(R.id.btn_w).performClick();
        AppointFirstActivity activity = launch(AppointFirstActivity.class, shadowOf(main).getNextStartedActivity());
        // The week label of the picked row is kept to check the date shown on the form.
        String week = ((TextView) pickSlot(activity).findViewById(R.id.tv_dayOrWeek)).getText().toString();
        TextView tvTime = activity.findViewById(R.id.tv_time);
        // The day rows hold a tv_date too; the form's is next to tv_time.
        String date = ((TextView) ((View) tvTime.getParent()).findViewById(R.id.tv_date)).getText().toString();
        String time = tvTime.getText().toString();
        // Which slot is still free is not known beforehand, so either time is accepted.
        assertTrue(time, time.equals("上午08:30-11:30") || time.equals("夜晚19:00-21:00"));

        ((EditText) activity.findViewById(R.id.et_name)).setText("王小明");
        ((EditText) activity.findViewById(R.id.et_age)).setText("8");
        activity.findViewById(R.id.btn_next).performClick();
        Intent next = nextStarted(activity);
        assertEquals(SecondActivity.class.getName(), next.getComponent().getClassName());
        JsonObject pending = pending(me);
        // The order passed on to SecondActivity must be the very one the server now holds as
        // unpaid.
        assertEquals(pending.get("OrderId").getAsString(), ((OrderModel.Order) next.getSerializableExtra("Order")).getOrderId());
        assertEquals("王小明", pending.get("PatientName").getAsString());
        assertEquals(pending.get("AppointmentDate").getAsString(), next.getStringExtra("Day"));
        // The form's date is the day string followed by the row's week label.
        assertEquals(next.getStringExtra("Day") + week, date);
        assertEquals(time, next.getStringExtra("Time"));
    }

    @Test
    public void nameAgeAndSlotAreCheckedInTurnThenTheServersRefusalShows() {
        int me = signIn("13100000402", 2).getId();
        // An unpaid order made first makes the server refuse the second booking below.
        String pendingOrder = book(me).getResult().getOrderId();
        AppointFirstActivity activity = launch(AppointFirstActivity.class, new Intent()
                .putExtra("DoctorId", "2").putExtra("Name", "李秀英").putExtra("Title", "副主任医师").putExtra("Price", "150"));
        // Each press finds the next missing field in turn: name, then age, then slot, and none of
        // them sends a request.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入患者名称", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_name)).setText("王小明");
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入患者年龄", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_age)).setText("8");
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());

        pickSlot(activity);
        activity.findViewById(R.id.btn_next).performClick();
        // The refusal comes back from the server, so it is waited for rather than read at once.
        waitUntil(() -> "您有一个待支付的订单，请先完成支付或取消".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The earlier unpaid order is still the pending one, so the refusal created nothing.
        assertEquals(pendingOrder, pending(me).get("OrderId").getAsString());
    }

    @Test
    public void aFullSlotTakesNoTapInACellThatShowedAFreeOneBefore() {
        // Day 6 ahead, the last day book tries, is the one filled up here.
        String last = LocalDate.now().plusDays(6).toString();
        // New patients keep booking the evening slot on that day until a booking returns a
        // non-zero status, so the slot is full; c also makes each phone number different.
        for (int c = 0; createOrder(signIn("1310000042" + c, 2).getId(), 2, "张三", last, "19:00", "21:00")
                .getStatus() == 0; c++) {
        }
        AppointFirstActivity activity = launch(AppointFirstActivity.class, new Intent().putExtra("DoctorId", "2"));
        RecyclerView days = activity.findViewById(R.id.rc_time);
        waitUntil(() -> days.getChildCount() > 0);
        // Cells scrolled off are reused at once for the days coming in, as on a longer list.
        days.setItemViewCacheSize(0);
        // A large scroll reaches the end of the list, where the last day's row is shown.
        days.scrollBy(10000, 0);
        TextView full = days.getChildAt(days.getChildCount() - 1).findViewById(R.id.tv_evening);
        assertEquals("已满", full.getText().toString());
        full.performClick();
        // tv_time staying empty shows that the tap on the full cell picked nothing.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
    }
}
