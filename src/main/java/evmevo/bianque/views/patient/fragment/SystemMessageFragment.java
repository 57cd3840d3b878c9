/*
 * Shows a pull-to-refresh list of system messages in a RefreshRecyclerView built in code. Once the
 * view exists, an adapter is bound over a shared list, the refresh spinner is shown and loadData
 * posts a message request. The first load and each pull-down both go through loadData. Its
 * callback refills the shared list in place, ends the loading state and sets the empty image as
 * needed.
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
import evmevo.bianque.adapters.SystemMessageAdapter;
import evmevo.bianque.model.MessageListBean;
import evmevo.bianque.myviews.RefreshRecyclerView;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;

/**
 * 系统消息
 */

public class SystemMessageFragment extends Fragment{

    /**
     * The adapter holds this same list instance, so it is cleared and refilled rather than
     * replaced.
     */
    private ArrayList<MessageListBean.MessageBean> data;

    private RefreshRecyclerView rc;
    private SystemMessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rc = new RefreshRecyclerView(getContext());
        rc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        return rc;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        data = new ArrayList<>();
        adapter = new SystemMessageAdapter(data);
        rc.setAdapter(adapter);
        // The spinner is shown before the first request; setLoadFinish in the callback ends it.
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
        HashMap<String, Object> p = new HashMap<>();
        // MessageType is taken from the stored user's identity type.
        p.put("MessageType", UserTools.getUser(getContext()).getIdentityType());
        p.put("ForeignKeyId", 0);
        VolleyTool.post(Constants.URL_POST_GET_MESSAGE,
                StringUtil.mapToJson(p),
                new VolleyTool.HTTPListener() {
                    @Override
                    public <T> void onResponse(T response, int requestCode) {
                        rc.setLoadFinish();
                        // The post is registered with MessageListBean.class, so the response is
                        // cast to that type; status 0 counts as success.
                        MessageListBean data = (MessageListBean) response;
                        if (data.getStatus() == 0) {
                            SystemMessageFragment.this.data.clear();
                            SystemMessageFragment.this.data.addAll(data.getResult().getMessageItems());
                            adapter.notifyDataSetChanged();
                            // This check runs after the refill, so a successful but empty result
                            // shows the no-message image.
                            if (SystemMessageFragment.this.data == null ||
                                    SystemMessageFragment.this.data.size() == 0) {
                                rc.setEmpty(true, R.mipmap.xiaoxi_wu);
                                return;
                            }
                            rc.setEmpty(false, 0);
                        } else {
                            // On a non-zero status the server's message is toasted, and the
                            // earlier items stay in the list behind the empty image.
                            Toast.makeText(getContext(), data.getMessage(), Toast.LENGTH_SHORT).show();
                            rc.setEmpty(true, R.mipmap.xiaoxi_wu);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int requestCode) {
                        // Request errors also end the spinner and show the empty image without
                        // clearing earlier items.
                        rc.setLoadFinish();
                        rc.setEmpty(true, R.mipmap.xiaoxi_wu);
                    }
                },
                0, MessageListBean.class);
    }
}
