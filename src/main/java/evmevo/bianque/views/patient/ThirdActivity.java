/*
 * Shows the confirmation for a booked video consultation. It is built from the serialized order
 * and the doctor name, day and time strings in the launching intent. The patient can add a symptom
 * description, which opens DescribeDiseaseActivity with the order id, or cancel: a confirm dialog
 * leads to cancelServer, which posts the order id and on success leaves through onBackPressed. The
 * order field is set once in onCreate and read by both click paths.
 */
package evmevo.bianque.views.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.BaseBean;
import evmevo.bianque.model.OrderModel;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.myviews.MessageDialog;
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;

public class ThirdActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout activityAppointFirst;
    private ImageView imvP;
    private ImageView doHead;
    private ImageView paHead;
    private TextView tvInfo;
    private TextView tvNumber;
    private OrderModel.Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third);
        activityAppointFirst = (LinearLayout) findViewById(R.id.activity_appoint_first);
        imvP = (ImageView) findViewById(R.id.imv_p);
        doHead = (ImageView) findViewById(R.id.do_head);
        paHead = (ImageView) findViewById(R.id.pa_head);
        tvInfo = (TextView) findViewById(R.id.tv_info);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        findViewById(R.id.btn_cancel_appoint).setOnClickListener(this);
        findViewById(R.id.btn_add_describe).setOnClickListener(this);
        // The launcher must put an OrderModel.Order under "Order", because the rest of onCreate
        // and both buttons dereference it.
        order = (OrderModel.Order) getIntent().getSerializableExtra("Order");
        ImageLoadUtil.loadCircleImage(paHead, order.getCustomerHeaderImage(), 0);
        ImageLoadUtil.loadCircleImage(doHead, order.getDoctorHeadImage(), 0);
        // Prefixing an empty string makes a String, so the CharSequence overload of setText is
        // used for the number; for example, appointment number 7 shows as 7号.
        tvNumber.setText("" + order.getAppointmentNum() + "号");
        // Name, Day and Time are read as separate string extras and joined with no separators into
        // one sentence.
        tvInfo.setText("您已经成功预约" + getIntent().getStringExtra("Name") + "医生" + getIntent().getStringExtra("Day") + getIntent().getStringExtra("Time") + "的视频诊疗服务。");
    }

    /**
     * Back opens PatientMainActivity instead of calling super, and this activity is not finished
     * here. A successful cancel also leaves through this method, then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, PatientMainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_appoint:
                // Cancelling needs confirmation: the request is sent only from the dialog's OK
                // callback.
                MessageDialog dialog = new MessageDialog(this, "取消订单", true);
                dialog.setOnokClickListener(new MessageDialog.ONOKClickListener() {
                    @Override
                    public void onOKClick() {
                        cancelServer();
                    }
                });
                dialog.show();
                break;
            case R.id.btn_add_describe:
                Intent intent = new Intent(this, DescribeDiseaseActivity.class);
                // The id is turned into a string before it is put under "Id", so the receiver must
                // read it with getStringExtra.
                intent.putExtra("Id", "" + order.getOrderId());
                startActivity(intent);
                break;
        }
    }

    private void cancelServer() {
        // The loader stays up until either the response or the error callback dismisses it.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("OrderId", order.getOrderId());
        VolleyTool.post(Constants.URL_POST_CANCEL_ORDER, params, new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                dialog.dismiss();
                BaseBean baseBean = (BaseBean) t;
                // Status 0 is the success case; any other status shows the server's message and
                // keeps this screen open.
                if (baseBean.getStatus() == 0) {
                    Toast.makeText(ThirdActivity.this, "订单取消成功", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                    finish();
                } else {
                    // Appending an empty string turns a null message into text instead of passing
                    // null to the toast.
                    Toast.makeText(ThirdActivity.this, baseBean.getMessage() + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                // A network failure only closes the loader and shows no message, so the order
                // stays shown as booked.
                dialog.dismiss();
            }
        }, 0, BaseBean.class);

    }

}
