/*
 * Lists the patient's attending doctors with head image, name, title, hospital and department,
 * price and attending field. Each row's button opens AppointFirstActivity to book that doctor. It
 * plugs into RefreshAdapter through onCreateItem and onBindItem, reading the data list and context
 * that RefreshAdapter provides.
 */
package evmevo.bianque.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import evmevo.bianque.R;
import evmevo.bianque.model.PaDoctorListBean;
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.views.patient.AppointFirstActivity;

/**
 * 功能：我的主诊医生适配器
 */

public class MyDoctorAdapter extends RefreshAdapter<PaDoctorListBean.PaDoctorEntity> {

    public MyDoctorAdapter(ArrayList data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_item, null);
        return new DoctorHolder(v);
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        // Hospital and department share one line joined by "/", and the price is shown after a ￥
        // sign.
        if (holder instanceof DoctorHolder) {
            ((DoctorHolder) holder).btnW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AppointFirstActivity.class);
                    intent.putExtra("DoctorId", "" + data.get(position).getId());
                    intent.putExtra("Title", "" + data.get(position).getJobName());
                    intent.putExtra("Name", "" + data.get(position).getName());
                    intent.putExtra("Price", "" + data.get(position).getPrice());
                    context.startActivity(intent);
                }
            });
            // The head image is loaded as a circle with 0 as the third argument, where the other
            // adapters pass a default avatar resource.
            ImageLoadUtil.loadCircleImage(((DoctorHolder) holder).imvHead, data.get(position).getHeadImage(), 0);
            ((DoctorHolder) holder).tvName.setText(data.get(position).getName());
            ((DoctorHolder) holder).tvTitle.setText(data.get(position).getJobName());
            ((DoctorHolder) holder).tvHospital.setText(data.get(position).getHospital() + "/" + data.get(position).getDeppartmentName());
            ((DoctorHolder) holder).tvPrice.setText("￥" + data.get(position).getPrice());
            ((DoctorHolder) holder).tvAttending.setText(data.get(position).getAttending());

        }
    }

    /**
     * Row views from doctor_item, looked up once per holder and filled directly by onBindItem.
     */
    public class DoctorHolder extends RecyclerView.ViewHolder {
        private ImageView imvHead;//头像
        private TextView tvName;//姓名
        private TextView tvTitle;//职称
        private TextView tvHospital;//医院科室
        private TextView tvAttending;//主诊
        private TextView tvPrice;//价格
        private Button btnW;//挂号按钮

        public DoctorHolder(View view) {
            super(view);
            imvHead = (ImageView) view.findViewById(R.id.imv_head);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvHospital = (TextView) view.findViewById(R.id.tv_hospital);
            tvAttending = (TextView) view.findViewById(R.id.tv_attending);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            btnW = (Button) view.findViewById(R.id.btn_w);
        }
    }
}
