/*
 * Shows and updates the doctor's consultation price. onCreate fetches the current price for the
 * logged-in doctor with a GET and fills the input when the reply's status is 0. Submit posts the
 * edited value and closes the screen only when the server confirms the change. Both requests go
 * through VolleyTool, with the expected bean class passed as the last argument and the response
 * cast to that class in onResponse.
 */
package evmevo.bianque.views.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.BooleanBean;
import evmevo.bianque.model.DoctorPrice;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;

/**
 * 诊金
 */
public class PriceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Looks the field up on every call rather than caching it; this works because setContentView
     * in onCreate runs before any call.
     */
    private EditText getEtPrice() {
        return ((EditText) findViewById(R.id.et_price));
    }

    private LinearLayout activityPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price);

        activityPrice = ((LinearLayout) findViewById(R.id.activity_price));
        findViewById(R.id.btn_submit).setOnClickListener(this);



        // The doctor id goes in the query string with request code 0. A failed fetch leaves the
        // field empty and shows no message.
        VolleyTool.get(Constants.URL_GET_PRICE+
        "?doctorId=" + UserTools.getUser(this).getId(), null, new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                DoctorPrice d = (DoctorPrice) t;
                if (d.getStatus()==0){
                    getEtPrice().setText(d.getResult().getPrice());
                }else{
                    Toast.makeText(PriceActivity.this, d.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {

            }
        }, 0, DoctorPrice.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:


                HashMap<String, Object> params = new HashMap<>();
                // The id goes into an Object map here, so it is put without string conversion;
                // Price is the raw text of the field.
                params.put("DoctorId",UserTools.getUser(this).getId());
                String price = getEtPrice().getText().toString();
                if (TextUtils.isEmpty(price)) {
                    Toast.makeText(this, "请输入要修改的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
                params.put("Price",price);

                // A new dialog is created for each submit and captured by both callbacks, which
                // dismiss it on success and on error.
                final LoadingDialog dialog = new LoadingDialog(this);
                dialog.show();
                VolleyTool.post(Constants.URL_POST_CHANGE_PRICE, params, new VolleyTool.HTTPListener() {
                    @Override
                    public <T> void onResponse(T t, int requestCode) {
                        dialog.dismiss();
                        BooleanBean b = (BooleanBean) t;
                        if (b.getStatus()==0){
                            // Success needs both status 0 and a true result. A status-0 reply with
                            // a false result falls through, shows the server's message and keeps
                            // the screen open.
                            if (b.getResult()){
                                Toast.makeText(PriceActivity.this, "资讯价格修改成功", Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                        }
                        Toast.makeText(PriceActivity.this, b.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError, int requestCode) {
                        dialog.dismiss();
                    }
                }, 0, BooleanBean.class);
                break;
        }
    }
}
