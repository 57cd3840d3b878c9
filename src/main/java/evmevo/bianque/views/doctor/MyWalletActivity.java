/*
 * Shows the doctor's balance, preferring the value in the stored user on every resume and falling
 * back to the "balance" extra read in onCreate. The withdrawal button passes whichever figure is
 * currently held on to WithdrawalsActivity.
 */
package evmevo.bianque.views.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import evmevo.bianque.R;
import evmevo.bianque.model.DoctorInfoBean;
import evmevo.bianque.model.UserBean;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.BaseActivity;

/**
 * 我的钱包：显示医生余额（"balance" 传入），并进入提现。
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvBalance;
    /**
     * Starts as the extra, or 0 when it is absent, and is overwritten in onResume whenever the
     * stored user has doctor info; onClick forwards this value.
     */
    private double balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        findViewById(R.id.btn_withdrawals).setOnClickListener(this);
        // Read before onResume runs, so this is the value shown when there is no stored user or
        // the user has no doctor info.
        balance = getIntent().getDoubleExtra("balance", 0);
    }

    /**
     * WithdrawalsActivity lowers the balance in the stored user after a withdrawal, so the figure
     * is read from there again each time this screen comes back; the extra is the fallback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserBean.User user = UserTools.getUser(this);
        if (user != null) {
            DoctorInfoBean.DoctorInfo doctorInfo = user.getDoctorInfo();
            if (doctorInfo != null) {
                balance = doctorInfo.getBalance();
            }
        }
        tvBalance.setText("￥" + StringUtil.double2String2(balance));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_withdrawals: // 提现
                Intent intent = new Intent(this, WithdrawalsActivity.class);
                intent.putExtra("balance", balance);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
