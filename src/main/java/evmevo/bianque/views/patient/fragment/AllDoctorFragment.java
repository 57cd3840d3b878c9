/*
 * Shows a paged list of all doctors for the signed-in customer inside a RefreshRecyclerView that
 * is built in code rather than inflated. onViewCreated hands the shared data list to the adapter
 * and starts the first load. A refresh resets page to 0 and a pull at the end increments it, and
 * both then go through loadData. loadData posts the customer id with an offset of page * 20 and a
 * length of 20. Its callback either replaces or extends data, updates the last-page flag and
 * switches the empty image on or off.
 */
package evmevo.bianque.views.patient.fragment;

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
import evmevo.bianque.adapters.AllDoctorAdapter;
import evmevo.bianque.model.PaDoctorListBean;
import evmevo.bianque.myviews.RefreshRecyclerView;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;

public class AllDoctorFragment extends Fragment {
    private RefreshRecyclerView rc;
    private AllDoctorAdapter adapter;
    /**
     * The same list instance is given to the adapter and then changed in place before
     * notifyDataSetChanged, so it must not be reassigned once the adapter exists.
     */
    private ArrayList<PaDoctorListBean.PaDoctorEntity> data;
    /**
     * Zero-based page index, read by loadData when it builds the request offset and by the
     * response callback when it decides between replacing and appending.
     */
    private int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rc = new RefreshRecyclerView(getContext());
        rc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rc;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        data = new ArrayList<>();
        adapter = new AllDoctorAdapter(data);
        rc.setAdapter(adapter);
        // Shows the spinner for the first load; setLoadFinish in either callback hides it again.
        rc.setRefreshing(true);
        loadData();
        rc.setOnRefreshListener(new RefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefreshListener() {
                // Pulling down goes back to the first page, so the response replaces the list.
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

    private void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("CustomerId", UserTools.getUser(getContext()).getId());
        // The offset is counted in items, not pages: page 0 asks from 0, and page 2 asks from 40
        // for the next 20.
        params.put("DisplayStart", page * 20);
        params.put("DisplayLength", 20);

        VolleyTool.HTTPListener listener = new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                // Called first in both callbacks so the refresh or pull indicator stops whatever
                // the outcome.
                rc.setLoadFinish();
                PaDoctorListBean bean = (PaDoctorListBean) t;
                // A status of 0 is treated as success; any other status skips the list update
                // entirely.
                if (bean.getStatus() == 0) {
                    // Only a first-page response drops the old rows; later pages keep them and are
                    // added after them.
                    if (page == 0)
                        data.clear();
                    data.addAll(bean.getResult());
                    // A page holding exactly 20 rows keeps further pulls enabled, while 13 rows
                    // marks the end. If the total is a multiple of 20, the next pull returns 0
                    // rows and marks the end then.
                    rc.setIsLastPage(bean.getResult().size() != 20);
                    adapter.notifyDataSetChanged();
                    if (data == null || data.size() == 0) {
                        rc.setEmpty(true, R.mipmap.xiaoxi_wu);
                    } else {
                        rc.setEmpty(false, 0);
                    }
                } else {
                    // On a non-zero status the server message is shown and the empty image is set,
                    // but the rows already in data stay.
                    Toast.makeText(getContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                    rc.setEmpty(true, R.mipmap.xiaoxi_wu);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                rc.setLoadFinish();
                // A network error ends loading and shows the empty image without touching data or
                // page.
                rc.setEmpty(true, R.mipmap.xiaoxi_wu);
            }
        };
        VolleyTool.post(Constants.URL_POST_ALL_DOCTOR, StringUtil.mapToJson(params), listener, 0, PaDoctorListBean.class);
    }
}
