/*
 * Checks the confirmation screen shown after payment. It shows the appointment number and a
 * sentence built from the name, day and time extras, and it cancels the order only after the
 * confirm dialog. paid books with doctor 2, marks the order paid on the server and launches with
 * the extras SecondActivity passes. cancelAgain asks the server to cancel once more and returns
 * its message, which tells whether the order was still open.
 */
package evmevo.bianque.views.patient;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.model.OrderModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ThirdActivityTest extends ClinicTestBase {

    /** A paid order with doctor 2, shown as SecondActivity passes it on once paid. */
    private static ThirdActivity paid(String phone) {
        OrderModel.Order order = AppointFirstActivityTest.book(signIn(phone, 2).getId()).getResult();
        server.markPaid(order.getOrderId());
        return launch(ThirdActivity.class, new Intent().putExtra("Order", order).putExtra("Name", "李秀英")
                .putExtra("Day", "2030-01-02").putExtra("Time", "上午08:30-11:30"));
    }

    private static String cancelAgain(String orderId) {
        return JsonParser.parseString(call("/api/Patient/OrderCancel", "{\"OrderId\":" + orderId + "}"))
                .getAsJsonObject().get("Message").getAsString();
    }

    @Test
    public void showsTheAppointmentAndCancelsItAfterTheConfirm() {
        ThirdActivity third = paid("13100000601");
        OrderModel.Order order = (OrderModel.Order) third.getIntent().getSerializableExtra("Order");
        // The number is the order's appointment number followed by 号.
        assertEquals(order.getAppointmentNum() + "号", ((TextView) third.findViewById(R.id.tv_number)).getText().toString());
        // Name, day and time are joined into the sentence with no spaces between them.
        assertEquals("您已经成功预约李秀英医生2030-01-02上午08:30-11:30的视频诊疗服务。",
                ((TextView) third.findViewById(R.id.tv_info)).getText().toString());

        third.findViewById(R.id.btn_cancel_appoint).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PatientMainActivity.class.getName(), nextStarted(third).getComponent().getClassName());
        // A second cancel that comes back with the already-cancelled message shows the first one
        // reached the server.
        assertEquals("订单已取消", cancelAgain(order.getOrderId()));

        // A refusal from the server is shown as it comes.
        third.findViewById(R.id.btn_cancel_appoint).performClick();
        // The screen is still there after the successful cancel, so the same button can be pressed
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDialogsCancelKeepsTheOrderAndDescribingOpensForIt() {
        ThirdActivity third = paid("13100000602");
        String orderId = ((OrderModel.Order) third.getIntent().getSerializableExtra("Order")).getOrderId();
        third.findViewById(R.id.btn_cancel_appoint).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Cancel in the dialog closes it without any request, so no toast appears.
        assertEquals(false, dialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        third.findViewById(R.id.btn_add_describe).performClick();
        Intent next = nextStarted(third);
        assertEquals(DescribeDiseaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("Id"));
        // Cancelling now succeeds, which shows the dialog's cancel left the order as it was.
        assertEquals("操作成功", cancelAgain(orderId));
    }
}
