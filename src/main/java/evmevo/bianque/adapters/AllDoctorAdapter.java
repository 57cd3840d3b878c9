/*
 * Feeds a doctor list into a RecyclerView with one extra row at the top that opens SearchActivity.
 * Position 0 always gets the search header, and every later position shows data item position-1,
 * so the item count and each data lookup are shifted by one. Tapping a doctor row's button starts
 * AppointFirstActivity with that doctor's id, title, name and price as string extras.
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
import evmevo.bianque.views.patient.SearchActivity;

public class AllDoctorAdapter extends RefreshAdapter<PaDoctorListBean.PaDoctorEntity>{

    public AllDoctorAdapter(ArrayList data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 0x37 marks the header, and getItemViewType returns it only for position 0. Any other
        // type inflates a doctor row.
        if (viewType== 0x37){
            View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, null);
            holder = new SearchHolder(v);
        }else {
            View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_item, null);
            holder= new DoctorHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        // Only doctor rows need data. The header wires its click once, in its constructor.
        if (holder instanceof DoctorHolder){
            ((DoctorHolder) holder).btnW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, AppointFirstActivity.class);
                    // position-1 undoes the header offset, so adapter position 3 shows data index
                    // 2. Each value is joined with "" so the extra is always a String, and a null
                    // field arrives as the text "null".
                    intent.putExtra("DoctorId",data.get(position-1).getId()+"");
                    intent.putExtra("Title",data.get(position-1).getJobName()+"");
                    intent.putExtra("Name",data.get(position-1).getName()+"");
                    intent.putExtra("Price",data.get(position-1).getPrice()+"");
                    context.startActivity(intent);
                }
            });
            // The listener above and these views are reset on every bind, so a recycled row never
            // keeps the previous doctor's data.
            ImageLoadUtil.loadCircleImage(((DoctorHolder) holder).imvHead,data.get(position-1).getHeadImage(),0);
            ((DoctorHolder) holder).tvName.setText(data.get(position-1).getName());
            ((DoctorHolder) holder).tvTitle.setText(data.get(position-1).getJobName());
            ((DoctorHolder) holder).tvHospital.setText(data.get(position-1).getHospital()+"/"+data.get(position-1).getDeppartmentName());
            ((DoctorHolder) holder).tvPrice.setText("￥"+data.get(position-1).getPrice());
            ((DoctorHolder) holder).tvAttending.setText(data.get(position-1).getAttending());

        }
    }


    @Override
    public int getItemCount() {
        // Reserves one extra row for the search header, one more than the base adapter reports for
        // the data.
        return super.getItemCount()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so position 0 never falls through to the base type.
        return position==0?0x37:super.getItemViewType(position);
    }

    public class SearchHolder extends RecyclerView.ViewHolder{

        public SearchHolder(View itemView) {
            super(itemView);
            // Uses the clicked view's own context, since the holder has no adapter context of its
            // own.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(v.getContext(), SearchActivity.class);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
    public class DoctorHolder extends RecyclerView.ViewHolder{

        private ImageView imvHead;
        private TextView  tvName,tvTitle,tvHospital,tvAttending,tvPrice;
        private Button btnW;
        public DoctorHolder(View view) {
            super(view);
            imvHead= (ImageView) view.findViewById(R.id.imv_head);
            tvName= (TextView) view.findViewById(R.id.tv_name);
            tvTitle= (TextView) view.findViewById(R.id.tv_title);
            tvHospital= (TextView) view.findViewById(R.id.tv_hospital);
            tvAttending= (TextView) view.findViewById(R.id.tv_attending);
            tvPrice= (TextView) view.findViewById(R.id.tv_price);
            btnW= (Button) view.findViewById(R.id.btn_w);
        }
    }
}
