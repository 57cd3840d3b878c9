/*
 * Lists the doctor's clinic records in a refreshable list and opens SearchActivity from the
 * title's right button. onViewCreated wires the list, shows the refresh state and makes the first
 * load, and pulling the list calls loadData again. loadData posts the doctor id with an empty
 * patient name and fills the shared list from the reply.
 */
package evmevo.bianque.views.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.adapters.ClinicAdapter;
import evmevo.bianque.model.ClinicListBean;
import evmevo.bianque.myviews.RefreshRecyclerView;
import evmevo.bianque.myviews.TitleView;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.doctor.SearchActivity;

public class ClinicFragment extends Fragment {

    private RefreshRecyclerView rc;

    public ClinicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clinic, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleView titleView = (TitleView) view.findViewById(R.id.titleView);
        titleView.setRightClick(new TitleView.RightClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
        // data is the list handed to the adapter; loadData clears and refills it in place and
        // never reassigns it.
        data = new ArrayList<>();
        adapter = new ClinicAdapter(data);
        rc = (RefreshRecyclerView) view.findViewById(R.id.rc_service);
        rc.setAdapter(adapter);
        rc.setOnRefreshListener(new RefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefreshListener() {
                loadData();
            }
        });
        rc.setRefreshing(true);
        loadData();
    }


    private ArrayList<ClinicListBean.ClinicBean> data;
    private ClinicAdapter adapter;

    private void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("DoctorId", UserTools.getUser(getContext()).getId());
        params.put("PatientName", "");
        VolleyTool.post(Constants.URL_POST_CLINIC_SEARCH, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                // Ends the loading state first on every outcome: success, server refusal or
                // network failure.
                rc.setLoadFinish();
                ClinicListBean bean = (ClinicListBean) t;
                if (bean.getStatus() == 0) {
                    // Cleared before adding, so a refresh replaces the rows instead of appending
                    // to them.
                    data.clear();
                    data.addAll(bean.getResult());
                    if (data == null || data.size() == 0) {
                        // An empty result shows the empty view with its image; otherwise
                        // setEmpty(false, 0) hides it.
                        rc.setEmpty(true, R.mipmap.wodezhenshi);
                    } else {
                        rc.setEmpty(false, 0);
                    }
                    // Needed because the list was changed in place; without it the view is not
                    // told of the new rows.
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                    // A server refusal shows its message and the empty view, while the previous
                    // rows stay in data.
                    rc.setEmpty(true, R.mipmap.wodezhenshi);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                rc.setLoadFinish();
                // A network failure shows the empty view without any message.
                rc.setEmpty(true, R.mipmap.wodezhenshi);
            }
        }, 0, ClinicListBean.class);
    }

}
