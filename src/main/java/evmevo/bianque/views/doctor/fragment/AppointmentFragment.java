/*
 * Shows a doctor's appointments for one day across three pager pages, which are switched by three
 * radio buttons and tracked by a sliding tag under them. The top label opens a date picker.
 * Picking a day rewrites calendar, relabels the day and asks each list page to reload with that
 * day and its own time type. The inner adapter builds the pages and keeps fragments indexed by
 * pager position, which refresh and onDateSet read to reach the pages. The pager and the radio
 * group drive each other through their listeners.
 */
package evmevo.bianque.views.doctor.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import evmevo.bianque.R;
import evmevo.bianque.utils.UIHelper;

public class AppointmentFragment extends android.support.v4.app.Fragment implements DatePickerDialog.OnDateSetListener {

    private TextView tvTime;
    private RadioGroup rg;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private TextView tvTag;
    private ViewPager vpMsg;
    /**
     * Width of the tab strip in pixels, three fifths of the screen width; each tab gets a third of
     * it.
     */
    private float w;
    private DatePickerDialog datePickerDialog;
    /**
     * Day shown and sent to the lists; onDateSet overwrites it, and getSpanDate reads its weekday.
     */
    private Calendar calendar;
    /**
     * Page fragments indexed by pager position, with null at positions not built yet.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_appointment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

    }

    private void initView(View view) {
        calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(getContext(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is the current moment, so days before today cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        SpannableString spannableString = getSpanDate(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        tvTime.setText(spannableString);
        rg = (RadioGroup) view.findViewById(R.id.rg);
        rb1 = (RadioButton) view.findViewById(R.id.rb_1);
        rb2 = (RadioButton) view.findViewById(R.id.rb_2);
        rb3 = (RadioButton) view.findViewById(R.id.rb_3);
        tvTag = (TextView) view.findViewById(R.id.tv_tag);
        vpMsg = (ViewPager) view.findViewById(R.id.vp_msg);
        vpMsg.setAdapter(new AppointmentPageAdapter(getChildFragmentManager()));
        w = UIHelper.getScreenWidth(getContext()) / 5.0F * 3.0F;
        // Centres the tag under the first tab: the tab centre lies at w / 6, and half the tag
        // width is taken off. With a 1080-pixel screen w is 648, so a 40-pixel tag starts at 108 -
        // 20 = 88.
        float s = w / 6 - tvTag.getWidth() / 2.0F;
        tvTag.setX(s);
        vpMsg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                float s = w / 6 - tvTag.getWidth() / 2.0F;
                // Moves the tag a third of w per page, following the drag; with the numbers above,
                // position 1 at offset 0.5 puts it at 216 * 0.5 + 216 + 88 = 412.
                tvTag.setX(w / 3 * positionOffset + w / 3 * position + s);
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // Checking a button here fires the group listener below, which asks the
                        // pager for the page it already shows.
                        rb1.setChecked(true);
                        break;
                    case 1:
                        rb2.setChecked(true);
                        break;
                    default:
                        rb3.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_1:
                        vpMsg.setCurrentItem(0);
                        break;
                    case R.id.rb_2:
                        vpMsg.setCurrentItem(1);
                        break;
                    default:
                        // Any id other than the first two buttons maps to the last page.
                        vpMsg.setCurrentItem(2);
                }
            }
        });
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // calendar must be set before getSpanDate runs, because that method takes the weekday
            // from calendar and not from its arguments. monthOfYear is zero-based, hence the + 1
            // in the parsed text. If parsing fails, calendar keeps its previous day.
            calendar.setTime(dateFormat.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SpannableString spannableString = getSpanDate(monthOfYear, dayOfMonth);
        tvTime.setText(spannableString);
        // Passes index + 1 as the time type, the same mapping getItem uses with position + 1;
        // instantiateItem keeps each page at its own index.
        for (int t = 0; t < fragments.size(); t++) {
            Fragment f = fragments.get(t);
            if (f instanceof AppointmentListFragment) {
                ((AppointmentListFragment) f).loadNewData(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH), t + 1);
            }
        }
    }

    @NonNull
    private SpannableString getSpanDate(int monthOfYear, int dayOfMonth) {
        // Each weekday label is three characters long, which the span range at the end of this
        // method relies on.
        String week = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                week = "星期日";
                break;
            case Calendar.MONDAY:
                week = "星期一";
                break;
            case Calendar.TUESDAY:
                week = "星期二";
                break;
            case Calendar.WEDNESDAY:
                week = "星期三";
                break;
            case Calendar.THURSDAY:
                week = "星期四";
                break;
            case Calendar.FRIDAY:
                week = "星期五";
                break;
            case Calendar.SATURDAY:
                week = "星期六";
                break;
        }
        // The month is shifted to one-based without padding, while the day gets a leading zero, so
        // monthOfYear 8 and dayOfMonth 7 give 9-07 on the second line.
        String w = week + "\n" + (monthOfYear + 1) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
        SpannableString spannableString = new SpannableString(w);
        // Sizes only characters 0 to 3, the weekday label; the month-day line keeps the view's own
        // text size.
        spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_normal)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Assumes the fragments index equals the pager position. Just after a rotation the pager may
     * not hold its pages yet; they were made again on the way back and loaded their data then.
     */
    public void refresh() {
        if (vpMsg.getCurrentItem() < fragments.size() && fragments.get(vpMsg.getCurrentItem()) != null) {
            ((AppointmentListFragment) fragments.get(vpMsg.getCurrentItem())).refresh();
        }
    }

    private class AppointmentPageAdapter extends FragmentPagerAdapter {
        public AppointmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call appends to fragments, and instantiateItem then moves the page to its index.
            // FragmentPagerAdapter calls this only when the page fragment is not already held by
            // the manager.
            Fragment fragment = AppointmentListFragment.newInstance(AppointmentFragment.this.calendar.get(Calendar.YEAR) + "-" + (AppointmentFragment.this.calendar.get(Calendar.MONTH) + 1) + "-" + AppointmentFragment.this.calendar.get(Calendar.DAY_OF_MONTH), position + 1);
            fragments.add(fragment);
            return fragment;
        }

        /**
         * After a rotation the manager hands back the pages it kept without calling getItem, so
         * each page is put at its own index here; pages not made yet stay null.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Drops the copy that getItem may have appended before placing the page. With
            // fragments empty, instantiateItem(1) makes getItem(1) append at index 0; remove takes
            // it out, two nulls are added and index 1 is set, leaving [null, page].
            fragments.remove(fragment);
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Three pages, matching the three radio buttons and the time types 1 to 3 sent to the
            // lists.
            return 3;
        }
    }
}
