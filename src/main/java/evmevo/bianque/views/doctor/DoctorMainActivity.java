/*
 * Hosts the doctor's three tabs by adding all three fragments to one container once and then only
 * hiding and showing them, so each keeps its state across switches. After a recreation the
 * fragments are found again by tag, so the fields always point at the instances the manager owns.
 * The tab listener is attached before the first check, so the initial selection runs the same
 * show/hide and recolouring path as a tap. Results that come back to this activity refresh the
 * appointment list or reload the profile tab, depending on the request code.
 */
package evmevo.bianque.views.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import evmevo.bianque.R;
import evmevo.bianque.views.BaseActivity;
import evmevo.bianque.views.doctor.fragment.AppointmentFragment;
import evmevo.bianque.views.doctor.fragment.ClinicFragment;
import evmevo.bianque.views.doctor.fragment.MineFragment;

/**
 * 医生首页：预约、诊室、我的三个底部标签，各对应一个 Fragment，切换时只显示/隐藏，不重建。
 */
public class DoctorMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * These tags are how onCreate finds the restored fragments, so the three must stay distinct
     * and unchanged between add and lookup.
     */
    private static final String TAG_APPOINTMENT = "appointment";
    private static final String TAG_CLINIC = "clinic";
    private static final String TAG_MINE = "mine";

    private AppointmentFragment appointmentFragment;
    private ClinicFragment clinicFragment;
    private MineFragment mineFragment;
    private RadioGroup rgTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_main);
        rgTab = (RadioGroup) findViewById(R.id.rg_tab);

        // After a recreation the manager already holds the three fragments; take them back by tag.
        FragmentManager fm = getSupportFragmentManager();
        appointmentFragment = (AppointmentFragment) fm.findFragmentByTag(TAG_APPOINTMENT);
        clinicFragment = (ClinicFragment) fm.findFragmentByTag(TAG_CLINIC);
        mineFragment = (MineFragment) fm.findFragmentByTag(TAG_MINE);
        // All three are added together, so testing one of them decides for all: they are either
        // all restored or all new.
        if (appointmentFragment == null) {
            appointmentFragment = new AppointmentFragment();
            clinicFragment = new ClinicFragment();
            mineFragment = new MineFragment();
            fm.beginTransaction()
                    .add(R.id.fl_content, appointmentFragment, TAG_APPOINTMENT)
                    .add(R.id.fl_content, clinicFragment, TAG_CLINIC)
                    .add(R.id.fl_content, mineFragment, TAG_MINE)
                    .commitNow();
        }
        rgTab.setOnCheckedChangeListener(this);
        // A restored tab choice is checked again after this and switches through the listener.
        rgTab.check(R.id.rb_appointment);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hiding all three and then showing one avoids tracking which tab was visible before; a
        // hidden fragment keeps its view and state.
        ft.hide(appointmentFragment).hide(clinicFragment).hide(mineFragment);
        switch (checkedId) {
            case R.id.rb_clinic:
                ft.show(clinicFragment);
                break;
            case R.id.rb_mine:
                ft.show(mineFragment);
                break;
            // Any id not matched above, rb_appointment included, shows the appointment tab.
            default:
                ft.show(appointmentFragment);
                break;
        }
        ft.commit();
        // 选中的标签用主题色，其余用普通文字色
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            rb.setTextColor(ContextCompat.getColor(this, rb.getId() == checkedId ? R.color.colorAccent : R.color.text_color_nor));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request started from a fragment arrives here with the fragment's index in the upper
        // 16 bits (super has already handed it to the fragment), so the code is compared on the
        // lower 16 bits.
        switch (requestCode & 0xffff) {
            case 10: // 视频通话或撰写处方返回，订单状态可能已变
                // getView() is null until the fragment has created its view, so the refresh is
                // skipped instead of running on a fragment with no layout.
                if (appointmentFragment.getView() != null) {
                    appointmentFragment.refresh();
                }
                break;
            case 2:  // 修改个人信息返回
                if (resultCode == RESULT_OK && mineFragment.getView() != null) {
                    mineFragment.loadData();
                }
                break;
            default:
                break;
        }
    }
}
