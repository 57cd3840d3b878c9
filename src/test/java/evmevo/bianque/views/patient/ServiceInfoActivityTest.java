/*
 * Tests the order detail screen for a paid order: what it shows, cancelling through its confirm
 * dialog, and the server refusing once the service has started. open waits for the doctor's name,
 * so the order has loaded before anything is asserted. cancel presses the button and accepts the
 * dialog.
 */
package evmevo.bianque.views.patient;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;

import static evmevo.bianque.views.patient.fragment.ServiceFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServiceInfoActivityTest extends ClinicTestBase {

    private static ServiceInfoActivity open(Intent detail) {
        ServiceInfoActivity info = launch(ServiceInfoActivity.class, detail);
        waitUntil(() -> "张伟".equals(text(info.findViewById(R.id.tv_doctor_name))));
        return info;
    }

    private static void cancel(ServiceInfoActivity info) {
        info.findViewById(R.id.btn_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void detailShowsTheOrderAndCancellingReloadsTheList() {
        paidOrder("13200000401");
        PatientMainActivity main = serviceTab(1);
        row(main, 0).performClick();
        Intent detail = nextStarted(main);
        ServiceInfoActivity info = open(detail);
        assertEquals("主治医师", text(info.findViewById(R.id.tv_do_title)));
        assertEquals("小明", text(info.findViewById(R.id.tv_pa_name)));
        assertEquals("男", text(info.findViewById(R.id.tv_sex)));
        assertEquals("30周岁", text(info.findViewById(R.id.tv_age)));

        cancel(info);
        waitUntil(info::isFinishing);
        assertEquals("预约服务取消成功", ShadowToast.getTextOfLatestToast());
        // Robolectric does not pass results between activities, so the detail screen's result is
        // handed to the main screen by hand; the list then reloads.
        shadowOf(main).receiveResult(detail, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // The row can be missing while the list reloads, hence the null check before its status is
        // read.
        waitUntil(() -> row(main, 0) != null && "已取消".equals(text(row(main, 0).findViewById(R.id.tv_service_status))));
    }

    @Test
    public void cancelIsOfferedOnlyWhileTheServerAllowsIt() {
        int order = paidOrder("13200000402");
        // An Intent carrying only OrderId is enough for the detail screen to load the order.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), ServiceInfoActivity.class).putExtra("OrderId", order);
        ServiceInfoActivity info = open(detail);
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_cancel).getVisibility());
        // Moving the service status to 1 behind the screen makes the server refuse the cancel. The
        // open screen still offers the button, while a fresh load hides it.
        call("/api/order/HandleOrderServiceStatus", "{\"OrderId\":" + order + ",\"ServiceStatus\":1}");
        cancel(info);
        waitUntil(() -> "问诊已开始或已结束，订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        assertEquals(View.GONE, open(detail).findViewById(R.id.btn_cancel).getVisibility());
    }
}
