/*
 * Shows one page of appointments for a day and time type in a RecyclerView inside a
 * pull-to-refresh layout. newInstance puts the day and type in the arguments, onCreate reads them
 * back, and onCreateView starts the first load. loadNewData and refresh let the parent reload the
 * page later. Each reply replaces the adapter and switches between the list and an empty view.
 */
package evmevo.bianque.views.doctor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.adapters.AppointmentListAdapter;
import evmevo.bianque.model.AppointmentListBean;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;

public class AppointmentListFragment extends Fragment {

    private RecyclerView rc;
    private SwipeRefreshLayout srf;
    private AppointmentListAdapter adapter;
    private AppointmentListBean.ResultEntity data;
    /**
     * Day text sent as AppointmentData; the parent builds it as year-month-day with month and day
     * unpadded.
     */
    private String time;
    /**
     * Time type sent as EnumTimeType, 1 to 3 by pager position.
     */
    private int enumTimeType;
    private RelativeLayout rlEmpty;

    public static AppointmentListFragment newInstance(String time, int enumTimeType) {
        AppointmentListFragment fragment = new AppointmentListFragment();
        Bundle args = new Bundle();
        args.putString("time", time);
        // Kept in the arguments so that a fragment re-created by the framework gets the same day
        // and type back in onCreate.
        args.putInt("EnumTimeType", enumTimeType);
        fragment.setArguments(args);
        return fragment;
    }

    public AppointmentListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            time = getArguments().getString("time");
            enumTimeType = getArguments().getInt("EnumTimeType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, null);
        initView(view);
        data = new AppointmentListBean.ResultEntity();
        rc.setLayoutManager(new LinearLayoutManager(getContext()));
        srf.setColorSchemeColors(
                ContextCompat.getColor(getContext(), R.color.colorAccent),
                ContextCompat.getColor(getContext(), R.color.yellow),
                ContextCompat.getColor(getContext(), R.color.colorAccent),
                ContextCompat.getColor(getContext(), R.color.yellow)
        );
        adapter = new AppointmentListAdapter(data);
        rc.setAdapter(adapter);
        // The spinner is switched on before the first request and off again in both callbacks of
        // loadData.
        srf.setRefreshing(true);
        loadData();
        srf.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        return view;
    }

    /**
     * Needs onCreateView to have run, because srf is assigned only there; the parent calls this
     * for each page it holds.
     */
    public void loadNewData(String time, int enumTimeType) {
        this.time = time;
        this.enumTimeType = enumTimeType;
        srf.setRefreshing(true);
        loadData();
    }

    public void refresh() {
        srf.setRefreshing(true);
        loadData();
    }

    private void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("AppointmentData", time);
        params.put("DoctorId", UserTools.getUser(getContext()).getId());
        params.put("EnumTimeType", enumTimeType);
        VolleyTool.post(Constants.URL_POST_ORDER_LIST, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                srf.setRefreshing(false);
                AppointmentListBean baseBean = (AppointmentListBean) t;
                if (baseBean.getStatus() == 0) {
                    data = baseBean.getResult();
                    // A fresh adapter is set for each reply rather than updating the old one, so
                    // the rows shown are exactly the latest result.
                    rc.setAdapter(new AppointmentListAdapter(data));
                    // A null or empty order list hides the RecyclerView and shows the empty
                    // layout; any rows bring the list back.
                    if (data.getOrderListBody() == null || data.getOrderListBody().size() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                        rc.setVisibility(View.GONE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                        rc.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-zero status keeps the previous rows and visibility and only shows the
                    // server's message.
                    Toast.makeText(getContext(), baseBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                // A failed request only stops the spinner; the old list stays.
                srf.setRefreshing(false);
            }
        }, 0, AppointmentListBean.class);
    }

    private void initView(View view) {
        rc = (RecyclerView) view.findViewById(R.id.list);
        srf = (SwipeRefreshLayout) view.findViewById(R.id.sr);
        adapter = new AppointmentListAdapter(data);
        rlEmpty = (RelativeLayout) view.findViewById(R.id.rl_empty);
    }
}
