/*
 * Wraps a RecyclerView in a SwipeRefreshLayout and adds an empty-state image and a load-more
 * footer driven by scroll position. The view tree is built in code: this layout holds the swipe
 * layout, which holds an inner RelativeLayout stacking the empty view and the list. Callers set a
 * layout manager (or let setAdapter default to a vertical linear one), then an adapter whose
 * footer row carries the tag "foot", then refresh and pull listeners. After each load the caller
 * sets the last-page flag and calls setLoadFinish, which updates the footer and stops the refresh
 * spinner.
 */
package evmevo.bianque.myviews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evmevo.bianque.R;
import evmevo.bianque.adapters.RefreshAdapter;

/**
 * 下拉刷新
 */
public class RefreshRecyclerView extends RelativeLayout {
    private SwipeRefreshLayout srl;
    private RecyclerView rv;
    private RecyclerView.LayoutManager manager;
    private ImageView imvEmpty;
    private RelativeLayout rlEmpty;
    private boolean isEmpty=true;
    private RelativeLayout rlLayout;
    private RefreshAdapter adapter;
    private View ll;
    /**
     * Position of the last visible row, refreshed on every scroll; the idle check compares it with
     * the adapter's item count.
     */
    private int  lastVisibleItem;
    private View v;
    /**
     * When true, scrolling to the end no longer triggers loads and setLoadFinish shows the no-more
     * footer instead of hiding it.
     */
    private boolean isLastPage;
    public RefreshRecyclerView(Context context) {
        super(context);
        initView();
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    /**
     * 状态设置为刷新
     */
    public void setLoading(){
        srl.setRefreshing(true);
    }
    private void initView(){
        srl=new SwipeRefreshLayout(getContext());
        rlEmpty=new RelativeLayout(getContext());
        rlLayout=new RelativeLayout(getContext());
        rlLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        rlEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        imvEmpty=new ImageView(getContext());
        LayoutParams lp=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        rlEmpty.setGravity(Gravity.CENTER);
        imvEmpty.setLayoutParams(lp);
        imvEmpty.setImageResource(R.mipmap.fuwu_wu);
        rlEmpty.addView(imvEmpty);
        rlEmpty.setVisibility(GONE);
        // SwipeRefreshLayout hosts a single child, so the empty view and the list are grouped
        // under rlLayout; the list is added after the empty view and draws above it.
        srl.addView(rlLayout);
        rv=new RecyclerView(getContext());
        srl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        rlLayout.addView(rlEmpty);
        rlLayout.addView(rv);
        srl.setColorSchemeResources(R.color.colorAccent,R.color.colorAccent,R.color.colorAccent,
                R.color.colorAccent);
        rv.setHasFixedSize(false);
        addView(srl);
    }

    /**
     * 设置布局管理器
     * @param manager 布局管理器
     */
    public void setLayoutManager(RecyclerView.LayoutManager manager){
        rv.setLayoutManager(manager);
        this.manager=manager;
    }

    /**
     * 显示空页面
     * @param empty 是否为空
     * @param res 空内容图片资源
     * */

    public void setEmpty(boolean empty, int res) {
        // Swaps which of the empty view and the list is visible; the image resource changes only
        // when showing the empty state.
        if (empty){
            rlEmpty.setVisibility(VISIBLE);
            rv.setVisibility(GONE);
            imvEmpty.setImageResource(res);
        }else {
            rlEmpty.setVisibility(GONE);
            rv.setVisibility(VISIBLE);
        }
        postInvalidate();
    }

    /**
     * 设置适配器
     */
    public void setAdapter(RefreshAdapter adapter){
            this.adapter=adapter;
        // A manager set earlier through setLayoutManager is kept; only a missing one is replaced,
        // so setLayoutManager has to be called first to use another.
        if (rv.getLayoutManager()==null){
            manager=new LinearLayoutManager(getContext());
            ((LinearLayoutManager)manager).setOrientation(LinearLayoutManager.VERTICAL);
            rv.setLayoutManager(manager);
        }
            rv.setAdapter(adapter);
            // The footer may not be laid out yet, giving null here; the scroll handler and
            // setLoadFinish repeat the lookup.
            ll=rv.findViewWithTag("foot");

    }

    /**
     * 下拉刷新监听
     */
    public  void setOnRefreshListener(final OnRefreshListener RefreshListener){
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshListener.onRefreshListener();
            }
        });
    }

    /**
     * 滚动加载监听
     */
    public void setOnPullListener(final onPullListener PullListener){
        // adapter is read inside this listener, so setAdapter must have run before the first
        // scroll comes to rest.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!isLastPage()){
                    // Fires only when scrolling stops at the end: with 20 items and last visible
                    // position 19, 19 + 1 >= 20 triggers a load, while position 18 does nothing.
                    // Each such stop at the end calls the listener again.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 >= adapter.getItemCount()) {

                        if (ll==null){
                            ll=rv.findViewWithTag("foot");
                        }
                        TextView tv= (TextView) ll.findViewById(R.id.no_more_textView);
                        ProgressBar progressBar= (ProgressBar)ll.findViewById(R.id.load_more_progressBar);
                            progressBar.setVisibility(VISIBLE);
                            tv.setText("正在加载...");
                            ll.setVisibility(VISIBLE);
                        PullListener.onPullListener();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // GridLayoutManager extends LinearLayoutManager, so the first check already covers
                // grids and the second recomputes the same value; other managers leave
                // lastVisibleItem unchanged.
                if (manager instanceof LinearLayoutManager){
                    lastVisibleItem=((LinearLayoutManager)manager).findLastVisibleItemPosition();
                }
                if (manager instanceof GridLayoutManager){
                    lastVisibleItem=((GridLayoutManager)manager).findLastVisibleItemPosition();
                }
            }
        });
    }
    public void setLoadFinish(){
        if (ll==null){
            ll=rv.findViewWithTag("foot");
        }
        // If the footer still cannot be found, only the refresh spinner is stopped.
        if (ll!=null){
            if (isLastPage()){
                TextView tv= (TextView) ll.findViewById(R.id.no_more_textView);
                ProgressBar progressBar= (ProgressBar)ll.findViewById(R.id.load_more_progressBar);
                progressBar.setVisibility(GONE);
                tv.setText("没有更多");
                ll.setVisibility(VISIBLE);

            }else {
                ll.setVisibility(GONE);
            }
        }

        srl.setRefreshing(false);
    }


    public   interface onPullListener {
        void onPullListener();
    }

    public  interface OnRefreshListener {
        void onRefreshListener();
    }

    /**
     * Sets the swipe spinner directly without touching the footer; setLoadFinish is the call that
     * also updates the footer.
     */
    public void setRefreshing(boolean isRefreshing) {
        srl.setRefreshing(isRefreshing);
    }
}
