/*
 * Lets a doctor bind a debit card. On creation it shows the signed-in doctor's name and fetches
 * the list of banks into the banks field, which both the bank picker and the submit step read.
 * Submit checks that a bank, an ID number and a card number are present, turns the chosen bank
 * name back into its id, and posts the card. On a status of 0 it opens the withdrawal screen and
 * finishes with RESULT_OK, which a caller that started this screen for a result receives.
 */
package evmevo.bianque.views.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.BaseBean;
import evmevo.bianque.model.DepartmentBean;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.myviews.StringPick;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;

public class AddCardActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout activityAddCard;
    /**
     * Id/name pairs from the bank-list request. It starts empty in onCreate and is replaced only
     * by a successful response, so the picker shows no entries until then.
     */
    private ArrayList<DepartmentBean.IdName> banks;
    private TextView tvName;
    private Button btnBank;
    /**
     * Created on the first load and reused for any later load.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        activityAddCard = (LinearLayout) findViewById(R.id.activity_add_card);
        tvName = (TextView) findViewById(R.id.tv_name);
        btnBank = (Button) findViewById(R.id.btn_bank);
        btnBank.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        tvName.setText(UserTools.getUser(this).getDoctorInfo().getName() + "");
        banks = new ArrayList<>();
        loadData();
    }

    /**
     * Fetches the bank list with request tag 0. The loading dialog is dismissed on both a response
     * and a network error.
     */
    private void loadData() {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.show();
        VolleyTool.get(Constants.URL_GET_BANK_LIST, null,
                new VolleyTool.HTTPListener() {
                    @Override
                    public <T> void onResponse(T response, int tag) {
                        dialog.dismiss();
                        DepartmentBean bean = (DepartmentBean) response;
                        // Status 0 means success, and the result replaces banks wholesale. Any
                        // other status shows the server message and leaves banks as it was.
                        if (bean.getStatus() == 0) {
                            banks = bean.getResult();
                        } else {
                            Toast.makeText(AddCardActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int tag) {
                        dialog.dismiss();
                    }

                }, 0, DepartmentBean.class);
    }

    private EditText getEtCardNumber() {
        return (EditText) findViewById(R.id.et_card_number);
    }

    private EditText getEtBankCardNumber() {
        return (EditText) findViewById(R.id.et_bank_card_number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picker lists bank names in the order of banks. Choosing one only sets the button
            // text; submit later maps that text back to an id.
            case R.id.btn_bank:
                ArrayList<String> data = new ArrayList<>();
                for (DepartmentBean.IdName name : banks) {
                    data.add(name.getName());
                }
                StringPick pick = new StringPick(AddCardActivity.this, data);
                pick.setOnSelectorListener(new StringPick.OnSelectorListener() {
                    @Override
                    public void onSelector(String text) {
                        btnBank.setText(text);
                    }
                });
                pick.show();
                break;
            case R.id.btn_submit:
                String cardNumber = getEtCardNumber().getText().toString();
                String bankCardNumber = getEtBankCardNumber().getText().toString();
                String bank = btnBank.getText().toString();
                // Checks run in the order bank, ID number, card number. Only the first empty field
                // is reported, and nothing is sent.
                if (TextUtils.isEmpty(bank)) {
                    Toast.makeText(this, "请选择您的开户行", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(cardNumber)) {
                    Toast.makeText(this, "请输入您的身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(bankCardNumber)) {
                    Toast.makeText(this, "请输入您的银行借记卡号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Takes the id of the first entry whose name equals the button text exactly. If no
                // entry matches, bankId stays 0 and 0 is sent.
                int bankId = 0;
                for (DepartmentBean.IdName name : banks) {
                    if (bank.equals(name.getName())) {
                        bankId = name.getId();
                        break;
                    }
                }
                // The account name and DoctorId come from the stored user, not from anything typed
                // on this screen.
                HashMap<String, Object> params = new HashMap<>();
                params.put("BankId", bankId);
                params.put("DoctorId", UserTools.getUser(this).getId());
                params.put("BankCardNum", bankCardNumber);
                params.put("AccountName", UserTools.getUser(this).getDoctorInfo().getName());
                params.put("IDNum", cardNumber);
                // Sent asynchronously; the withdrawal screen opens only once the card is bound.
                VolleyTool.post(Constants.URL_POST_BANK_DOCTOR,
                        params, new VolleyTool.HTTPListener() {
                            @Override
                            public <T> void onResponse(T response, int tag) {
                                BaseBean baseBean = (BaseBean) response;
                                // The withdrawal screen is started before finishing, so the user
                                // lands there. RESULT_OK tells a caller waiting on this screen
                                // that a card was bound.
                                if (baseBean.getStatus() == 0) {
                                    startActivity(new Intent(AddCardActivity.this, WithdrawalsActivity.class));
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    Toast.makeText(AddCardActivity.this, baseBean.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error, int tag) {
                                // On a network failure the form stays filled, so the user can
                                // submit again.
                                Toast.makeText(AddCardActivity.this, "绑定失败，请稍候再试", Toast.LENGTH_SHORT).show();
                            }

                        }, 0, BaseBean.class);
                break;
            default:
                break;
        }
    }
}
