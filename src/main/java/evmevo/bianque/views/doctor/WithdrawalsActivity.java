/*
 * Lets a doctor request a cash withdrawal from their balance to a saved bank card. onCreate fixes
 * the withdrawable balance, and onResume fetches the card list (request code 1, answered in
 * onResponse) and preselects the first card. Tapping the bank row opens BankListActivity (request
 * code 2), and the card it returns replaces the selection in onActivityResult. onSubmit checks the
 * card and amount against the balance and posts the withdrawal. On success it lowers the balance
 * kept by UserTools, and the screen closes once the confirmation dialog is dismissed.
 */
package evmevo.bianque.views.doctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.BankListBean;
import evmevo.bianque.model.BaseBean;
import evmevo.bianque.model.DoctorInfoBean;
import evmevo.bianque.model.UserBean;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.myviews.MessageDialog;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;

public class WithdrawalsActivity extends BaseActivity implements View.OnClickListener, VolleyTool.HTTPListener {
    private LinearLayout activityWithdrawals;
    private TextView tvBankName;
    private TextView tvCardNumber;
    private TextView tvCanWithDrawals;
    /**
     * Upper limit for a withdrawal, assigned only in onCreate; the success handler subtracts from
     * it just to store the new figure.
     */
    private double balance;
    private EditText etValue;
    /**
     * Card the withdrawal goes to, set either by the first entry of the loaded list or by the card
     * returned from BankListActivity, and null until one of those arrives.
     */
    private BankListBean.BankBean bank;
    /**
     * Last parsed amount; onSubmit sets it before posting, and the success callback reads it to
     * work out the stored balance.
     */
    private double value;
    /**
     * Created on the first submit and reused, so later submits show the same loading dialog.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        activityWithdrawals = (LinearLayout) findViewById(R.id.activity_withdrawals);
        tvBankName = (TextView) findViewById(R.id.tv_bank_name);
        tvCardNumber = (TextView) findViewById(R.id.tv_card_number);
        tvCanWithDrawals = (TextView) findViewById(R.id.tv_can_withdrawals_value);
        findViewById(R.id.ll_bank).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        etValue = (EditText) findViewById(R.id.et_value);
        // AddCardActivity starts this screen without the extra: the stored balance serves then.
        balance = getIntent().getDoubleExtra("balance", UserTools.getUser(this).getDoctorInfo().getBalance());
        tvCanWithDrawals.setText("可提现金额￥" + StringUtil.double2String2(balance) + "元");
    }

    /**
     * onResume runs after onActivityResult, so the bank list is reloaded on every return to this
     * screen; a card just picked stays selected (see onResponse).
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBank();
    }

    private void loadBank() {
        HashMap<String, String> params = new HashMap<>();
        params.put("doctorId", "" + UserTools.getUser(this).getId());
        // Passes this activity as listener with request code 1, so the reply lands in onResponse
        // below; a failed request goes to the empty onErrorResponse and leaves the selection as it
        // is.
        VolleyTool.get(Constants.URL_GET_DO_BANK_LIST, params, this, 1, BankListBean.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bank:
                Intent intent = new Intent(this, BankListActivity.class);
                // Request code 2 ties the picked card back to the first branch of
                // onActivityResult.
                startActivityForResult(intent, 2);
                break;
            case R.id.btn_submit:
                onSubmit();
                break;
        }
    }

    private void onSubmit() {
        // This local String shadows the bank field, which is why the card check further down reads
        // this.bank. An empty label means no card has been shown yet, whether picked or
        // preselected.
        String bank = tvBankName.getText().toString();
        if (TextUtils.isEmpty(bank)) {
            Toast.makeText(this, "请选择您的提现银行", Toast.LENGTH_SHORT).show();
        } else {
            String valueText = etValue.getText().toString();
            if (TextUtils.isEmpty(valueText)) {
                Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
            } else {
                // Parses the entered text, e.g. "12.5" gives 12.5; text that is no number, such as
                // ".", counts as zero.
                try {
                    value = Double.valueOf("" + valueText);
                } catch (NumberFormatException e) {
                    value = 0;
                }
                // Zero and unparsable text are refused here; an amount equal to the balance
                // passes, since only a strictly larger one is refused below.
                if (value == 0) {
                    Toast.makeText(this, "提现金额需要大于零", Toast.LENGTH_SHORT).show();
                } else if (value > balance) {
                    Toast.makeText(this, "提现金额不得大于可提现金额", Toast.LENGTH_SHORT).show();
                } else if (this.bank == null) {
                    Toast.makeText(this, "请选择您要提现到的储蓄卡", Toast.LENGTH_SHORT).show();
                } else {
                    // Body keys are DoctorId, DoctorBankId and Cash; Cash is the parsed double, so
                    // an entry of 12.5 goes out as 12.5.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("DoctorId", UserTools.getUser(this).getId());
                    params.put("DoctorBankId", this.bank.getDoctorBankId());
                    params.put("Cash", value);
                    if (dialog == null) {
                        dialog = new LoadingDialog(this);
                    }
                    dialog.show();
                    // Request code 0 is passed, but this anonymous listener serves only this one
                    // call and does not read it.
                    VolleyTool.post(Constants.URL_POST_WITHDRAW, params, new VolleyTool.HTTPListener() {
                        @Override
                        public <T> void onResponse(T t, int requestCode) {
                            // Dismissed first on both outcomes, before any toast or confirmation
                            // dialog appears.
                            dialog.dismiss();
                            BaseBean base = (BaseBean) t;
                            if (base.getStatus() == 0) {
                                DoctorInfoBean.DoctorInfo doctorInfo = UserTools.getUser(WithdrawalsActivity.this).getDoctorInfo();
                                // Keeps the stored balance in step locally, to the cent, e.g. balance
                                // 100.0 and value 8.21 store 91.79 (not 91.78999…). Later readers
                                // of UserTools see the reduced figure.
                                doctorInfo.setBalance(Math.round((balance - value) * 100) / 100.0);
                                UserBean.User user = UserTools.getUser(WithdrawalsActivity.this);
                                user.setDoctorInfo(doctorInfo);
                                UserTools.saveUser(WithdrawalsActivity.this, user);
                                MessageDialog msgD = new MessageDialog(WithdrawalsActivity.this, "您的提现申请已经发送到后台\n工作人员将为您转账，请注意查收", false);
                                msgD.setOnokClickListener(new MessageDialog.ONOKClickListener() {
                                    @Override
                                    public void onOKClick() {
                                        msgD.dismiss();
                                    }
                                });
                                // Closing the confirmation by any means, not only its OK button,
                                // ends the activity, so the screen is not left open with its
                                // balance field still holding the old figure.
                                msgD.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                                msgD.show();
                            } else {
                                // A server refusal shows the server's message and leaves the
                                // screen open for another try.
                                Toast.makeText(WithdrawalsActivity.this, base.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error, int requestCode) {
                            // A network failure only hides the loading dialog; no message is shown
                            // and the stored balance is untouched.
                            dialog.dismiss();
                        }
                    }, 0, BaseBean.class);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2: a bank card was picked in BankListActivity
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // A cancelled pick leaves the previous selection in place, since only RESULT_OK
                // replaces it.
                bank = (BankListBean.BankBean) data.getSerializableExtra("bank");
                tvBankName.setText(bank.getBankName());
                tvCardNumber.setText("尾号" + bank.getBankCardNum() + "储蓄卡");
            }
        } else {
            // Any other request code, or request code 1 without RESULT_OK, finishes this activity.
            if (resultCode == RESULT_OK && requestCode == 1) {
                loadBank();
            } else {
                finish();
            }
        }

    }

    @Override
    public <T> void onResponse(T t, int requestCode) {
        if (requestCode == 1) {
            BankListBean listBean = (BankListBean) t;
            if (listBean.getStatus() == 0) {
                // A null or empty result list leaves both labels blank, and onSubmit then asks the
                // user to choose a bank.
                if (bank == null && listBean.getResult() != null && listBean.getResult().size() != 0) {
                    // With no card selected yet, the first card returned becomes the selection.
                    bank = listBean.getResult().get(0);
                    tvBankName.setText(bank.getBankName());
                    tvCardNumber.setText("尾号" + bank.getBankCardNum() + "储蓄卡");
                }
            } else {
                // A non-zero status shows the server's message and keeps any current selection.
                Toast.makeText(this, listBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {

    }
}
