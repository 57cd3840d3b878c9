/*
 * Shows the signed-in customer's own doctors as a single unpaged list in a RefreshRecyclerView
 * built in code. It loads on view creation and again on each refresh, and every successful
 * response replaces the whole list. Unlike the all-doctors tab there is no page counter and no
 * end-of-list pull listener.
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
import evmevo.bianque.adapters.MyDoctorAdapter;
import evmevo.bianque.model.PaDoctorListBean;
import evmevo.bianque.myviews.RefreshRecyclerView;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;

public class MyDoctorFragment extends Fragment {
    private RefreshRecyclerView rc;
    private MyDoctorAdapter adapter;
    /**
     * Shared with the adapter and changed in place, so it must keep the same instance.
     */
    private ArrayList<PaDoctorListBean.PaDoctorEntity> data;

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
        adapter = new MyDoctorAdapter(data);
        rc.setAdapter(adapter);
        // The spinner shows for the first load and is stopped by setLoadFinish in either callback.
        rc.setRefreshing(true);
        loadData();
        rc.setOnRefreshListener(new RefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefreshListener() {
                loadData();
            }
        });
    }

    private void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        // Only the customer id is sent; there are no offset or length fields, so the server
        // returns the full list at once.
        params.put("CustomerId", UserTools.getUser(getContext()).getId());

        VolleyTool.HTTPListener listener = new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                // Runs before the status check so the indicator stops on failures too.
                rc.setLoadFinish();
                PaDoctorListBean bean = (PaDoctorListBean) t;
                if (bean.getStatus() == 0) {
                    // The list is always cleared because each response is the complete set.
                    data.clear();
                    data.addAll(bean.getResult());
                    adapter.notifyDataSetChanged();
                    if (data == null || data.size() == 0) {
                        rc.setEmpty(true, R.mipmap.xiaoxi_wu);
                    } else {
                        rc.setEmpty(false, 0);
                    }
                } else {
                    // A non-zero status toasts the server message and shows the empty image,
                    // leaving the old rows in data.
                    Toast.makeText(getContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                    rc.setEmpty(true, R.mipmap.xiaoxi_wu);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                // On a network error loading ends and the empty image is shown.
                rc.setLoadFinish();
                rc.setEmpty(true, R.mipmap.xiaoxi_wu);
            }
        };
        VolleyTool.post(Constants.URL_POST_MY_DOCTOR, StringUtil.mapToJson(params), listener, 0, PaDoctorListBean.class);
    }


}
