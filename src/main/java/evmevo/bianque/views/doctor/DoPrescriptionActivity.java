/*
 * Shows the patient details passed in the intent, collects a diagnosis and a list of drugs added
 * one at a time through AddPrescriptionDialog, and posts them together as one JSON body. drugs is
 * the single source for both the on-screen rows and the submitted items: showDrugs rebuilds the
 * rows after each add or delete, and onSubmit converts the same list. The loading dialog is
 * created on the first submit and reused after that, and the server's status decides whether the
 * screen closes or stays open for another try.
 */
package evmevo.bianque.views.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.BaseBean;
import evmevo.bianque.model.PrescriptionModel;
import evmevo.bianque.myviews.AddPrescriptionDialog;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;

/**
 * 撰写处方：医生为一个订单（"OrderId"）填写诊断结果、用 AddPrescriptionDialog 添加药品，
 * 一并提交到 URL_POSET_PRESCRIBE，成功后以 RESULT_OK 返回预约列表（请求码 10）。
 */
public class DoPrescriptionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 0 when the "OrderId" extra is missing.
     */
    private int orderId;
    private LinearLayout llDrugs;
    /**
     * Holds only drugs whose count parsed to a positive int, which onSubmit relies on when it
     * parses Counts again.
     */
    private ArrayList<PrescriptionModel> drugs = new ArrayList<>();
    private LoadingDialog dialog;

    /**
     * Looked up again on each call rather than kept in a field.
     */
    private EditText getEtResult() {
        return (EditText) findViewById(R.id.et_result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_prescription);
        Intent intent = getIntent();
        // A gender of 0, which is also the default when the extra is absent, shows 女; any other
        // value shows 男.
        orderId = intent.getIntExtra("OrderId", 0);
        ((TextView) findViewById(R.id.tv_name)).setText("问诊用户：" + intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_sex)).setText("用户性别：" + (intent.getIntExtra("gender", 0) == 0 ? "女" : "男"));
        ((TextView) findViewById(R.id.tv_age)).setText("用户年龄：" + intent.getIntExtra("age", 0) + "周岁");
        ((TextView) findViewById(R.id.tv_phone)).setText("联系电话：" + intent.getStringExtra("phone"));
        llDrugs = (LinearLayout) findViewById(R.id.ll_drugs);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add: // 添加药品
                AddPrescriptionDialog addDialog = new AddPrescriptionDialog(this);
                addDialog.setOnAddOklistener(new AddPrescriptionDialog.OnAddOkListener() {
                    @Override
                    public void onOkClick(PrescriptionModel bean) {
                        // The dialog hands the number over as typed; the server keeps whole counts.
                        int counts;
                        try {
                            counts = Integer.parseInt(bean.getCounts().trim());
                        } catch (NumberFormatException e) {
                            // A blank or non-numeric entry such as "2.5" falls to 0 and is
                            // rejected below, as is a negative number.
                            counts = 0;
                        }
                        if (counts <= 0) {
                            Toast.makeText(DoPrescriptionActivity.this, "药品数量需为正整数", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        drugs.add(bean);
                        showDrugs();
                    }
                });
                addDialog.show();
                break;
            case R.id.btn_submit:
                onSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the drug rows from drugs; each row's delete removes that drug.
     */
    private void showDrugs() {
        // Clearing and re-inflating every row keeps the rows in the same order and number as
        // drugs.
        llDrugs.removeAllViews();
        for (final PrescriptionModel drug : drugs) {
            View item = LayoutInflater.from(this).inflate(R.layout.item_d_drug, llDrugs, false);
            ((TextView) item.findViewById(R.id.tv_drug_name)).setText(drug.getDrugName());
            ((TextView) item.findViewById(R.id.tv_drug_count)).setText(drug.getCounts().trim() + drug.getUnit());
            item.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes this row's own drug object and redraws, so the row and its list
                    // entry go together.
                    drugs.remove(drug);
                    showDrugs();
                }
            });
            llDrugs.addView(item);
        }
    }

    /**
     * Sends OrderId, DoctorId, the diagnosis text and the drugs as PrescriptionsItems, each with
     * the DrugBean names DrugName, UnitId, UnitName and Counts.
     */
    private void onSubmit() {
        String result = getEtResult().getText().toString();
        // Whitespace-only text counts as empty, but the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(result.trim())) {
            Toast.makeText(this, "请填写诊断结果", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        // An empty drug list is allowed; it sends an empty PrescriptionsItems array.
        for (PrescriptionModel drug : drugs) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("DrugName", drug.getDrugName());
            item.put("UnitId", drug.getUnitId());
            item.put("UnitName", drug.getUnit());
            // This parse cannot fail, because each count was checked as a positive int when it was
            // added; e.g. " 3 " gives 3.
            item.put("Counts", Integer.parseInt(drug.getCounts().trim()));
            items.add(item);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("OrderId", orderId);
        params.put("DoctorId", UserTools.getUser(this).getId());
        params.put("Diagnosis", result);
        // Gson writes this list of maps as a JSON array of objects inside the body.
        params.put("PrescriptionsItems", items);
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.show();
        // The reply is parsed as BaseBean; request code 0 goes unused because this listener serves
        // only this call.
        VolleyTool.post(Constants.URL_POSET_PRESCRIBE, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                dialog.dismiss();
                BaseBean b = (BaseBean) t;
                // Status 0 means success: the screen returns RESULT_OK and closes. Any other
                // status shows the server's message and keeps the form for a retry.
                if (b.getStatus() == 0) {
                    Toast.makeText(DoPrescriptionActivity.this, "处方提交成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(DoPrescriptionActivity.this, b.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                // Network and parse errors dismiss the loading dialog and leave the form as it was
                // filled in.
                dialog.dismiss();
                Toast.makeText(DoPrescriptionActivity.this, "提交失败请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }, 0, BaseBean.class);
    }
}
