/*
 * Loads one order's prescription and lays out a row for each drug. onCreate shows the loading
 * dialog before loadData posts the order id, and both callbacks dismiss it. A zero Status with a
 * result goes to putData; otherwise the server message is toasted. putData fills the header
 * fields, clears the drug list, and then either shows the empty notice or inflates item_drug for
 * each drug.
 */
package evmevo.bianque.views.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.DrugBean;
import evmevo.bianque.model.MyPrescriptionBean;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;

/**
 * 处方：按 extra "OrderId"（int）读取该订单的处方，列出医生开的药品。
 */
public class PrescriptionActivity extends BaseActivity {

    private TextView tvDoctorName;
    private TextView tvDoTitle;
    private TextView tvPaName;
    private TextView tvTime;
    private TextView tvEmpty;
    private LinearLayout llDrugs;
    /**
     * Created and shown in onCreate and dismissed by whichever callback runs, so loadData must
     * come after its show().
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription);
        tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        tvDoTitle = (TextView) findViewById(R.id.tv_do_title);
        tvPaName = (TextView) findViewById(R.id.tv_pa_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        llDrugs = (LinearLayout) findViewById(R.id.ll_drugs);
        dialog = new LoadingDialog(this);
        dialog.show();
        loadData();
    }

    private void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        // Without the extra, 0 is sent as the order id.
        params.put("OrderId", getIntent().getIntExtra("OrderId", 0));
        VolleyTool.post(Constants.URL_POST_SERVICE_PRESCRIPTION, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                dialog.dismiss();
                MyPrescriptionBean bean = (MyPrescriptionBean) t;
                if (bean.getStatus() == 0 && bean.getResult() != null) {
                    putData(bean.getResult());
                } else {
                    Toast.makeText(PrescriptionActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                dialog.dismiss();
            }
        }, 0, MyPrescriptionBean.class);
    }

    private void putData(MyPrescriptionBean.MyPrescription data) {
        tvDoctorName.setText(data.getDoctorName());
        tvDoTitle.setText(data.getDoctorJob());
        tvPaName.setText(data.getPatientName());
        tvTime.setText(data.getAppointmentDate() + " " + data.getAppointmentTime());
        // Cleared first, so a second call to putData does not append rows after the old ones.
        llDrugs.removeAllViews();
        // PrescriptionsItems is null when the doctor prescribed nothing.
        if (data.getPrescriptionsItems() == null || data.getPrescriptionsItems().isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        // Hidden again here, so a list that had no drugs before and has some now does not keep the
        // notice.
        tvEmpty.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (DrugBean drug : data.getPrescriptionsItems()) {
            // Inflating with the parent but with attachToRoot false gives the row llDrugs' layout
            // params and leaves the adding to addView below.
            View row = inflater.inflate(R.layout.item_drug, llDrugs, false);
            ((TextView) row.findViewById(R.id.tv_drug_name)).setText(drug.getDrugName());
            // e.g. "2盒"
            ((TextView) row.findViewById(R.id.tv_drug_count)).setText(drug.getCounts() + (drug.getUnitName() == null ? "" : drug.getUnitName()));
            // Counts is concatenated as it is and a null unit adds nothing, so a drug without a
            // unit shows only its number.
            llDrugs.addView(row);
        }
    }
}
