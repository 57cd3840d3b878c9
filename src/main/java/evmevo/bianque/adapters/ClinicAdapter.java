/*
 * Lists a doctor's received consultations, one row per ClinicBean showing the patient's head
 * image, appointment time, name, age and sex. Tapping a row opens ResultsActivity for that row's
 * order id. It plugs into RefreshAdapter through the onCreateItem and onBindItem overrides, and
 * uses the data list and context that RefreshAdapter provides.
 */
package evmevo.bianque.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import evmevo.bianque.R;
import evmevo.bianque.model.ClinicListBean;
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.views.patient.ResultsActivity;

/**
 * 功能：接诊列表
 */

public class ClinicAdapter extends RefreshAdapter<ClinicListBean.ClinicBean> {
    public ClinicAdapter(ArrayList data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clinic_item, null);
        return new ClinicHolder(v);
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        // The position indexes data directly, with no header offset. Age is followed by 周岁 (years
        // old); gender 0 shows 女 and any other value 男.
        if (holder instanceof ClinicHolder) {
            ImageLoadUtil.loadImage(((ClinicHolder) holder).imvHead, data.get(position).getHeadImage(), R.mipmap.morentouxaing);
            ((ClinicHolder) holder).tvTime.setText(data.get(position).getAppointmentTime());
            ((ClinicHolder) holder).tvName.setText(data.get(position).getPatientName());
            ((ClinicHolder) holder).tvAge.setText(data.get(position).getPatientAge() + "周岁");
            ((ClinicHolder) holder).tvSex.setText(data.get(position).getGender() == 0 ? "女" : "男");
            // The handler reads data.get(position) when tapped, not when bound, so it opens
            // whatever entry sits at that index at tap time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ResultsActivity.class);
                    intent.putExtra("OrderId", data.get(position).getOrderId());
                    context.startActivity(intent);
                }
            });
        }
    }

    protected class ClinicHolder extends RecyclerView.ViewHolder {
        private ImageView imvHead;//头像
        private TextView tvTime;//就诊时间
        private TextView tvSex;//性别
        private TextView tvAge;//年龄
        private TextView tvName;//患者姓名

        public ClinicHolder(View view) {
            super(view);
            imvHead = (ImageView) view.findViewById(R.id.imv_head);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvSex = (TextView) view.findViewById(R.id.tv_sex);
            tvAge = (TextView) view.findViewById(R.id.tv_age);
        }
    }
}
