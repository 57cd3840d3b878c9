/*
 * Switches the patient's three tabs by adding each fragment under a fixed tag the first time it is
 * used and only hiding and showing it afterwards. The fields are first filled from the fragment
 * manager by tag, so a recreated activity reuses the restored fragments instead of adding
 * duplicates. A launch with Tag=true forwards the launch intent to SecondActivity under request 1.
 * A RESULT_OK for that request reloads the service list if its view exists.
 */
package evmevo.bianque.views.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import evmevo.bianque.R;
import evmevo.bianque.views.BaseActivity;
import evmevo.bianque.views.patient.fragment.HomeFragment;
import evmevo.bianque.views.patient.fragment.MineFragment;
import evmevo.bianque.views.patient.fragment.ServiceFragment;

/**
 * 患者主页：底部三个标签（首页、服务、我的）切换三个 fragment。
 * 启动时带 Tag=true（启动页发现未支付订单）则带着同样的 extras 打开支付页 SecondActivity。
 */
public class PatientMainActivity extends BaseActivity {

    /**
     * Indexes 0, 1 and 2 belong to home, service and mine; onCreate and showTab must use the same
     * index for the same fragment.
     */
    private static final String[] TAGS = {"home", "service", "mine"};

    private HomeFragment homeFragment;
    private ServiceFragment serviceFragment;
    private MineFragment mineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_main);
        FragmentManager fm = getSupportFragmentManager();
        // After a restart the fragment manager has already restored the fragments; reuse them.
        homeFragment = (HomeFragment) fm.findFragmentByTag(TAGS[0]);
        serviceFragment = (ServiceFragment) fm.findFragmentByTag(TAGS[1]);
        mineFragment = (MineFragment) fm.findFragmentByTag(TAGS[2]);

        RadioGroup rg = (RadioGroup) findViewById(R.id.rg_main);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        // getCheckedRadioButtonId is -1 when no button is checked, and then the home tab is shown;
        // otherwise the tab of the checked button is shown.
        showTab(rg.getCheckedRadioButtonId() == -1 ? R.id.rb_home : rg.getCheckedRadioButtonId());

        // An unpaid order found by the splash screen goes straight on to payment, with the same
        // extras. Request 1: a cancel there also changes the service list.
        if (savedInstanceState == null && getIntent().getBooleanExtra("Tag", false)) {
            // Copying the launch intent carries all its extras over, and only the target class
            // changes.
            Intent intent = new Intent(getIntent());
            intent.setClass(this, SecondActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Shows the fragment of the checked tab and hides the one shown before; each fragment is
     * created the first time its tab is chosen.
     */
    private void showTab(int checkedId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment target;
        if (checkedId == R.id.rb_service) {
            if (serviceFragment == null) {
                serviceFragment = new ServiceFragment();
                ft.add(R.id.fl_content, serviceFragment, TAGS[1]);
            }
            target = serviceFragment;
        } else if (checkedId == R.id.rb_mine) {
            if (mineFragment == null) {
                mineFragment = new MineFragment();
                ft.add(R.id.fl_content, mineFragment, TAGS[2]);
            }
            target = mineFragment;
        } else {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                ft.add(R.id.fl_content, homeFragment, TAGS[0]);
            }
            target = homeFragment;
        }
        // Hides every existing fragment except the target, including restored ones that were not
        // chosen; a null entry is a tab that was never created.
        for (Fragment f : new Fragment[]{homeFragment, serviceFragment, mineFragment}) {
            if (f != null && f != target) {
                ft.hide(f);
            }
        }
        ft.show(target);
        ft.commit();
    }

    /**
     * RESULT_OK for request 1 means an order was cancelled (service detail or payment), so the
     * service list is reloaded if it has been shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (serviceFragment != null && serviceFragment.getView() != null) {
                serviceFragment.loadData();
            }
        }
    }
}
