/*
 * Shows the logged-in doctor's profile tab and routes its menu rows to other screens.
 * onViewCreated binds the views, registers this fragment as click listener for every row, and then
 * calls loadData. loadData fetches the doctor record, fills the head image, name and title, caches
 * the record in doctorInfo and writes it into the stored user. onClick reads that cache for the
 * wallet and profile rows, so their extras depend on whether a load has already succeeded.
 */
package evmevo.bianque.views.doctor.fragment;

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

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.DoctorInfoBean;
import evmevo.bianque.model.UserBean;
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.doctor.DoctorInfoActivity;
import evmevo.bianque.views.doctor.MoreActivity;
import evmevo.bianque.views.doctor.MyWalletActivity;
import evmevo.bianque.views.doctor.PriceActivity;
import evmevo.bianque.views.patient.MessageActivity;

/**
 * 医生个人
 * A simple {@link Fragment} subclass.
 */
public class MineFragment extends Fragment implements View.OnClickListener {


    /**
     * Bound in onViewCreated; loadData's success callback writes into them.
     */
    private ImageView imvHead;
    private TextView tvName;
    private TextView tvTitle;

    /**
     * Stays null until the first status-0 response; a failed or non-zero response leaves the
     * previous value.
     */
    private DoctorInfoBean.DoctorInfo doctorInfo; //缓存

    public MineFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mine_doctor, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imvHead = (ImageView) view.findViewById(R.id.imv_head);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        view.findViewById(R.id.rl_wallet).setOnClickListener(this);
        view.findViewById(R.id.rl_time).setOnClickListener(this);
        view.findViewById(R.id.rl_price).setOnClickListener(this);
        view.findViewById(R.id.rl_info).setOnClickListener(this);
        view.findViewById(R.id.rl_message).setOnClickListener(this);
        view.findViewById(R.id.rl_setting).setOnClickListener(this);
        // Runs after every view and listener is bound, because the response callback writes
        // straight into the bound views.
        loadData();
    }

    public void loadData() {
        // The doctor id is the logged-in user's id, appended as a query parameter; request code 0
        // and DoctorInfoBean.class tell VolleyTool what to parse the body into.
        VolleyTool.get(Constants.URL_GET_DOCTOR_INFO + "?doctorId=" + UserTools.getUser(getContext()).getId(), null, new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T response, int requestCode) {
                DoctorInfoBean bean = (DoctorInfoBean) response;
                // Status 0 is the only success branch; any other status shows the server's message
                // and changes nothing.
                if (bean.getStatus() == 0) {
                    ImageLoadUtil.loadImage(imvHead, bean.getResult().getHeadImage(), R.mipmap.morentouxaing);
                    tvName.setText(bean.getResult().getName());
                    tvTitle.setText(bean.getResult().getJobName());
                    doctorInfo = bean.getResult();
                    // The saved user is read again, given the fresh doctor info and saved back, so
                    // later reads of the stored user carry it.
                    UserBean.User user = UserTools.getUser(getContext());
                    user.setDoctorInfo(doctorInfo);
                    UserTools.saveUser(getContext(), user);
                } else {
                    Toast.makeText(getContext(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            // Network errors are dropped silently: no toast, and doctorInfo keeps its old value.
            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
            }
        }, 0, DoctorInfoBean.class);
    }

    @Override
    public void onClick(View v) {
        // A single Intent is shared, and each case sets its own target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_wallet: // 我的钱包
                // The balance comes with loadData's first success; until then the wallet can't open.
                if (doctorInfo == null) {
                    Toast.makeText(getContext(), "个人信息尚未加载，请稍候再试", Toast.LENGTH_SHORT).show();
                    break;
                }
                intent.setClass(getContext(), MyWalletActivity.class);
                intent.putExtra("balance", doctorInfo.getBalance());
                startActivity(intent);
                break;
            case R.id.rl_time:   // 定期随访时间
                // Follow-up time is not offered; this row only shows a toast.
                Toast.makeText(getContext(), "暂未开通该功能", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_price:  // 定期随访价格
                intent.setClass(getContext(), PriceActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_message: // 消息列表
                intent.setClass(getContext(), MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_setting:// 设置
                intent.setClass(getContext(), MoreActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_info:   // 修改个人信息
                intent.setClass(getContext(), DoctorInfoActivity.class);
                // Unlike the wallet row, this row opens even before a load succeeds, and then the
                // "info" extra is null.
                intent.putExtra("info", doctorInfo);
                // Request code 2 tags this launch for any result handling.
                startActivityForResult(intent, 2);
                break;
        }
    }
}
