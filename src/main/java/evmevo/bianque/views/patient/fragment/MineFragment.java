/*
 * Shows the customer's profile header (avatar, name and phone) and four rows that open other
 * screens. The header is fetched from the server in loadData, which onResume runs each time the
 * fragment returns to the foreground. A single onClick handler serves all four rows, choosing the
 * target activity from the clicked view's id.
 */
package evmevo.bianque.views.patient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.PaUserInfoBean;
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.patient.MessageActivity;
import evmevo.bianque.views.patient.MoreActivity;
import evmevo.bianque.views.patient.ServiceCenterActivity;
import evmevo.bianque.views.patient.UserInfoActivity;

public class MineFragment extends Fragment implements View.OnClickListener {

    private ImageView imvHead;
    private TextView tvName, tvPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // against a container.
        return inflater.inflate(R.layout.fragment_mine_pa, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imvHead = (ImageView) view.findViewById(R.id.imv_head);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        // These four ids are the only ones routed to onClick below.
        view.findViewById(R.id.tv_msg).setOnClickListener(this);
        view.findViewById(R.id.tv_kefu).setOnClickListener(this);
        view.findViewById(R.id.tv_setting).setOnClickListener(this);
        view.findViewById(R.id.rl_info).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onViewCreated refreshes the header after coming back from
        // any activity started by this fragment.
        loadData();
    }

    private void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        // The request body carries only the customer id, converted to JSON by
        // StringUtil.mapToJson.
        params.put("CustomerId", UserTools.getUser(getContext()).getId());

        VolleyTool.HTTPListener listener = new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                PaUserInfoBean bean = (PaUserInfoBean) t;
                // Status 0 fills all three header views from the result object; the image call
                // also receives R.mipmap.morentouxaing.
                if (bean.getStatus() == 0) {
                    ImageLoadUtil.loadImage(imvHead, bean.getResult().getCustomerHeaderImgae(), R.mipmap.morentouxaing);
                    tvName.setText(bean.getResult().getCustomerName());
                    tvPhone.setText(bean.getResult().getPhoneNumber());
                } else {
                    // A non-zero status leaves the header showing whatever it had and only toasts
                    // the server message.
                    Toast.makeText(getContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {

            }
        };
        VolleyTool.post(Constants.URL_POST_PA_USERINFO, StringUtil.mapToJson(params), listener, 0, PaUserInfoBean.class);
    }

    @Override
    public void onClick(View v) {
        // The intent starts without a target, and the switch picks the activity class from the
        // clicked row's id.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_info:
                intent.setClass(getContext(), UserInfoActivity.class);
                break;
            case R.id.tv_msg:
                intent.setClass(getContext(), MessageActivity.class);
                break;
            case R.id.tv_kefu:
                intent.setClass(getContext(), ServiceCenterActivity.class);
                break;
            case R.id.tv_setting:
                intent.setClass(getContext(), MoreActivity.class);
                break;
        }
        // Launched after the switch for every click that reaches this handler.
        startActivity(intent);
    }
}
