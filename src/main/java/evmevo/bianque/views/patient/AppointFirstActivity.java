/*
 * Patient's first booking step for an online consultation with one doctor. The caller's DoctorId,
 * Name, Title and Price extras drive the page. onCreate builds the views and a horizontal slot
 * list, loads the doctor's bookable times into it, and listens for a slot pick, which fills day,
 * beginTime and endTime and the date and time labels. The next button validates the patient name,
 * age and chosen slot, posts the order, and on success hands the slot and the returned order to
 * SecondActivity and closes. The rule button opens the rules page in HtmlActivity.
 */
package evmevo.bianque.views.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.adapters.AppointTimeAdapter;
import evmevo.bianque.model.AppointTimeListBean;
import evmevo.bianque.model.OrderModel;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;
import evmevo.bianque.views.HtmlActivity;

/**
 * 网诊预约页面1
 */
public class AppointFirstActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout activityAppointFirst;
    private ImageView imvP;
    private TextView tvName;
    private TextView tvTitle;
    private RadioButton rb1;
    private RadioButton rb2;
    private TextView tvDate;
    private TextView tvTime;

    private RecyclerView rcTime;

    private LinearLayoutManager layoutManager;

    private AppointTimeAdapter timeAdapter;
    private ArrayList<AppointTimeListBean.AppointTimeBean> times; // 时间数据


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_first);

        // initView must run first: it creates times and timeAdapter, and both loadTime's callback
        // and the setOnCheckTime call below use them.
        initView();
        loadTime();
        timeAdapter.setOnCheckTime(new AppointTimeAdapter.OnCheckTime() {
            @Override
            public void onCheckTime(String date, String week, AppointTimeListBean.AppointTimeBean.AppointmenTimeEntity timeE) {
                // Date and weekday are joined without a separator.
                tvDate.setText(date + week);
                // These three fields carry the pick to upLoadOrder, where a non-empty day is the
                // only check that a slot was chosen.
                day = date;
                beginTime = timeE.getBeginTime();
                endTime = timeE.getEndTime();
                String text = "";
                // Types 1, 2 and 3 get the morning, afternoon or night label before the range. Any
                // other type leaves text empty, so the time label is blanked while day is still
                // set.
                switch (timeE.getTimeType()) {
                    case 1:
                        text = "上午" + timeE.getBeginTime() + "-" + timeE.getEndTime();
                        break;
                    case 2:
                        text = "下午" + timeE.getBeginTime() + "-" + timeE.getEndTime();
                        break;
                    case 3:
                        text = "夜晚" + timeE.getBeginTime() + "-" + timeE.getEndTime();
                        break;
                }
                tvTime.setText(text);
            }
        });
    }

    private void loadTime() {
        // DoctorId comes from the launching intent; request code 0 is ignored in the callback.
        VolleyTool.get(Constants.URL_GET_APPOINTMENT_TIME + "?DoctorId=" + getIntent().getStringExtra("DoctorId"), null, new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T response, int requestCode) {
                AppointTimeListBean t = (AppointTimeListBean) response;
                if (t.getStatus() == 0) {
                    // The list is refilled in place because the adapter holds this same ArrayList
                    // instance; assigning a new list would leave the adapter showing the old one.
                    times.clear();
                    times.addAll(t.getResult());
                    timeAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(AppointFirstActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            // Errors are ignored, so a failed load just leaves the slot list empty.
            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
            }
        }, 0, AppointTimeListBean.class);
    }

    private void initView() {
        activityAppointFirst = (LinearLayout) findViewById(R.id.activity_appoint_first);
        imvP = (ImageView) findViewById(R.id.imv_p);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rb1 = (RadioButton) findViewById(R.id.rb_1);
        rb2 = (RadioButton) findViewById(R.id.rb_2);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTime = (TextView) findViewById(R.id.tv_time);
        rcTime = (RecyclerView) findViewById(R.id.rc_time);
        findViewById(R.id.btn_next).setOnClickListener(this);
        // 规则描述
        findViewById(R.id.btn_rule).setOnClickListener(this);
        // times is created before the adapter that wraps it, and the adapter also gets the
        // RecyclerView.
        times = new ArrayList<>();
        timeAdapter = new AppointTimeAdapter(times, rcTime);
        // HORIZONTAL with reverseLayout false lays the slots out left to right in one row.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rcTime.setLayoutManager(layoutManager);
        rcTime.setAdapter(timeAdapter);
        // Name and Title are shown as passed and forwarded unchanged to the next screen.
        tvName.setText(getIntent().getStringExtra("Name"));
        tvTitle.setText(getIntent().getStringExtra("Title"));
    }

    /**
     * All three are null until the adapter reports a pick.
     */
    private String day, beginTime, endTime;

    /**
     * Both getters look the field up again on each call instead of caching it.
     */
    private EditText getEtAge() {
        return (EditText) findViewById(R.id.et_age);
    }

    private EditText getEtName() {
        return (EditText) findViewById(R.id.et_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                upLoadOrder();
                break;
            case R.id.btn_rule:  // 网诊规则描述
                Intent intent = new Intent(this, HtmlActivity.class);
                intent.putExtra("title", "规则描述");
                intent.putExtra("url", Constants.URL_RULES);
                startActivity(intent);
                break;
        }
    }

    /**
     * 提交预约时间
     */
    private void upLoadOrder() {
        // Checks run in order name, age, then slot; the first failure shows its toast and nothing
        // is sent.
        String name = getEtName().getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入患者名称", Toast.LENGTH_SHORT).show();
            return;
        }
        String age = getEtAge().getText().toString();
        // Age is sent as the raw text, with only emptiness checked.
        if (TextUtils.isEmpty(age)) {
            Toast.makeText(this, "请输入患者年龄", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(day)) {
            Toast.makeText(this, "请选择预约时间", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("PatientName", name);

        params.put("Day", day);
        params.put("Age", age);
        params.put("CustomerId", UserTools.getUser(this).getId()); //当前登录用户Id
        // Each end of the slot is the day, a space, then the time, so day D and begin time T give
        // "D T".
        params.put("AppointmentBeginTime", day + " " + beginTime);
        params.put("AppointmentEndTime", day + " " + endTime);
        params.put("DoctorId", getIntent().getStringExtra("DoctorId"));
        // Gender is 1 when rb1 is checked and 0 otherwise; rb2's state is never read.
        params.put("Gender", rb1.isChecked() ? 1 : 0);
        VolleyTool.post(Constants.URL_POST_CREATE_ORDER, params, new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T response, int requestCode) {
                OrderModel t = (OrderModel) response;
                if (t.getStatus() == 0) {
                    Intent in = new Intent(AppointFirstActivity.this, SecondActivity.class);
                    in.putExtra("Name", getIntent().getStringExtra("Name"));
                    in.putExtra("Title", getIntent().getStringExtra("Title"));
                    in.putExtra("Day", day);
                    // Time is the label text built in the slot callback, not the raw begin and end
                    // times.
                    in.putExtra("Time", tvTime.getText().toString());
                    // String concatenation turns a missing Price extra into the text "null".
                    in.putExtra("Price", "" + getIntent().getStringExtra("Price"));
                    // The order returned by the server travels to SecondActivity as the "Order"
                    // extra.
                    in.putExtra("Order", t.getResult());
                    in.putExtra("Clock", 900);
                    in.putExtra("DoctorId", getIntent().getStringExtra("DoctorId"));
                    startActivity(in);
                    // Finishing removes this form from the back stack, so Back from SecondActivity
                    // does not come back to it.
                    finish();
                } else {
                    Toast.makeText(AppointFirstActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                // Unlike loadTime, a failed order request tells the user.
                Toast.makeText(AppointFirstActivity.this, "预约失败，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }, 0, OrderModel.class);
    }
}
