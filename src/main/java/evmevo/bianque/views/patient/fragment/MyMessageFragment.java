/*
 * Lists messages addressed to the signed-in user in a RefreshRecyclerView built in code. It loads
 * once when the view is created and again on each pull-to-refresh. Each successful response
 * replaces the list with the result's message items. Failures show the empty image.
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
import evmevo.bianque.adapters.MyMessageAdapter;
import evmevo.bianque.model.MessageListBean;
import evmevo.bianque.myviews.RefreshRecyclerView;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;

public class MyMessageFragment extends Fragment {

    private RefreshRecyclerView rc;
    private MyMessageAdapter adapter;
    /**
     * Shared with the adapter and changed in place before each notify.
     */
    private ArrayList<MessageListBean.MessageBean> data;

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
        adapter = new MyMessageAdapter(data);
        rc.setAdapter(adapter);
        // Starts the spinner for the first load; both callbacks call setLoadFinish.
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
        // The message query is keyed by the user's identity type and user id, both read from the
        // stored user.
        params.put("MessageType", UserTools.getUser(getContext()).getIdentityType());
        params.put("ForeignKeyId", UserTools.getUser(getContext()).getId());
        // The listener is passed inline with request code 0, which neither callback reads.
        VolleyTool.post(Constants.URL_POST_GET_MESSAGE, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                rc.setLoadFinish();
                MessageListBean bean = (MessageListBean) t;
                if (bean.getStatus() == 0) {
                    data.clear();
                    // Rows come from the message items inside the result, not from the result
                    // object itself.
                    data.addAll(bean.getResult().getMessageItems());
                    adapter.notifyDataSetChanged();
                    if (data == null || data.size() == 0) {
                        rc.setEmpty(true, R.mipmap.xiaoxi_wu);
                    } else {
                        rc.setEmpty(false, 0);
                    }
                } else {
                    // A non-zero status toasts the server message and shows the empty image
                    // without clearing data.
                    Toast.makeText(getContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                    rc.setEmpty(true, R.mipmap.xiaoxi_wu);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                // A network failure ends loading and shows the empty image.
                rc.setLoadFinish();
                rc.setEmpty(true, R.mipmap.xiaoxi_wu);
            }
        }, 0, MessageListBean.class);
    }
}
