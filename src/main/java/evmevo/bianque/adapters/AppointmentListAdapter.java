/*
 * Shows a doctor's appointment list as a RecyclerView: one summary header row, then one row per
 * appointment in the given ResultEntity. getItemViewType marks position 0 as TYPE_HEAD, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the header from
 * getOrderListTitle() and every other row from getOrderListBody(), shifted by one. Each row's
 * ServiceStatus chooses its status text, colour and which buttons work; the video button goes
 * through call(), which posts a status change and opens CallActivity. The context captured in
 * onCreateViewHolder serves the click handlers, colour lookups and getString, and is cast to
 * Activity for launches that return a result.
 */
package evmevo.bianque.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.AppointmentListBean;
import evmevo.bianque.model.BaseBean;
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.CallActivity;
import evmevo.bianque.views.doctor.DoPrescriptionActivity;
import evmevo.bianque.views.patient.ResultsActivity;
import evmevo.bianque.views.patient.ViewDescribeActivity;

public class AppointmentListAdapter extends RecyclerView.Adapter {
    /**
     * Holds both the header summary and the appointment bodies; it may be null, which getItemCount
     * treats as an empty list.
     */
    private AppointmentListBean.ResultEntity data;
    /**
     * Assigned from the parent in every onCreateViewHolder, so binding and clicks can only use it
     * after a holder has been created; it must be an Activity, because call() and the prescription
     * button cast it for startActivityForResult.
     */
    private Context context;
    /**
     * View type of the header row; all other rows get the base adapter's type 0 from
     * super.getItemViewType, so the two types never collide.
     */
    private static int TYPE_HEAD = 5;

