package evmevo.bianque.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import evmevo.bianque.R;

/**
 * Base adapter for RefreshRecyclerView: the data rows plus one footer row (tagged "foot") that
 * RefreshRecyclerView shows as "正在加载..." or "没有更多". Subclasses create and bind the rows.
 */
public abstract class RefreshAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View type of the footer row. */
    private static final int TYPE_FOOT = 0x7f00f00f;
    protected ArrayList<T> data;
    protected Context context;

    public RefreshAdapter(ArrayList<T> data) {
        this.data = data;
    }

    public abstract RecyclerView.ViewHolder onCreateItem(ViewGroup parent, int viewType);

    public abstract void onBindItem(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (viewType == TYPE_FOOT) {
            View v = LayoutInflater.from(context).inflate(R.layout.refresh_footer, parent, false);
            v.setTag("foot");
            // Hidden until RefreshRecyclerView starts loading or reports the last page.
            v.setVisibility(View.GONE);
            return new FootHolder(v);
        }
        return onCreateItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FootHolder)) {
            onBindItem(holder, position);
        }
    }

    /**
     * The data rows and the footer.
     */
    @Override
    public int getItemCount() {
        return (data == null ? 0 : data.size()) + 1;
    }

    /**
     * The last row is the footer; data rows are type 0.
     */
    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? TYPE_FOOT : 0;
    }

    private static class FootHolder extends RecyclerView.ViewHolder {
        FootHolder(View itemView) {
            super(itemView);
        }
    }
}
