/*
 * Lets a user choose patient or doctor, posts that choice with the phone number from the launching
 * intent's "phone" extra, and on success saves the returned user and opens the screen for its
 * role. A loading dialog covers the request and is closed on both reply paths.
 */
package evmevo.bianque.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.MyApplication;
import evmevo.bianque.R;
import evmevo.bianque.model.UserBean;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.doctor.BaseInfoActivity;
import evmevo.bianque.views.patient.PatientMainActivity;

/**
 * 选择医生或患者
 */

public class DoOrPaActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout activityDoOrPa;

    private LoadingDialog dialog;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_or_pa);
        activityDoOrPa = (RelativeLayout) findViewById(R.id.activity_do_or_pa);
        findViewById(R.id.btn_patient).setOnClickListener(this);
        findViewById(R.id.btn_doctor).setOnClickListener(this);
        phone = getIntent().getStringExtra("phone");

    }

    @Override
    public void onClick(View view) {
        // Identity codes sent to the server are 2 for patient and 3 for doctor; a click from any
        // other view leaves 0 and still sends the request.
        int doOrPa = 0;
        switch (view.getId()) {
            case R.id.btn_patient:
                doOrPa = 2;
                break;
            case R.id.btn_doctor:
                doOrPa = 3;
                break;
            default:
                break;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("PhoneNumber", phone);
        params.put("IdentityType", doOrPa);
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.show();
        VolleyTool.post(Constants.URL_POST_DO_OR_PA, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T response, int requestCode) {
                dialog.dismiss();
                UserBean bean = (UserBean) response;
                if (bean.getStatus() == 0) {
                    // The phone is set on the result before saving so the stored user carries it.
                    bean.getResult().setPhone(phone);
                    UserTools.saveUser(getApplicationContext(),bean.getResult());
                    MyApplication.getInstance().initCall();
                    Intent intent = new Intent();
                    // Routing uses the identity type the server returned, not the button pressed;
                    // only 3 goes to the doctor info form, and every other value goes to the
                    // patient home.
                    if (bean.getResult().getIdentityType() == 3) {
                        intent.setClass(DoOrPaActivity.this, BaseInfoActivity.class);
                        finish();
                    } else {
                        intent.setClass(DoOrPaActivity.this, PatientMainActivity.class);
                        finish();
                    }
                    startActivity(intent);
                } else {
                    // A non-zero status shows the server's message and keeps this screen open for
                    // another choice.
                    Toast.makeText(DoOrPaActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                // On a network error the dialog is closed with no message, leaving the buttons
                // usable for a retry.
                dialog.dismiss();
            }
        }, 0, UserBean.class);
    }
}
