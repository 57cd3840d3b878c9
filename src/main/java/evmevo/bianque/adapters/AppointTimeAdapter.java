/*
 * Shows a horizontal grid of days, each with morning, afternoon and evening cells, and lets the
 * user select one open cell across the whole list. The selection is held in two places: the day
 * position and time type are stored in fields so a rebind can redraw the highlight, and the
 * highlighted view carries the tag "checked" so a tap can find and reset the previous one through
 * rc. Each tap records the new choice and reports it through OnCheckTime.
 */
package evmevo.bianque.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import evmevo.bianque.R;
import evmevo.bianque.model.AppointTimeListBean;
import evmevo.bianque.utils.UIHelper;

public class AppointTimeAdapter extends RecyclerView.Adapter<AppointTimeAdapter.TimeViewHolder>{
    private ArrayList<AppointTimeListBean.AppointTimeBean> data;
    private Context context;
    private OnCheckTime onCheckTime;
    /**
     * Kept only so a tap can search the attached rows for the view tagged "checked".
     */
    private RecyclerView rc;
    /**
     * -1 means nothing is selected. A cell is drawn as selected only when both values match.
     */
    private int checkedPositon=-1,checkedTime=-1;

    public AppointTimeAdapter(ArrayList<AppointTimeListBean.AppointTimeBean> data, RecyclerView rc) {
        this.data = data;
        this.rc=rc;
    }

    public void setOnCheckTime(OnCheckTime onCheckTime) {
        this.onCheckTime = onCheckTime;
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context must be set before the holder is built, because the TimeViewHolder
        // constructor uses it to size the cell. setAppointView also reads it for colors.
        context=parent.getContext();
        View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.appoint_time_item,null);
        return new TimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder, final int position) {
        AppointTimeListBean.AppointTimeBean timeBean=data.get(position);
        holder.tvDayOrWeek.setText(timeBean.getWeek());
        holder.tvDate.setText(timeBean.getAppointmentDate());
        // Indexes 0, 1 and 2 map to the morning, afternoon and evening cells, so each day's list
        // needs at least three entries or get throws.
        setAppointView(holder.tvMorning,timeBean.getAppointmenTime().get(0),timeBean.getDateTime(),timeBean.getWeek(),position);
        setAppointView(holder.tvAfternoon,timeBean.getAppointmenTime().get(1),timeBean.getDateTime(),timeBean.getWeek(),position);
        setAppointView(holder.tvEvening,timeBean.getAppointmenTime().get(2),timeBean.getDateTime(),timeBean.getWeek(),position);
    }

    private void setAppointView(final TextView tv, final AppointTimeListBean.AppointTimeBean.AppointmenTimeEntity timeEntity, final String date, final String week, final int position) {
        // A recycled cell drops the tag and listener of the slot it showed before.
        tv.setTag("");
        tv.setOnClickListener(null);
        // A Recst of 0 gives a blank white cell. A nonzero Recst with no surplus shows "已满" in
        // grey. In both cases the cell keeps the null listener set above, so it cannot be tapped.
        if (timeEntity.getRecst()!=0){
            if (timeEntity.getSurplus()==0)
            {
                tv.setText("已满");
                tv.setTextColor(ContextCompat.getColor(context,R.color.text_color_nor));
                tv.setBackgroundColor(ContextCompat.getColor(context,R.color.division));
            }else {
                // Highlight, and tag for the next tap to clear, only when both the day position
                // and the time type match the stored selection.
                if (checkedPositon==position&&checkedTime==timeEntity.getTimeType())
                {
                    tv.setTag("checked");
                    // The "余" label shows the remaining count, for example "余3" for a surplus of
                    // 3.
                    tv.setText("余"+timeEntity.getSurplus());
                    tv.setTextColor(ContextCompat.getColor(context,R.color.white));
                    tv.setBackgroundColor(ContextCompat.getColor(context,R.color.colorAccent));
                }else {
                    tv.setText("余"+timeEntity.getSurplus());
                    tv.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
                    tv.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
                }
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // findViewWithTag compares tags with equals and searches only views
                        // attached under rc. A selected cell that was recycled has already had its
                        // tag cleared by its next bind.
                        View view=rc.findViewWithTag("checked");
                        if (view!=null)
                        {
                            view.setTag("");
                            view.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
                            ((TextView)view).setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
                        }
                        // Storing the choice before restyling means a later rebind of this day
                        // redraws the highlight instead of the plain style.
                        checkedPositon=position;
                        checkedTime=timeEntity.getTimeType();
                        v.setTag("checked");
                        v.setBackgroundColor(ContextCompat.getColor(context,R.color.colorAccent));
                        ((TextView)v).setTextColor(ContextCompat.getColor(context,R.color.white));
                        // There is no null check here, so setOnCheckTime must be called before any
                        // open cell is tapped. The callback gets the day's date string, week label
                        // and the chosen slot.
                        onCheckTime.onCheckTime(date,week,timeEntity);
                    }
                });
            }
        }else {
            // Only the text and background are reset here. The text color left over from a
            // recycled cell stays, but it does not show because the text is empty.
            tv.setText("");
            tv.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
        }

    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    protected class TimeViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout llLl;
        private TextView tvDayOrWeek,tvDate,tvMorning,tvAfternoon,tvEvening;
        public TimeViewHolder(View view) {
            super(view);
            llLl= (LinearLayout) view.findViewById(R.id.ll_ll);
            tvDayOrWeek=(TextView)view.findViewById(R.id.tv_dayOrWeek);
            tvDate=(TextView)view.findViewById(R.id.tv_date);
            tvMorning=(TextView)view.findViewById(R.id.tv_morning);
            tvAfternoon=(TextView)view.findViewById(R.id.tv_afternoon);
            tvEvening=(TextView)view.findViewById(R.id.tv_evening);
            ViewGroup.LayoutParams pa=llLl.getLayoutParams();
            // Six cells fill the screen width after a 2dp allowance. For example, if dip2px
            // returns 6 for 2 on a 1080px screen, each cell is (1080-6)/6 = 179px, with integer
            // division dropping the remainder.
            pa.width=(UIHelper.getScreenWidth(context)-UIHelper.dip2px(context,2))/6;
            llLl.setLayoutParams(pa);
        }
    }
    /**
     * Called once per tap on an open cell, after the selection state and highlight have been
     * updated.
     */
    public interface OnCheckTime{
        void onCheckTime(String date,String Week,AppointTimeListBean.AppointTimeBean.AppointmenTimeEntity timeEntity);
    }
}
