/*
 * Hosts two tabs: radio buttons, a ViewPager holding MyDoctorFragment and AllDoctorFragment, and a
 * sliding indicator view. Scrolling the pager moves the indicator across. Selecting a page checks
 * the matching radio button and swaps the big and normal text sizes. Checking a radio button sets
 * the pager page, so each control keeps the other in step. setChecked from onPageSelected fires
 * the group listener, which sets the item the pager already shows.
 */
package evmevo.bianque.views.patient.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import evmevo.bianque.R;
import evmevo.bianque.utils.UIHelper;

public class HomeFragment extends Fragment {

    private RadioGroup rg;
    private RadioButton rb1, rb2;
    private ViewPager vpMsg;
    private TextView tvTag;
    /**
     * Screen width in pixels, read once in initView; each tab spans w / 2 and the indicator
     * positions are derived from it.
     */
    private int w;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daotor_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        rb1 = (RadioButton) view.findViewById(R.id.rb_1);
        rb2 = (RadioButton) view.findViewById(R.id.rb_2);
        tvTag = (TextView) view.findViewById(R.id.tv_tag);
        vpMsg = (ViewPager) view.findViewById(R.id.vp_msg);
        rg = (RadioGroup) view.findViewById(R.id.rg);
        // Uses the child fragment manager so the two list fragments are nested in this fragment's
        // lifecycle.
        vpMsg.setAdapter(new DoctorPageAdapter(getChildFragmentManager()));
        w = UIHelper.getScreenWidth(getContext());
        // Tab indicator starts centred under the first of the two tabs
        float s = w / 4 - tvTag.getWidth() / 2;
        tvTag.setX(s);

        vpMsg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                float s = w / 4 - tvTag.getWidth() / 2;
                // The indicator moves half a screen per page. With w = 1080 and s = 240, position
                // 0 at offset 0.5 gives 270 + 0 + 240 = 510. Position 1 at offset 0 gives 0 + 540
                // + 240 = 780, which centres the tag under the second tab.
                tvTag.setX(w / 2 * positionOffset + (w * position) / 2 + s);
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 checks the first tab and enlarges its text; any other position does
                // the same for the second tab.
                if (position == 0) {
                    rb1.setChecked(true);
                    rb1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.text_big));
                    rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.text_normal));
                } else {
                    rb2.setChecked(true);
                    rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.text_big));
                    rb1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.text_normal));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_1 goes to page 1, matching the two-page count.
                if (checkedId == R.id.rb_1) {
                    vpMsg.setCurrentItem(0);
                } else {
                    vpMsg.setCurrentItem(1);
                }
            }
        });
    }


    private class DoctorPageAdapter extends FragmentPagerAdapter {

        public DoctorPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh fragment per call. FragmentPagerAdapter only asks again when the
            // manager does not already hold the fragment for that position.
            return position == 0 ? new MyDoctorFragment() : new AllDoctorFragment();
        }

        @Override
        public int getCount() {
            // Fixed at two pages to match the two radio buttons.
            return 2;
        }
    }
}
