/*
 * Searches doctors by name and shows the matches in a paged list that can be refreshed and
 * extended. Typing, the keyboard's search key, the top-right button, pull-to-refresh and reaching
 * the list's end all end in loadData, which posts the keyword with a page offset and merges the
 * reply into the list shared with the adapter. The button's label also sets its mode: with text it
 * searches, and when empty it closes the screen. The page field must be set before each loadData
 * call, because the reply handler reads it to decide between replacing and appending.
 */
package evmevo.bianque.views.patient;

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
import evmevo.bianque.adapters.MyDoctorAdapter;
import evmevo.bianque.model.PaDoctorListBean;
import evmevo.bianque.myviews.RefreshRecyclerView;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;

public class SearchActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvSearch;
    private RefreshRecyclerView rc;
    /**
     * Owned here and handed to the adapter once, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private ArrayList<PaDoctorListBean.PaDoctorEntity> data;
    private MyDoctorAdapter adapter;
    private LinearLayout activitySearch;
    /**
     * Zero-based page index; each page holds 20 rows, so page 2 starts at row 40.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        activitySearch = (LinearLayout) findViewById(R.id.activity_search);
        tvSearch = (TextView) findViewById(R.id.btn_cancel);
        tvSearch.setOnClickListener(this);
        rc = (RefreshRecyclerView) findViewById(R.id.rf_search);

        // Any editor action, such as the keyboard's search key, starts a search from the first
        // page, as the button does. Returning true consumes the action so the keyboard does not
        // also run its default action.
        getEtSearch().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                rc.setRefreshing(true);
                page = 0;
                SearchActivity.this.loadData();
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
                // The label is the only record of the button's mode, and onClick compares against
                // this exact text, so both strings must stay in step with it.
                if (!TextUtils.isEmpty(getEtSearch().getText().toString())) {
                    tvSearch.setText("搜索");
                } else {
                    tvSearch.setText("取消");
                }
            }
        });

        data = new ArrayList<>();
        adapter = new MyDoctorAdapter(data);
        rc.setAdapter(adapter);
        rc.setOnRefreshListener(new RefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefreshListener() {
                // Pulling down goes back to the first page, as the button does.
                page = 0;
                loadData();
            }
        });

        rc.setOnPullListener(new RefreshRecyclerView.onPullListener() {
            @Override
            public void onPullListener() {
                // Reaching the end asks for the next page, which is appended to the list.
                page++;
                loadData();
            }
        });

    }


    /**
     * The view is looked up again on each call instead of being held in a field.
     */
    private EditText getEtSearch() {

        return (EditText) findViewById(R.id.et_search);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_cancel:
                // Any label other than the search text closes the screen, so an empty box makes
                // the button act as cancel.
                if (tvSearch.getText().toString() == null || !tvSearch.getText().toString().equals("搜索")) {
                    finish();
                } else {
                    rc.setRefreshing(true);
                    page = 0;
                    loadData();
                }
                break;
        }
    }

    private void loadData() {
        // With no keyword no request is sent, but the refresh indicator still has to be stopped or
        // it would keep spinning.
        if (TextUtils.isEmpty(getEtSearch().getText().toString())){
            rc.setLoadFinish();
            Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("DoctorName", getEtSearch().getText().toString());
        // Offset is page times page size, for example page 3 asks for rows 60 to 79.
        params.put("DisplayStart", page * 20);
        params.put("DisplayLength", 20);
        VolleyTool.post(Constants.URL_POST_ALL_DOCTOR, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {

            @Override
            public <T> void onResponse(T result, int statusCode) {
                rc.setLoadFinish();
                PaDoctorListBean bean = (PaDoctorListBean) result;
                if (bean.getStatus() == 0) {
                    // Only the first page replaces the old results; later pages are appended.
                    if (page == 0) {
                        data.clear();
                    }
                    data.addAll(bean.getResult());
                    // A short page marks the end: 7 rows stops further paging, while a full final
                    // page of 20 leads to one more request that returns none.
                    rc.setIsLastPage(bean.getResult().size() != 20);
                    adapter.notifyDataSetChanged();
                    // The placeholder image shows only when the merged list is empty, not when
                    // just the latest page is.
                    if (data == null || data.size() == 0) {
                        rc.setEmpty(true, R.mipmap.xiaoxi_wu);
                    } else {
                        rc.setEmpty(false, 0);
                    }
                } else {
                    // A non-zero status shows the server's message and the empty placeholder,
                    // leaving the list contents as they were.
                    Toast.makeText(SearchActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                    rc.setEmpty(true, R.mipmap.xiaoxi_wu);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int statusCode) {
                // Network failures stop the indicator and show the placeholder without a message.
                rc.setLoadFinish();
                rc.setEmpty(true, R.mipmap.xiaoxi_wu);
            }
        }, 0, PaDoctorListBean.class);
    }
}
