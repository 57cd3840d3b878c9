/*
 * Searches the logged-in doctor's consultation records by patient name and lists them. A search
 * starts from the keyboard action, from pull-to-refresh, or from the top-right button when it
 * reads 搜索. As the text changes, that button flips between 搜索 and 取消, and when it reads 取消 it
 * closes the screen. loadData posts the doctor id and the typed name, refills the list and
 * switches the view to its empty state when nothing comes back or the request fails.
 */
package evmevo.bianque.views.doctor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import evmevo.bianque.adapters.ClinicAdapter;
import evmevo.bianque.model.ClinicListBean;
import evmevo.bianque.myviews.RefreshRecyclerView;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;

/**
 * 按患者姓名搜索问诊记录
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout activitySearch;
    private EditText getEtSearch() {
        return ((EditText) findViewById(R.id.et_search));
    }

    private ArrayList<ClinicListBean.ClinicBean> data;
    private ClinicAdapter adapter;
    private RefreshRecyclerView rfSearch;
    private TextView tvSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        activitySearch = ((LinearLayout) findViewById(R.id.activity_search));

        tvSearch = ((TextView) findViewById(R.id.btn_cancel));
        tvSearch.setOnClickListener(this);

        rfSearch = ((RefreshRecyclerView) findViewById(R.id.rf_search));

        // loadData clears and refills this same list object and then notifies the adapter, rather
        // than assigning a new list.
        data = new ArrayList<>();
        adapter = new ClinicAdapter(data);
        rfSearch.setAdapter(adapter);
        rfSearch.setOnRefreshListener(new RefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefreshListener() {
                loadData();

            }
        });
        getEtSearch().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Marks the list as refreshing before loading, and both loadData callbacks end it
                // with setLoadFinish.
                rfSearch.setRefreshing(true);
                loadData();
                // Returns true for every action id, so any editor action, including Enter, starts
                // a search, even when the field is empty.
                return true;
            }
        });
        getEtSearch().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // onClick reads this label to decide what to do: non-empty text makes the button
                // search and empty text makes it cancel. Until the text first changes, the label
                // is whatever the layout gives it.
                if (!TextUtils.isEmpty(getEtSearch().getText().toString())) {
                    tvSearch.setText("搜索");
                }else {
                    tvSearch.setText("取消");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (tvSearch.getText().toString()!= null && tvSearch.getText().toString().equals("搜索")){
                    rfSearch.setRefreshing(true);
                    loadData();
                }else {
                    finish();
                }
                break;
        }
    }

    private void loadData() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("DoctorId", UserTools.getUser(this).getId());
        // The name is sent as typed, so an empty field sends an empty PatientName.
        params.put("PatientName", getEtSearch().getText().toString());

        // The map is turned into JSON with StringUtil.mapToJson before posting, unlike the plain
        // map passed to VolleyTool.post in PriceActivity.
        VolleyTool.post(Constants.URL_POST_CLINIC_SEARCH, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                rfSearch.setLoadFinish();
                ClinicListBean b = (ClinicListBean) t;
                if (b.getStatus() == 0) {
                    // A successful reply replaces the previous results rather than adding to them,
                    // so each search or refresh shows only the latest matches.
                    data.clear();
                    data.addAll(b.getResult());

                    if (data==null||data.size()==0) {
                        rfSearch.setEmpty(true, R.mipmap.wodezhenshi);
                    } else {
                        rfSearch.setEmpty(false, 0);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-zero status shows the server message and the empty state without
                    // clearing data.
                    Toast.makeText(SearchActivity.this, b.getMessage(), Toast
                            .LENGTH_SHORT).show();
                    rfSearch.setEmpty(true, R.mipmap.wodezhenshi);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                rfSearch.setLoadFinish();
                rfSearch.setEmpty(true, R.mipmap.wodezhenshi);
            }
        }, 0, ClinicListBean.class);

    }
}
