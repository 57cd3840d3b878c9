/*
 * Renders system message rows with the same my_message_item layout as MyMessageAdapter:
 * onCreateItem builds a MsgHolder that looks up the time, message, notice and image views.
 * onBindItem copies the MessageBean's create time, content and notice content from the inherited
 * data list into them.
 */
package evmevo.bianque.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import evmevo.bianque.R;
import evmevo.bianque.model.MessageListBean;

public class SystemMessageAdapter extends RefreshAdapter<MessageListBean.MessageBean> {
    public SystemMessageAdapter(ArrayList data) {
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
        // The notice text is always set, even when empty, and no view's visibility changes here,
        // so each row keeps whatever visibility the layout declares.
        if (holder instanceof MsgHolder) {
            ((MsgHolder) holder).tvTime.setText(data.get(position).getCreateTime());
            ((MsgHolder) holder).tvMsg.setText(data.get(position).getContent());

            ((MsgHolder) holder).tvOthers.setText(data.get(position).getNoticeContent());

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

        public MsgHolder(View view) {
            super(view);
            imvLog = (ImageView) view.findViewById(R.id.imv_log);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvMsg = (TextView) view.findViewById(R.id.tv_msg);
            tvOthers = (TextView) view.findViewById(R.id.tv_others);
        }
    }
}
