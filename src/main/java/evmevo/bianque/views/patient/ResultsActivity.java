/*
 * Loads one order's diagnosis and shows it with the doctor, the patient and the appointment time.
 * The loading dialog is shown in onCreate before loadData posts the order id, and both callbacks
 * dismiss it. A zero Status with a result reaches putData; otherwise the server message is
 * toasted. ResultsBean and Results are the types VolleyTool is asked to parse the reply into.
 */
package evmevo.bianque.views.patient;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.EntityBaseBean;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;

/**
 * 诊断结果：按 extra "OrderId"（int）读取该订单的诊断结果（患者和医生都从这里查看）。
 */
public class ResultsActivity extends BaseActivity {

    private TextView tvDoctorName;
    private TextView tvDoTitle;
    private TextView tvPaName;
    private TextView tvTime;
    private TextView tvResults;
    /**
     * Shown once in onCreate and dismissed by whichever callback runs.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        tvDoTitle = (TextView) findViewById(R.id.tv_do_title);
        tvPaName = (TextView) findViewById(R.id.tv_pa_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvResults = (TextView) findViewById(R.id.tv_results);
        dialog = new LoadingDialog(this);
        dialog.show();
        loadData();
    }

    private void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        // A missing extra sends 0 as the order id.
        params.put("OrderId", getIntent().getIntExtra("OrderId", 0));
        VolleyTool.post(Constants.URL_POST_SERVICE_RESULTS, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                dialog.dismiss();
                // The cast holds because ResultsBean.class is passed below as the reply type.
                ResultsBean bean = (ResultsBean) t;
                if (bean.getStatus() == 0 && bean.getResult() != null) {
                    putData(bean.getResult());
                } else {
                    Toast.makeText(ResultsActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                dialog.dismiss();
            }
        }, 0, ResultsBean.class);
    }

    private void putData(Results data) {
        // putData is reached only with a non-null result, so its getters are called without a
        // check.
        tvDoctorName.setText(data.getDoctorName());
        tvDoTitle.setText(data.getDoctorJob());
        tvPaName.setText(data.getPatientName());
        tvTime.setText(data.getAppointmentDate() + " " + data.getAppointmentTime());
        // An order the doctor has not yet written up has no diagnosis.
        tvResults.setText(TextUtils.isEmpty(data.getDiagnosis()) ? "暂无诊断结果" : data.getDiagnosis());
    }

    /**
     * Reply of URL_POST_SERVICE_RESULTS: Status, Message and the order's diagnosis in Result.
     */
    public static class ResultsBean extends EntityBaseBean<Results> {
    }

    /**
     * One order's diagnosis, named like the other order beans (Gson reads the field names).
     */
    public static class Results {
        /**
         * The capitalised field names match the reply's keys; if one is renamed, that value stays
         * null after parsing.
         */
        private String PatientName;
        private String DoctorName;
        private String DoctorJob;
        private String AppointmentDate;
        private String AppointmentTime;
        /**
         * The doctor's written diagnosis.
         */
        private String Diagnosis;

        public String getPatientName() {
            return PatientName;
        }

        public String getDoctorName() {
            return DoctorName;
        }

        public String getDoctorJob() {
            return DoctorJob;
        }

        public String getAppointmentDate() {
            return AppointmentDate;
        }

        public String getAppointmentTime() {
            return AppointmentTime;
        }

        public String getDiagnosis() {
            return Diagnosis;
        }
    }
}
