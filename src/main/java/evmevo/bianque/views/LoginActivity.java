/*
 * Handles phone and code sign-in and sends the user to the screen that fits the stored role.
 * onCreate first skips the form for a stored patient or a verified doctor, then wires the
 * send-code button, login button, agreement link and agreement checkbox; only the checkbox changes
 * whether login is enabled. Sending a code starts a 60-second countdown on a Timer thread that
 * posts text changes back to the button. LoginHelper does the requests and calls back
 * loginSuccess, which reads the saved user again and picks the next screen, including the doctor's
 * unfinished sign-up step.
 */
package evmevo.bianque.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.UserBean;
import evmevo.bianque.presenters.LoginHelper;
import evmevo.bianque.presenters.viewinterface.LoginView;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.doctor.BaseInfoActivity;
import evmevo.bianque.views.doctor.DoctorMainActivity;
import evmevo.bianque.views.doctor.PerfectInfoActivity;
import evmevo.bianque.views.doctor.PerfectInfo2Activity;
import evmevo.bianque.views.patient.PatientMainActivity;

public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener {
    private CheckBox checkBox;
    private LoginHelper loginHelper;
    private Button btnSendCode;
    private TextView tvAgreement;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        UserBean.User user = UserTools.getUser(this);
        checkBox = (CheckBox) findViewById(R.id.cb_agreement);

        // A stored doctor whose identity state is not 1, or a user of any other identity type,
        // falls through and sees the login form.
        if (user!=null){

            Intent intent = new Intent();
            switch (user.getIdentityType()) {
                case 2://患者
                    intent.setClass(this, PatientMainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 3://主治
                    if (user.getIdentityState() == 1) {//已经认证
                        intent.setClass(this, DoctorMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
        // Setup runs even when the activity has just finished, which keeps loginHelper set for the
        // call in onDestroy.
        loginHelper = new LoginHelper(this, this);
        btnSendCode = (Button) findViewById(R.id.btn_send_code);
        btnSendCode.setOnClickListener(this);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        tvAgreement.setOnClickListener(this);
        // Ticking the agreement box colours its text with the accent colour and enables login;
        // unticking reverts both.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tvAgreement.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.colorAccent));
                    btnLogin.setEnabled(true);
                } else {
                    tvAgreement.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.text_color_nor));
                    btnLogin.setEnabled(false);
                }
            }
        });
    }

    private EditText getEtPhone() {
        return (EditText) findViewById(R.id.et_phone);
    }

    private EditText getEtCode() {
        return (EditText) findViewById(R.id.et_code);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send_code:
                String phone = getEtPhone().getText().toString();
                // A phone number must be exactly 11 characters; no digit check is made here.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    Toast.makeText(LoginActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // The countdown starts before the request, so the button is disabled even if
                    // sending the code then fails.
                    setTimer();
                    loginHelper.getVerificationCode(phone);
                }
                break;
            case R.id.tv_agreement:
                Intent intent = new Intent(this, HtmlActivity.class);
                intent.putExtra("title", "扁鹊馆服务协议");
                intent.putExtra("url", Constants.URL_AGRREEMENT);
                startActivity(intent);
                break;
            case R.id.btn_login:
                String phoneN = getEtPhone().getText().toString();
                String verification = getEtCode().getText().toString();
                // Login needs an 11-character phone and a 4-character code; the first failing
                // check shows its message and stops.
                if (TextUtils.isEmpty(phoneN) || phoneN.length() != 11) {
                    Toast.makeText(LoginActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(verification) || verification.length() != 4) {
                    Toast.makeText(LoginActivity.this, "请输入您收到的四位验证码", Toast.LENGTH_SHORT).show();
                } else {
                    loginHelper.login(phoneN, verification);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Seconds left in the send-code countdown, written by the timer thread and read in posted
     * runnables.
     */
    private int time;
    Timer timer;

    /**
     * With time set to 60 and the first tick run at once, the button shows 59s, counts down once a
     * second, and at the tick where time hits 0 (about 59 seconds later) is re-enabled with its
     * label restored and the timer cancelled.
     */
    private void setTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                time--;
                if (time <= 0) {
                    // TimerTask runs on a background thread, so view changes are posted to run on
                    // the button's UI thread.
                    btnSendCode.post(new Runnable() {
                        @Override
                        public void run() {
                            btnSendCode.setEnabled(true);
                            btnSendCode.setText("发送验证码");
                        }
                    });
                    timer.cancel();
                } else {
                    btnSendCode.post(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable reads time when it runs, not when it was posted, so the
                            // shown number may already be a later value.
                            btnSendCode.setText(time + "s");
                        }
                    });
                }
            }
        };
        time = 60;
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
        btnSendCode.setEnabled(false);
    }

    @Override
    public void loginSuccess() {
        // Routing here uses the user as stored after login; if nothing is stored, the screen stays
        // open.
        UserBean.User user = UserTools.getUser(this);
        if (user!=null){
            Intent intent = new Intent();
            switch (user.getIdentityType()) {
                case 2://患者
                    intent.setClass(this, PatientMainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 3://主治
                    if (user.getIdentityState() == 1) {//已经认证
                        intent.setClass(this, DoctorMainActivity.class);
                        startActivity(intent);
                    } else {//未认证  判断步骤
                        // Steps 0, 1 and 2 map to the first, second and third info screens; a
                        // later state (all steps sent, awaiting review) opens the third again.
                        switch (user.getStepState()) {
                            case 0://第一步
                                intent.setClass(this, BaseInfoActivity.class);
                                break;
                            case 1://第二步
                                intent.setClass(this, PerfectInfo2Activity.class);
                                break;
                            case 2://第三步
                                intent.setClass(this, PerfectInfoActivity.class);
                                break;
                            default:
                                intent.setClass(this, PerfectInfoActivity.class);
                                break;
                        }
                        startActivity(intent);
                    }
                    // Both doctor branches finish this screen; a user of any other type stays on
                    // it.
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Failures need no action here; the form stays as it was.
     */
    @Override
    public void loginFail() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginHelper.onDestroy();
    }
}
