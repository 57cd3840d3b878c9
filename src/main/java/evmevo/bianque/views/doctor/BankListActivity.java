/*
 * Shows the doctor's bound bank cards and returns the one tapped to the caller. onCreate requests
 * the card list with tag 1. onResponse either builds one row per card or, when the list is empty
 * or absent, opens the add-card screen for a result; a RESULT_OK from that screen triggers another
 * load. Each row is tagged with its card number, and tvClick uses that tag to find the card in
 * banks and send it back as the "bank" extra.
 */
package evmevo.bianque.views.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.BankListBean;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;

public class BankListActivity extends BaseActivity implements View.OnClickListener, VolleyTool.HTTPListener {
    private LinearLayout activityBankList;
    private LinearLayout ll;
    /**
     * Set only from a successful non-empty response, and rows are created only after it is set, so
     * tvClick always finds it filled.
     */
    private ArrayList<BankListBean.BankBean> banks;
    /**
     * Matches by card number, so if two cards share a number the first one in banks is returned.
     */
    private View.OnClickListener tvClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (BankListBean.BankBean bank : banks) {
                if (bank.getBankCardNum().equals(v.getTag() + "")) {
                    Intent intent = new Intent();
                    intent.putExtra("bank", bank);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        activityBankList = (LinearLayout) findViewById(R.id.activity_bank_list);
        ll = (LinearLayout) findViewById(R.id.ll);
        findViewById(R.id.tv_add).setOnClickListener(this);
        loadBank();
    }

    /**
     * Tag 1 is what onResponse checks before casting the response.
     */
    private void loadBank() {
        HashMap<String, String> params = new HashMap<>();
        params.put("doctorId", UserTools.getUser(this).getId() + "");
        VolleyTool.get(Constants.URL_GET_DO_BANK_LIST, params, this,
                1, BankListBean.class);
    }

    /**
     * Both views are inserted at index 0, so each card sits above its divider and later cards
     * appear above earlier ones. For cards A then B the layout reads B, divider, A, divider,
     * followed by any children the layout already held.
     */
    private void createBankItem(BankListBean.BankBean bean) {
        View view = new View(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.division)));
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.division));
        ll.addView(view, 0);
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(bean.getBankName() + "\n尾号" + bean.getBankCardNum() + "储蓄卡");
        tv.setTextColor(ContextCompat.getColor(this, R.color.text_color_black));
        tv.setPadding(0, getResources().getDimensionPixelSize(R.dimen.padding_n), 0,
                getResources().getDimensionPixelSize(R.dimen.padding_n));
        tv.setTag(bean.getBankCardNum() + "");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_normal));
        tv.setOnClickListener(tvClick);
        tv.setBackgroundResource(R.drawable.white_color_selector);
        ll.addView(tv, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                // Started without a request code, so returning from here never reaches
                // onActivityResult; only the empty-list path leads to a reload.
                Intent intent = new Intent(this, AddCardActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public <T> void onResponse(T response, int tag) {
        if (tag == 1) {
            BankListBean bean = (BankListBean) response;
            if (bean.getStatus() == 0) {
                // A null result is treated the same as an empty one.
                if (bean.getResult() == null || bean.getResult().size() == 0) {
                    Intent intent = new Intent(this, AddCardActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    banks = bean.getResult();
                    for (BankListBean.BankBean bankBean : banks) {
                        createBankItem(bankBean);
                    }
                }
            } else {
                Toast.makeText(this, bean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 1: the add-card screen that an empty list opened has bound a card, so the list is loaded again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadBank();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int tag) {
        // Shown for any tag; in this screen the listener serves only the card-list request.
        Toast.makeText(this, "获取银行卡失败，请稍候再试", Toast.LENGTH_SHORT).show();
    }
}
