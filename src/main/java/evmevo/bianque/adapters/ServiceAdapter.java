/*
 * Binds a patient's service orders to RecyclerView rows: onCreateItem inflates my_service_item
 * into a ServiceHolder, and onBindItem hands each ServiceHolder to initHolder. initHolder fills
 * text, status colour, avatar and click handlers from the MyServiceBean at that position. Each
 * handler launches an activity carrying the order id, so the row and its results, prescription and
 * description views all lead to screens for the same order. The bean's numeric service status
 * decides which buttons show and the status text colour, and isEnableCancel decides whether the
 * description view opens DescribeDiseaseActivity or ViewDescribeActivity.
 */
package evmevo.bianque.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import evmevo.bianque.R;
import evmevo.bianque.model.MyServiceLiseBean;
import evmevo.bianque.model.ServiceStatus;
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.views.patient.DescribeDiseaseActivity;
import evmevo.bianque.views.patient.PrescriptionActivity;
import evmevo.bianque.views.patient.ResultsActivity;
import evmevo.bianque.views.patient.ServiceInfoActivity;
import evmevo.bianque.views.patient.ViewDescribeActivity;

public class ServiceAdapter extends RefreshAdapter<MyServiceLiseBean.MyServiceBean> {

    public ServiceAdapter(ArrayList data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.my_service_item, null);
        return new ServiceHolder(view);
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ServiceHolder) {
            initHolder(((ServiceHolder) holder), position);
        }
    }

    private void initHolder(ServiceHolder holder, int position) {
        // Captured as final so each anonymous listener below reads the bean bound in this call.
        // Listeners are replaced on every bind, so a recycled holder never launches screens for a
        // previous row's order.
        final MyServiceLiseBean.MyServiceBean myServiceBean = data.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row click is the only one started for a result, with request code 1, and the
                // cast requires the adapter's context to be an Activity; the other buttons use
                // plain startActivity.
                Intent intent = new Intent(context, ServiceInfoActivity.class);
                intent.putExtra("OrderId", myServiceBean.getOrderId());
                ((Activity) context).startActivityForResult(intent, 1);
            }
        });
        holder.results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ResultsActivity.class);
                intent.putExtra("OrderId", myServiceBean.getOrderId());
                context.startActivity(intent);
            }
        });
        holder.btnYaoFang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PrescriptionActivity.class);
                intent.putExtra("OrderId", myServiceBean.getOrderId());
                context.startActivity(intent);
            }
        });
        // isEnableCancel picks the description mode: true sets one label with the bqmiaoshu icon
        // and opens DescribeDiseaseActivity, while false sets another label with the chakanbqms
        // icon and opens ViewDescribeActivity. Both branches set text, icon and listener, so a
        // recycled row never mixes the two modes.
        if (myServiceBean.isEnableCancel()) {
            holder.describe.setText("病情描述");
            Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.bqmiaoshu);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // minimum size first; without this the icon would have empty bounds and not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.describe.setCompoundDrawables(drawable, null, null, null);
            holder.describe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DescribeDiseaseActivity.class);
                    // Concatenating with "" sends the Id extra as a String, so an order id of 42
                    // becomes "42", whereas the OrderId extras pass getOrderId's value as is.
                    intent.putExtra("Id", myServiceBean.getOrderId() + "");
                    context.startActivity(intent);
                }
            });
        } else {
            holder.describe.setText("查看病情描述");
            Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.chakanbqms);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.describe.setCompoundDrawables(drawable, null, null, null);
            holder.describe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewDescribeActivity.class);
                    intent.putExtra("Id", myServiceBean.getOrderId() + "");
                    context.startActivity(intent);
                }
            });
        }
        holder.tvName.setText(myServiceBean.getDoctorName());
        holder.tvNumber.setText("预约诊号：" + myServiceBean.getAppointmentNum() + "号");
        holder.tvTime.setText("问诊时间：" + myServiceBean.getApplyTime());
        holder.tvHospital.setText(myServiceBean.getHospital());
        int color = 0;
        // Status 2 is the only one that shows the results and prescription buttons, coloured
        // colorAccent; statuses 0, 1, 3 and 4 hide them and use green, yellow, text_color_light
        // and red. Visibility is set in every listed case because holders are recycled.
        switch (myServiceBean.getServiceStatus()) {
            case 0:{
                color = R.color.green;
                holder.results.setVisibility(View.GONE);
                holder.btnYaoFang.setVisibility(View.GONE);
                break;
            }

            case 1:{
                color = R.color.yellow;
                holder.results.setVisibility(View.GONE);
                holder.btnYaoFang.setVisibility(View.GONE);
                break;
            }

            case 2:{
                color = R.color.colorAccent;
                holder.results.setVisibility(View.VISIBLE);
                holder.btnYaoFang.setVisibility(View.VISIBLE);
                break;
            }

            case 3:{
                color = R.color.text_color_light;
                holder.results.setVisibility(View.GONE);
                holder.btnYaoFang.setVisibility(View.GONE);
                break;
            }

            case 4:{
                color = R.color.red;
                holder.results.setVisibility(View.GONE);
                holder.btnYaoFang.setVisibility(View.GONE);
                break;
            }

            default:{
                break;
            }
        }
        // color holds a colour resource id rather than a colour, so ContextCompat.getColor
        // resolves it against the context. The status text comes from ServiceStatus.getStatusName
        // for the same numeric status.
        holder.tvServiceStatus.setTextColor(ContextCompat.getColor(context, color));
        holder.tvServiceStatus.setText(ServiceStatus.getStatusName(myServiceBean.getServiceStatus()));
        ImageLoadUtil.loadRoundImage(holder.imvhead,myServiceBean.getDoctorHeadImage(),R.mipmap.morentouxaing);
    }

    protected class ServiceHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvServiceStatus;
        private TextView tvHospital;
        private TextView tvTime;
        private TextView tvNumber;
        private TextView describe;
        private TextView video;
        private TextView btnYaoFang;
        private TextView results;
        private TextView tvCancel;
        private ImageView imvhead;


        public ServiceHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvServiceStatus = (TextView) view.findViewById(R.id.tv_service_status);
            tvHospital = (TextView) view.findViewById(R.id.tv_hospital);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvNumber = (TextView) view.findViewById(R.id.tv_number);
            describe = (TextView) view.findViewById(R.id.describe);
            video = (TextView) view.findViewById(R.id.video);
            btnYaoFang = (TextView) view.findViewById(R.id.btn_yaoFang);
            results = (TextView) view.findViewById(R.id.results);
            tvCancel = (TextView) view.findViewById(R.id.cancel);
            imvhead = (ImageView) view.findViewById(R.id.imv_head);
        }
    }
}
