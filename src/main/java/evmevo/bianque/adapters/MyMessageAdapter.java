/*
 * Renders message rows in a RecyclerView list: onCreateItem inflates the my_message_item layout
 * into a MsgHolder, whose constructor looks up the row views once. onBindItem then fills those
 * views from the MessageBean at the given position in the data list inherited from RefreshAdapter.
 * The notice line and its companion view tv appear only for messages whose notice content is
 * non-empty.
 */
package evmevo.bianque.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import evmevo.bianque.R;
import evmevo.bianque.model.MessageListBean;

public class MyMessageAdapter extends RefreshAdapter<MessageListBean.MessageBean> {

    /**
     * The raw ArrayList goes to RefreshAdapter unchecked, but onBindItem reads its elements as
     * MessageBean, so the list must hold only those.
     */
    public MyMessageAdapter(ArrayList data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.my_message_item, null);
        return new MsgHolder(view);
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MsgHolder) {
            ((MsgHolder) holder).tvTime.setText(data.get(position).getCreateTime());
            ((MsgHolder) holder).tvMsg.setText(data.get(position).getContent());
            // TextUtils.isEmpty treats both null and "" as empty. Both branches set visibility
            // explicitly because rows are recycled, so a holder that last showed a notice would
            // otherwise keep it visible for a message without one.
            if (TextUtils.isEmpty(data.get(position).getNoticeContent())) {
                ((MsgHolder) holder).tv.setVisibility(View.GONE);
                ((MsgHolder) holder).tvOthers.setVisibility(View.GONE);
            } else {
                ((MsgHolder) holder).tv.setVisibility(View.VISIBLE);
                ((MsgHolder) holder).tvOthers.setVisibility(View.VISIBLE);
                ((MsgHolder) holder).tvOthers.setText(data.get(position).getNoticeContent());
            }

        }

    }

    /**
     * 消息
     */
    public class MsgHolder extends RecyclerView.ViewHolder {
        private ImageView imvLog;
        private TextView tvTime;
        private TextView tvMsg;
        private TextView tvOthers;
        private TextView tv;

        public MsgHolder(View view) {
            super(view);
            imvLog = (ImageView) view.findViewById(R.id.imv_log);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvMsg = (TextView) view.findViewById(R.id.tv_msg);
            tvOthers = (TextView) view.findViewById(R.id.tv_others);
            tv = (TextView) view.findViewById(R.id.tv);
        }
    }
}
