package evmevo.bianque.views.patient.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.model.AppointTimeListBean;
import evmevo.bianque.views.patient.MessageActivity;
import evmevo.bianque.views.patient.PatientMainActivity;

import static org.junit.Assert.*;

public class ServiceFragmentTest extends ClinicTestBase {

    /**
     * Signs the patient in and books doctor 3's first open slot through the API, paid.
     */
    public static int paidOrder(String phone) {
        int customer = signIn(phone, 2).getId();
        String reply = call("/api/Patient/GetDoctorAppointmenttime", "{\"DoctorId\":3}");
        for (AppointTimeListBean.AppointTimeBean day : new Gson().fromJson(reply, AppointTimeListBean.class).getResult()) {
            for (AppointTimeListBean.AppointTimeBean.AppointmenTimeEntity slot : day.getAppointmenTime()) {
                if (slot.getSurplus() > 0) {
                    String id = createOrder(customer, 3, "小明", day.getDateTime(), slot.getBeginTime(), slot.getEndTime())
                            .getResult().getOrderId();
                    server.markPaid(id);
                    return Integer.parseInt(id);
                }
            }
        }
        throw new AssertionError("doctor 3 has no open slot");
    }

    /**
     * The doctor starts the consultation, then writes the diagnosis and the drugs (a JSON array).
     */
    public static void finish(int orderId, String diagnosis, String drugs) {
        call("/api/order/HandleOrderServiceStatus", "{\"OrderId\":" + orderId + ",\"ServiceStatus\":1}");
        call("/api/order/prescribe", "{\"OrderId\":" + orderId + ",\"Diagnosis\":\"" + diagnosis
                + "\",\"PrescriptionsItems\":" + drugs + "}");
    }

    /**
     * Opens the patient's main screen on the service tab and waits for this many rows.
     */
    public static PatientMainActivity serviceTab(int rows) {
        PatientMainActivity main = launch(PatientMainActivity.class, new Intent());
        main.findViewById(R.id.rb_service).performClick();
        waitUntil(() -> list(main).getAdapter().getItemCount() == rows + 1 && (rows == 0 || row(main, rows - 1) != null));
        return main;
    }

    private static View tab(PatientMainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("service").getView();
    }

    private static RecyclerView list(PatientMainActivity main) {
        return find(tab(main));
    }

    public static RecyclerView find(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = find(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /**
     * The row at this position, or null while the list is not laid out.
     */
    public static View row(PatientMainActivity main, int position) {
        RecyclerView.ViewHolder holder = list(main).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Taps this view of the first row (the newest order) and returns the screen it starts.
     */
    public static Intent tapInRow(PatientMainActivity main, int viewId) {
        row(main, 0).findViewById(viewId).performClick();
        return nextStarted(main);
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void listShowsEachOrderWithItsStateAndButtons() {
        finish(paidOrder("13200000101"), "脾胃虚弱", "[]");
        paidOrder("13200000101");
        PatientMainActivity main = serviceTab(2);
        View booked = row(main, 0), finished = row(main, 1);
        assertEquals("张伟", text(booked.findViewById(R.id.tv_name)));
        assertEquals("预约中", text(booked.findViewById(R.id.tv_service_status)));
        assertEquals("病情描述", text(booked.findViewById(R.id.describe)));
        assertEquals(View.GONE, booked.findViewById(R.id.results).getVisibility());
        assertEquals("已完成", text(finished.findViewById(R.id.tv_service_status)));
        assertEquals("查看病情描述", text(finished.findViewById(R.id.describe)));
        assertEquals(View.VISIBLE, finished.findViewById(R.id.btn_yaoFang).getVisibility());
        assertEquals(View.VISIBLE, finished.findViewById(R.id.results).getVisibility());
    }

    @Test
    public void badgeShowsAtMost99AndTheMessageButtonClearsIt() {
        signIn("13200000102", 2);
        PatientMainActivity main = launch(PatientMainActivity.class, new Intent());
        main.getSharedPreferences("messageNumber", Context.MODE_PRIVATE).edit().putString("msg", "150").commit();
        main.findViewById(R.id.rb_service).performClick();
        waitUntil(() -> tab(main) != null);
        TextView badge = (TextView) tab(main).findViewById(R.id.tv_number);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99", text(badge));

        tab(main).findViewById(R.id.imb_right).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(MessageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("", main.getSharedPreferences("messageNumber", Context.MODE_PRIVATE).getString("msg", null));
    }
}