    public AppointmentListAdapter(AppointmentListBean.ResultEntity data) {
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v;
        RecyclerView.ViewHolder holder;
        this.context = parent.getContext();
        if (viewType == TYPE_HEAD) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_head_layout, null);
            holder = new HeadHold(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_item, null);
            holder = new AppointmentHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The counts are turned into strings by concatenation because TextView.setText with an int
        // would look the number up as a string resource id.
        if (holder instanceof HeadHold) {
            ((HeadHold) holder).tvTime.setText(data.getOrderListTitle().getBeginTime() + "-" + data.getOrderListTitle().getEndTime());
            ((HeadHold) holder).tvAppointmentNumber.setText(data.getOrderListTitle().getAppointmentCount() + "");
            ((HeadHold) holder).tvNotTreatment.setText(data.getOrderListTitle().getNoTreatmentCount() + "");
        }
        if (holder instanceof AppointmentHolder) {
            // Position 0 is the header, so the body index is position − 1; e.g. with three
            // appointments getItemCount is 4 and position 3 binds body entry 2. Gender 0 shows 女
            // and any other value 男.
            final AppointmentListBean.ResultEntity.OrderListBodyEntity body = data.getOrderListBody().get(position - 1);
            ((AppointmentHolder) holder).tvNumber.setText("预约诊号：" + body.getAppointmentNum() + "号");
            ((AppointmentHolder) holder).tvAge.setText(getString("用户年龄：" + body.getPatientAge() + "周岁"));
            ((AppointmentHolder) holder).tvName.setText(getString("问诊用户：" + body.getPatientName()));
            ((AppointmentHolder) holder).tvSex.setText(getString("用户性别：" + (body.getGender() == 0 ? "女" : "男")));
            ImageLoadUtil.loadRoundImage(((AppointmentHolder) holder).imvPatientHead, body.getHeadImage(), R.mipmap.morentouxaing);
            ((AppointmentHolder) holder).btnViewDescribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewDescribeActivity.class);
                    // This screen gets the order id as a String under "Id", while the other
                    // launches below pass it unconverted under "OrderId".
                    intent.putExtra("Id", "" + body.getOrderId());
                    context.startActivity(intent);
                }
            });
            // ServiceStatus, read from the status text each case shows: 0 not started, 1 in
            // consultation, 2 finished, 3 cancelled, 4 failed, 5 waiting. Every case sets the
            // status text, its colour and the enabled state of both buttons.
            switch (body.getServiceStatus()) {
                case 0:
                    ((AppointmentHolder) holder).btnResults.setEnabled(false);
                    ((AppointmentHolder) holder).btnVideo.setText("发起视频");
                    // Only the first appointment (position 1, right after the header) may start
                    // the video call; later not-started rows show as waiting with both buttons
                    // off.
                    if (position == 1) {
                        ((AppointmentHolder) holder).tvStatus.setText("开始问诊");
                        ((AppointmentHolder) holder).tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                        ((AppointmentHolder) holder).btnResults.setEnabled(false);
                        ((AppointmentHolder) holder).btnVideo.setEnabled(true);
                        ((AppointmentHolder) holder).btnVideo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                call(body);

                            }
                        });
                    } else {
                        ((AppointmentHolder) holder).tvStatus.setText("等待问诊");
                        ((AppointmentHolder) holder).tvStatus.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                        ((AppointmentHolder) holder).btnResults.setEnabled(false);
                        ((AppointmentHolder) holder).btnVideo.setEnabled(false);
                    }
                    break;
                // In consultation: the call can be started again, and the prescription button
                // opens DoPrescriptionActivity with the patient's name, phone, gender and age,
                // asking for a result under request code 10, the same code call() uses.
                case 1:
                    ((AppointmentHolder) holder).btnVideo.setText("再次发起视频");
                    ((AppointmentHolder) holder).tvStatus.setText("正在问诊");
                    ((AppointmentHolder) holder).tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    ((AppointmentHolder) holder).btnResults.setEnabled(true);
                    ((AppointmentHolder) holder).btnVideo.setEnabled(true);
                    ((AppointmentHolder) holder).btnVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            call(body);
                        }
                    });
                    ((AppointmentHolder) holder).btnResults.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DoPrescriptionActivity.class);
                            intent.putExtra("OrderId", body.getOrderId());
                            intent.putExtra("name", body.getPatientName());
                            intent.putExtra("phone", body.getPhoneNumber());
                            intent.putExtra("gender", body.getGender());
                            intent.putExtra("age", body.getPatientAge());
                            ((Activity) context).startActivityForResult(intent, 10);
                        }
                    });
                    break;
                // Finished: video is off and the results button opens ResultsActivity for this
                // order without expecting a result back.
                case 2:
                    ((AppointmentHolder) holder).btnVideo.setText("发起视频");
                    ((AppointmentHolder) holder).tvStatus.setText("问诊结束");
                    ((AppointmentHolder) holder).tvStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    ((AppointmentHolder) holder).btnResults.setEnabled(true);
                    ((AppointmentHolder) holder).btnVideo.setEnabled(false);
                    ((AppointmentHolder) holder).btnResults.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ResultsActivity.class);
                            intent.putExtra("OrderId", body.getOrderId());
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Cancelled: both buttons are disabled.
                case 3:
                    ((AppointmentHolder) holder).btnVideo.setText("发起视频");
                    ((AppointmentHolder) holder).tvStatus.setText("已取消");
                    ((AppointmentHolder) holder).tvStatus.setTextColor(ContextCompat.getColor(context, R.color.text_color_nor));
                    ((AppointmentHolder) holder).btnResults.setEnabled(false);
                    ((AppointmentHolder) holder).btnVideo.setEnabled(false);
                    break;
                case 4:
                    ((AppointmentHolder) holder).btnVideo.setText("发起视频");
                    ((AppointmentHolder) holder).tvStatus.setText("问诊失败");
                    ((AppointmentHolder) holder).tvStatus.setTextColor(ContextCompat.getColor(context, R.color.red));
                    ((AppointmentHolder) holder).btnResults.setEnabled(false);
                    ((AppointmentHolder) holder).btnVideo.setEnabled(false);
                    // A failed consultation can be retried by video only when it is the first
                    // appointment in the list; elsewhere both buttons stay off.
                    if (position == 1) {
                        ((AppointmentHolder) holder).btnVideo.setEnabled(true);
                        ((AppointmentHolder) holder).btnVideo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                call(body);
                            }
                        });
                    }
                    break;
                // Status 5 shows the same waiting state as a non-first status-0 row, whatever its
                // position; as the last case it needs no break.
                case 5:
                    ((AppointmentHolder) holder).btnVideo.setText("发起视频");
                    ((AppointmentHolder) holder).tvStatus.setText("等待问诊");
                    ((AppointmentHolder) holder).tvStatus.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                    ((AppointmentHolder) holder).btnResults.setEnabled(false);
                    ((AppointmentHolder) holder).btnVideo.setEnabled(false);
            }
        }
    }

    /**
     * Posts the order id with ServiceStatus 1, marking the consultation as started, and opens
     * CallActivity as the calling side right after issuing the post. The reply is not used, since
     * both callbacks are empty. CallActivity receives the patient's name, head image and phone and
     * the order id as call id, and is started for a result under request code 10.
     */
    private void call(AppointmentListBean.ResultEntity.OrderListBodyEntity body) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("OrderId", body.getOrderId());
        params.put("ServiceStatus", 1);
        VolleyTool.post(Constants.URL_POST_HANDLER_ORDER_STATUS, params, new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
            }
        }, 0, BaseBean.class);

        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("isCall", true);
        intent.putExtra("name", body.getPatientName());
        intent.putExtra("imgUrl", body.getHeadImage());
        intent.putExtra("phone", body.getPhoneNumber());
        intent.putExtra("callId", body.getOrderId());
        ((Activity) context).startActivityForResult(intent, 10);
    }

    /**
     * Colours the first five characters, which hold the label with its full-width colon (e.g.
     * "用户年龄："), in text_color_nor and leaves the value after it plain, escaped so that it shows
     * as typed. Input shorter than five characters makes substring throw.
     */
    private Spanned getString(String s) {
        String str = "<font color=" + context.getResources().getColor(R.color.text_color_nor) + ">" + s.substring(0, 5) + "</font>"
                + TextUtils.htmlEncode(s.substring(5, s.length()));
        return Html.fromHtml(str);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty body list yields no rows at all, so the header is hidden as well;
        // otherwise one extra row is reserved for the header, e.g. 5 appointments give 6 rows.
        if (data == null || data.getOrderListBody() == null || data.getOrderListBody().size() == 0)
            return 0;
        else
            return data.getOrderListBody().size() + 1;
    }

    /**
     * Views of one appointment row, looked up once from fragment_item; onBindViewHolder writes
     * into the private fields directly, which works because this is an inner class of the adapter.
     */
    public class AppointmentHolder extends RecyclerView.ViewHolder {
        private ImageView imvPatientHead;//用户头像
        private TextView tvNumber;//预约诊号
        private TextView tvStatus;//问诊状态
        private TextView tvName;//用户姓名
        private TextView tvSex;//用户性别
        private TextView tvAge;//年龄
        private Button btnVideo;//发起视频
        private Button btnResults;//撰写处方
        private Button btnViewDescribe;//查看问诊描述

        public AppointmentHolder(View view) {
            super(view);
            imvPatientHead = (ImageView) view.findViewById(R.id.imv_patient_head);
            tvNumber = (TextView) view.findViewById(R.id.tv_number);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvSex = (TextView) view.findViewById(R.id.tv_sex);
            tvAge = (TextView) view.findViewById(R.id.tv_age);
            btnVideo = (Button) view.findViewById(R.id.btn_video);
            btnResults = (Button) view.findViewById(R.id.btn_results);
            btnViewDescribe = (Button) view.findViewById(R.id.view_describe);
        }

    }

    /**
     * Views of the header row from appointment_head_layout: the period shown as begin-end, the
     * number of appointments and the number not yet treated.
     */
    public class HeadHold extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private TextView tvAppointmentNumber;
        private TextView tvNotTreatment;

        public HeadHold(View view) {
            super(view);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvAppointmentNumber = (TextView) view.findViewById(R.id.tv_appointment_number);
            tvNotTreatment = (TextView) view.findViewById(R.id.tv_not_treatment);
        }

    }
}
