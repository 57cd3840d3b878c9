/*
 * Shows one booked service order, loaded by the int OrderId extra, and lets the user cancel it
 * when the server allows. onCreate binds the views, shows a loading dialog and posts the detail
 * request; the reply either fills the views through putData or shows a message, and both callbacks
 * close the dialog. The cancel button asks for confirmation, then posts a cancel for the same id
 * and closes the screen with RESULT_OK on success. initVIew has to run before any reply arrives,
 * because putData writes to the fields it sets.
 */
package evmevo.bianque.views.patient;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.BaseBean;
import evmevo.bianque.model.ServiceInfoBean;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.myviews.MessageDialog;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.VolleyTool;

public class ServiceInfoActivity extends AppCompatActivity {
    private TextView tvDoctorName;
    private TextView tvDoTitle;
    private TextView tvCost;
    private TextView tvTime;
    private TextView tvAppointmentTime;
    private TextView tvPaName;
    private TextView tvSex;
    private TextView tvAge;
    private Button btnCancel;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_info);
        initVIew();
        dialog = new LoadingDialog(this);
        dialog.show();
        loadData();
    }

    private void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        // A missing extra sends 0. The detail request sends the map as a JSON string, while the
        // cancel request passes the map itself.
        params.put("OrderId", getIntent().getIntExtra("OrderId", 0));
        VolleyTool.post(Constants.URL_POST_SERVICE_INFO, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T result, int statusCode) {
                // Dismissed in both callbacks so the loading dialog never outlives the request.
                dialog.dismiss();
                ServiceInfoBean bean = (ServiceInfoBean) result;
                if (bean.getStatus() == 0) {
                    putData(bean.getResult());
                } else {
                    Toast.makeText(ServiceInfoActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int statusCode) {
                dialog.dismiss();
                Toast.makeText(ServiceInfoActivity.this, "获取订单详情失败，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }, 0, ServiceInfoBean.class);
    }

    private void putData(ServiceInfoBean.ServiceInfo data) {
        tvDoctorName.setText(data.getDoctorName());
        tvDoTitle.setText(data.getDoctorJob());
        // A price of 50 appears as "￥50元/次".
        tvCost.setText("￥" + data.getOrderPrice()+"元/次");
        tvTime.setText(data.getAppoimtmentDate());
        tvAppointmentTime.setText(data.getApplyTime());
        tvPaName.setText(data.getPatientName());
        // Prefixing "" turns the value into text whatever its type, so a number is not passed to
        // the setText overload that takes a resource id.
        tvSex.setText("" + data.getGender());
        tvAge.setText(data.getAge() + "周岁");
        // The cancel button stays in its layout state until a reply arrives, then shows only for
        // orders the server marks as cancelable.
        btnCancel.setVisibility(data.isEnableCancel() ? View.VISIBLE : View.GONE);
    }

    private void initVIew() {
        tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        tvDoTitle = (TextView) findViewById(R.id.tv_do_title);
        tvCost = (TextView) findViewById(R.id.tv_cost);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvAppointmentTime = (TextView) findViewById(R.id.tv_appointment_time);
        tvPaName = (TextView) findViewById(R.id.tv_pa_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvAge = (TextView) findViewById(R.id.tv_age);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local dialog hides the loading dialog field and is final so the OK handler
                // can close it.
                final MessageDialog dialog = new MessageDialog(ServiceInfoActivity.this, "您将要取消该订单", true);
                dialog.setOnokClickListener(new MessageDialog.ONOKClickListener() {
                    @Override
                    public void onOKClick() {
                        // The confirmation closes before the request starts; no loading dialog is
                        // shown while cancelling.
                        dialog.dismiss();
                        cancelServer();
                    }
                });
                dialog.show();
            }
        });
    }


    private void cancelServer() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("OrderId", getIntent().getIntExtra("OrderId", 0));
        VolleyTool.post(Constants.URL_POST_CANCEL_ORDER, params, new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T result, int statusCode) {
                BaseBean baseBean = (BaseBean) result;
                if (baseBean.getStatus() == 0) {
                    Toast.makeText(ServiceInfoActivity.this, "预约服务取消成功", Toast.LENGTH_SHORT).show();
                    // RESULT_OK tells the starting screen that the order was cancelled.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ServiceInfoActivity.this, baseBean.getMessage() + "", Toast.LENGTH_SHORT).show();
                }
            }

            // A network failure leaves the screen open and shows nothing.
            @Override
            public void onErrorResponse(VolleyError error, int statusCode) {

            }
        }, 0, BaseBean.class);
    }
}
