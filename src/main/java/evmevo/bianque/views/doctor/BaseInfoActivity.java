/*
 * First step of completing a doctor's profile: the form collects name, hospital, department, job
 * title and a description of skills. A PerfectInfoHelper built with this activity as its
 * PerfectInfoView is asked to load data. createDialog receives the option lists, keeps them for id
 * lookup and builds one picker per list. Next validates each field, converts the picked department
 * and title names back to ids, and hands the parameters to the helper with the step-one URL;
 * submitSuccess then moves to the second step and closes this screen.
 */
package evmevo.bianque.views.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.DepartmentBean;
import evmevo.bianque.model.JobsBean;
import evmevo.bianque.myviews.StringPick;
import evmevo.bianque.presenters.PerfectInfoHelper;
import evmevo.bianque.presenters.viewinterface.PerfectInfoView;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.BaseActivity;

public class BaseInfoActivity extends BaseActivity implements View.OnClickListener, PerfectInfoView {
    private LinearLayout activityBaseInfo;
    private ImageView imvP;
    private Button btnDepartment;
    private Button btnJob;
    /**
     * Kept so the submit step can map picked names back to ids. Both stay null until createDialog
     * receives a non-null list.
     */
    private ArrayList<DepartmentBean.IdName> departments;
    private ArrayList<JobsBean.IdName> jobs;
    private PerfectInfoHelper helper;
    private StringPick dePick;
    private StringPick joPick;
    /**
     * Shows how many characters the ability field holds, out of 200.
     */
    private TextView tvEtNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info);
        activityBaseInfo = (LinearLayout) findViewById(R.id.activity_base_info);
        imvP = (ImageView) findViewById(R.id.imv_p);
        btnDepartment = (Button) findViewById(R.id.btn_department);
        btnDepartment.setOnClickListener(this);
        btnJob = (Button) findViewById(R.id.btn_title);
        btnJob.setOnClickListener(this);
        tvEtNum = (TextView) findViewById(R.id.tv_et_num);
        getEtAbility().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates after every edit; 37 characters, for example, gives 37/200. The watcher
                // only shows the length and never changes the text.
                tvEtNum.setText(s.length() + "/200");
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(this);
        // The helper receives this activity twice: as the context and as the PerfectInfoView whose
        // callbacks are createDialog and submitSuccess.
        helper = new PerfectInfoHelper(this, this);
        helper.loadData();
    }

    private EditText getEtName() {
        return (EditText) findViewById(R.id.et_name);
    }

    private EditText getEtHospital() {
        return (EditText) findViewById(R.id.et_hospital);
    }

    private EditText getEtAbility() {
        return (EditText) findViewById(R.id.et_ability);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Fields are checked in on-screen order, and the first empty one stops submission with
            // its own message.
            case R.id.btn_next:
                String name = getEtName().getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                String hospital = getEtHospital().getText().toString();
                if (TextUtils.isEmpty(hospital)) {
                    Toast.makeText(this, "医院名称不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                String department = btnDepartment.getText().toString();
                if (TextUtils.isEmpty(department)) {
                    Toast.makeText(this, "请选择科室", Toast.LENGTH_SHORT).show();
                    return;
                }
                String job = btnJob.getText().toString();
                if (TextUtils.isEmpty(job)) {
                    Toast.makeText(this, "请选择职称", Toast.LENGTH_SHORT).show();
                    return;
                }
                String attending = getEtAbility().getText().toString();
                if (TextUtils.isEmpty(attending)) {
                    Toast.makeText(this, "请输入您的擅长及诊所介绍", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Names are mapped to ids by first exact match. A name not found in the list
                // leaves the id at 0, which is sent as "0".
                int departmentId = 0;
                for (DepartmentBean.IdName id : departments) {
                    if (id.getName().equals(department)) {
                        departmentId = id.getId();
                        break;
                    }
                }
                int jobId = 0;
                for (JobsBean.IdName id : jobs) {
                    if (id.getJobName().equals(job)) {
                        jobId = id.getId();
                        break;
                    }
                }
                // Every value is sent as a string, ids included; a departmentId of 5 becomes "5".
                HashMap<String, Object> params = new HashMap<>();
                params.put("Id", UserTools.getUser(this).getId() + "");
                params.put("Name", name);
                params.put("Hospital", hospital);
                params.put("DepartmentId", departmentId + "");
                params.put("Attending", attending);
                params.put("JobId", jobId + "");
                // Sending the request and handling its result belong to the helper. In this file
                // the screen reacts only through submitSuccess.
                helper.submit(params, Constants.URL_POST_STEP_ONE);
                break;
            case R.id.btn_department:
                // dePick is assigned only in createDialog when a non-null department list arrives.
                // joPick likewise depends on the job list. Until then a tap does nothing.
                if (dePick != null) dePick.show();
                break;
            case R.id.btn_title:
                if (joPick != null) joPick.show();
                break;
            default:
                break;
        }
    }

    /**
     * Either list may be null; that list and its picker then keep their earlier values. Each
     * non-null list replaces the stored list and gets a new picker.
     */
    @Override
    public void createDialog(ArrayList<DepartmentBean.IdName> departments, ArrayList<JobsBean.IdName> jobs) {
        if (departments != null) {
            this.departments = departments;
            ArrayList<String> list = new ArrayList<String>();
            for (DepartmentBean.IdName id : departments) {
                list.add(id.getName());
            }
            dePick = new StringPick(this, list);
            dePick.setOnSelectorListener(new StringPick.OnSelectorListener() {
                @Override
                public void onSelector(String text) {
                    // Writes the display text into the button, which is what the submit step reads
                    // back.
                    btnDepartment.setText(text);
                }
            });
        }
        if (jobs != null) {
            this.jobs = jobs;
            ArrayList<String> list2 = new ArrayList<String>();
            for (JobsBean.IdName id : jobs) {
                list2.add(id.getJobName());
            }
            joPick = new StringPick(this, list2);
            joPick.setOnSelectorListener(new StringPick.OnSelectorListener() {
                @Override
                public void onSelector(String text) {
                    btnJob.setText(text);
                }
            });
        }
    }

    /**
     * Opens the second profile step and finishes, so going back from there does not return to this
     * form.
     */
    @Override
    public void submitSuccess() {
        Intent intent = new Intent(this, PerfectInfo2Activity.class);
        startActivity(intent);
        this.finish();
    }
}
