/*
 * Pairs a two-button RadioGroup with a two-page ViewPager and keeps them in step through two
 * listeners. A swipe checks the matching button, and a checked button moves the pager. The echo
 * stops by itself, because checking an already checked button or selecting the current page fires
 * no further change.
 */
package evmevo.bianque.views.patient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import evmevo.bianque.R;
import evmevo.bianque.views.BaseActivity;
import evmevo.bianque.views.patient.fragment.MyMessageFragment;
import evmevo.bianque.views.patient.fragment.SystemMessageFragment;

/**
 * 消息：“我的消息”和“系统消息”两个标签（患者和医生共用），标签和页面互相跟随。
 */
public class MessageActivity extends BaseActivity {

    /**
     * Only these two are set from the page listener; the group listener works from the checked id
     * alone.
     */
    private RadioButton rb1, rb2;
    private ViewPager vpMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        rb1 = (RadioButton) findViewById(R.id.rb_1);
        rb2 = (RadioButton) findViewById(R.id.rb_2);
        vpMsg = (ViewPager) findViewById(R.id.vp_msg);
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        vpMsg.setAdapter(new MessagePageAdapter(getSupportFragmentManager()));
        vpMsg.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page to tab.
                if (position == 0) {
                    rb1.setChecked(true);
                } else {
                    rb2.setChecked(true);
                }
            }
        });
        // Any id other than rb_1 maps to page 1, so the group is expected to hold just rb_1 and
        // one other button.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab to page.
                vpMsg.setCurrentItem(checkedId == R.id.rb_1 ? 0 : 1);
            }
        });
    }

    /**
     * Page 0 is the user's own messages, page 1 the system messages.
     */
    private class MessagePageAdapter extends FragmentPagerAdapter {

        MessagePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the manager has no fragment for that
            // position yet, so each page is created once and then reused.
            return position == 0 ? new MyMessageFragment() : new SystemMessageFragment();
        }

        @Override
        public int getCount() {
            // Must stay 2 to match the tabs, since every position other than 0 is treated as the
            // system page.
            return 2;
        }
    }
}
