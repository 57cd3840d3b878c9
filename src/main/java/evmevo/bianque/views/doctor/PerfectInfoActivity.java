/*
 * Collects a doctor's profile details (name, hospital, department, job title, treated conditions
 * and a head photo) and hands them to PerfectInfoHelper for submission. onCreate wires the views
 * and asks the helper to load data. createDialog, the PerfectInfoView callback, receives the
 * department and job lists, keeps them, and builds a picker for each list that writes the choice
 * into its button's text. Photo picks return through onActivityResult, where the request code
 * decides whether the path is the head photo or the title image. On submit the inputs are
 * validated, the button texts are mapped back to ids through the stored lists, and everything goes
 * to helper.submit.
 */
package evmevo.bianque.views.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import evmevo.bianque.R;
import evmevo.bianque.model.DepartmentBean;
import evmevo.bianque.model.JobsBean;
import evmevo.bianque.myviews.StringPick;
import evmevo.bianque.presenters.PerfectInfoHelper;
import evmevo.bianque.presenters.viewinterface.PerfectInfoView;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.BaseActivity;
import evmevo.bianque.views.SelectPicActivity;

/**
 * 完善个人信息
 */
public class PerfectInfoActivity extends BaseActivity implements View
        .OnClickListener, PerfectInfoView {

    private LinearLayout activityPerfectInfo;
    /**
     * The presenter is built in onCreate with this activity passed for both constructor arguments,
     * and it is used both to load the picker data and to submit.
     */
    private PerfectInfoHelper helper;
    /**
     * Looks the view up on each call instead of caching it, so it works only after setContentView
     * has run in onCreate.
     */
    private EditText getEtName() {
        return ((EditText) findViewById(R.id.et_name));
    }

    private EditText getEtHospital() {
        return ((EditText) findViewById(R.id.et_hospital));
    }

    private EditText getEtAbility() {
        return ((EditText) findViewById(R.id.et_ability));
    }

    private Button btnDepartment;
    private Button btnJob;
    private RelativeLayout rlTitleImg;
    private ImageView imvTitle;
    private ImageButton imbHead;
    private StringPick dePick;
    private StringPick joPick;
    /**
     * These lists are kept from createDialog, and submit scans them to turn the selected button
     * text back into an id.
     */
    private ArrayList<DepartmentBean.IdName> departments;
    private ArrayList<JobsBean.IdName> jobs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info);

        activityPerfectInfo = ((LinearLayout) findViewById(R.id.activity_perfect_info));

        btnDepartment = ((Button) findViewById(R.id.btn_department));
        btnDepartment.setOnClickListener(this);

        btnJob = ((Button) findViewById(R.id.btn_title));
        btnJob.setOnClickListener(this);

        rlTitleImg = ((RelativeLayout) findViewById(R.id.rl_title_img));
        imvTitle = ((ImageView) findViewById(R.id.imv_title));
        imbHead = ((ImageButton) findViewById(R.id.imb_push_head));
        imbHead.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        rlTitleImg.setOnClickListener(this);

        helper = new PerfectInfoHelper(this,this);
        helper.loadData();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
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
                    Toast.makeText(this, "请输入您的主治项目", Toast.LENGTH_SHORT).show();
                    return;
                }
                // headPath is set only by a successful pick with request code 1; titlePath is not
                // checked here and may still be null when passed to submit.
                if (TextUtils.isEmpty(headPath)) {
                    Toast.makeText(this, "请上传您的头像", Toast.LENGTH_SHORT).show();
                    return;
                }



                // Linear search by display name. If nothing matches, the id stays 0 and 0 is sent.
                // Example: with a list of [{id 3, 内科}] and a button text of 内科, DepartmentId
                // becomes 3.
                int departmentId = 0;
                for (DepartmentBean.IdName i : departments) {
                    if (i.getName().equals(department)) {
                        departmentId = i.getId();
                        break;
                    }
                }
                int jobId = 0;
                // Jobs are matched by getJobName, the same field createDialog used for the picker
                // labels, so a title chosen from the picker finds its entry; if two entries share
                // a name, the first one wins.
                for (JobsBean.IdName i : jobs) {
                    if (i.getJobName().equals(job)) {
                        jobId = i.getId();
                        break;
                    }
                }

                HashMap<String, String> params = new HashMap<>();
                // Ids are sent as strings because params is a String map, and the photo paths go
                // to submit as separate arguments rather than in this map.
                params.put("Id", "" + UserTools.getUser(this).getId());
                params.put("Name", name);
                params.put("Hospital", hospital);
                params.put("DepartmentId", "" + departmentId);
                params.put("Attending", attending);
                params.put("JobId", "" + jobId);

                helper.submit(params, headPath, titlePath);
                break;
            case R.id.btn_department:
                // dePick and joPick exist only after createDialog has received a non-null list;
                // until then a tap does nothing.
                if (dePick != null) dePick.show();
                break;
            case R.id.btn_title:
                if (joPick != null) joPick.show();
                break;
            case R.id.rl_title_img:
                toCheckPhoto(2);
                break;
            case R.id.imb_push_head:
                toCheckPhoto(1);
                break;
        }
    }

    /**
     * 选择图片
     */
    private void toCheckPhoto(int tag) {
        // The tag argument becomes the request code (1 for the head photo, 2 for the title image),
        // while the extra sent to the picker is always 1. onActivityResult tells the two picks
        // apart only by the request code.
        Intent i = new Intent(this, SelectPicActivity.class);
        i.putExtra("tag", 1);
        startActivityForResult(i, tag);
    }

    private String headPath;
    private String titlePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // The bitmap is decoded once for any OK result, before the switch decides which field
            // and view it belongs to; other request codes decode it but store nothing.
            Bitmap b = BitmapFactory.decodeFile(data.getStringExtra("photo_path"));
            switch (requestCode) {
                case 1:
                    headPath = data.getStringExtra("photo_path");
                    imbHead.setImageBitmap(b);
                    break;
                case 2:
                    titlePath = data.getStringExtra("photo_path");
                    imvTitle.setImageBitmap(b);
                    break;
            }
        }
    }


    @Override
    public void createDialog(ArrayList<DepartmentBean.IdName> de,ArrayList<JobsBean.IdName> job) {
        // Each list is handled on its own, so a null department list still lets the job picker be
        // built, and the reverse. A null list leaves any earlier picker and list in place.
        if (de != null) {
            departments = de;
            ArrayList<String> strings = new ArrayList<>();
            for (DepartmentBean.IdName s : de) {
                strings.add(s.getName());
            }
            dePick = new StringPick(this, strings);
            dePick.setOnSelectorListener(new StringPick.OnSelectorListener() {
                @Override
                public void onSelector(String s) {
                    // Submit reads this button text back, both for its empty check and for the
                    // name-to-id lookup.
                    btnDepartment.setText(s);
                }
            });
        }

        if (job != null) {
            jobs = job;
            ArrayList<String> strings = new ArrayList<>();
            for (JobsBean.IdName s : job) {
                strings.add(s.getJobName());
            }
            joPick = new StringPick(this, strings);
            joPick.setOnSelectorListener(new StringPick.OnSelectorListener() {
                @Override
                public void onSelector(String s) {
                    btnJob.setText(s);
                }
            });
        }
    }

    @Override
    public void submitSuccess() {

    }
}
