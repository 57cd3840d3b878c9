/*
 * Shows the customer's services in a RefreshRecyclerView taken from the inflated layout, along
 * with an unread-message badge in the title bar. The badge count is stored as a string under "msg"
 * in the "messageNumber" preferences. initMsgNumber reads it on every onResume. Clicking the
 * title's right button clears the stored count, hides the badge and opens MessageActivity. The
 * list loads on view creation and on each refresh, and the fuwu_wu image marks the empty state.
 */
package evmevo.bianque.views.patient.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.adapters.ServiceAdapter;
import evmevo.bianque.model.MyServiceLiseBean;
import evmevo.bianque.myviews.RefreshRecyclerView;
import evmevo.bianque.myviews.TitleView;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.patient.MessageActivity;

public class ServiceFragment extends Fragment {

    private RefreshRecyclerView rc;
    private ServiceAdapter adapter;
    private ArrayList<MyServiceLiseBean.MyServiceBean> data;
    /**
     * Badge view showing the stored unread count, capped at 99.
     */
    private TextView tvNumber;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleView titleView = (TitleView) view.findViewById(R.id.titleView);
        // The listener uses tvNumber, which is assigned a few lines later. This works because a
        // click can only arrive after onViewCreated has returned.
        titleView.setRightClick(new TitleView.RightClick() {
            @Override
            public void onClick() {
                SharedPreferences preferences = getContext().getSharedPreferences("messageNumber", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Writing an empty string is what initMsgNumber reads as no badge. commit writes
                // synchronously, so the value is in place before MessageActivity starts.
                editor.putString("msg", "");
                editor.commit();
                tvNumber.setVisibility(View.GONE);
                Intent intent = new Intent(getContext(), MessageActivity.class);
                startActivity(intent);
            }
        });
        data = new ArrayList<>();
        adapter = new ServiceAdapter(data);
        tvNumber = (TextView) view.findViewById(R.id.tv_number);
        // Unlike the other list fragments, the list view comes from the layout here, so rc_service
        // must exist in fragment_service.
        rc = (RefreshRecyclerView) view.findViewById(R.id.rc_service);
        rc.setAdapter(adapter);
        rc.setOnRefreshListener(new RefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefreshListener() {
                loadData();
            }
        });
        // The spinner is set before the first load, and setLoadFinish in either callback ends it.
        rc.setRefreshing(true);
        loadData();

    }


    @Override
    public void onResume() {
        super.onResume();
        // The badge is re-read every time the fragment resumes, so a count stored while it was
        // hidden shows up on return.
        initMsgNumber();
    }

    public void initMsgNumber() {
        SharedPreferences preferences = getContext().getSharedPreferences("messageNumber", Context.MODE_PRIVATE);
        String nu = preferences.getString("msg", "");
        // An empty or "0" value clears and hides the badge.
        if (TextUtils.isEmpty(nu) || "0".equals(nu)) {
            tvNumber.setText("");
            tvNumber.setVisibility(View.GONE);
        } else {
            // Values above 99 are shown as "99": "150" displays "99", while "42" displays as is.
            if (Integer.valueOf(nu) > 99) {
                nu = "99";
            }
            tvNumber.setText(nu);
            tvNumber.setVisibility(View.VISIBLE);
        }
    }

    public void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        // Only the customer id is sent, so the whole service list comes back in one response.
        params.put("CustomerId", UserTools.getUser(getContext()).getId());

        VolleyTool.HTTPListener listener = new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                rc.setLoadFinish();
                MyServiceLiseBean bean = (MyServiceLiseBean) t;
                // On status 0 the list is replaced and the empty state is set before
                // notifyDataSetChanged; both run before the callback returns.
                if (bean.getStatus() == 0) {
                    data.clear();
                    data.addAll(bean.getResult());
                    if (data == null || data.size() == 0) {
                        rc.setEmpty(true, R.mipmap.fuwu_wu);
                    } else {
                        rc.setEmpty(false, 0);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-zero status toasts the server message and shows the empty image,
                    // keeping the old rows.
                    Toast.makeText(getContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                    rc.setEmpty(true, R.mipmap.fuwu_wu);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                // Network errors end loading and show the empty image.
                rc.setLoadFinish();
                rc.setEmpty(true, R.mipmap.fuwu_wu);
            }
        };
        VolleyTool.post(Constants.URL_POST_MYSERVICE_LIST, StringUtil.mapToJson(params), listener, 0, MyServiceLiseBean.class);

    }
}
