/*
 * Takes a list of image paths and a start index from the intent, shows one full-screen ImageView
 * per path in a ViewPager, and keeps a position label in step with the page shown. The adapter
 * builds each page when the pager asks for it and removes it when the pager drops it. The label is
 * set once at start and then on every page change. launcher packs the two extras that onCreate
 * reads.
 */
package evmevo.bianque.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import evmevo.bianque.R;
import evmevo.bianque.utils.ImageLoadUtil;

/**
 * 图片浏览：左右滑动查看一组图片（网络地址或本地路径），点击图片关闭。
 */
public class CommonViewPagerActivity extends BaseActivity {

    private ArrayList<String> paths;
    private TextView tvIndex;

    /**
     * Opens the viewer on paths, starting at index.
     */
    public static void launcher(Activity activity, ArrayList<String> paths, int index) {
        Intent intent = new Intent(activity, CommonViewPagerActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_view_pager);
        paths = getIntent().getStringArrayListExtra("paths");
        // A missing list becomes empty, so the adapter and the label never see null; the pager is
        // then blank and the label empty.
        if (paths == null) {
            paths = new ArrayList<>();
        }
        tvIndex = (TextView) findViewById(R.id.tv_index);
        ViewPager vp = (ViewPager) findViewById(R.id.vp_images);
        vp.setAdapter(new ImagePagerAdapter());
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int index = getIntent().getIntExtra("index", 0);
        // An out-of-range start, e.g. 7 with five paths, falls back to the first image.
        if (index < 0 || index >= paths.size()) {
            index = 0;
        }
        vp.setCurrentItem(index);
        // Called directly because setCurrentItem does not report a page that is already current,
        // so a start at 0 would otherwise leave the label blank.
        showIndex(index);
    }

    /**
     * Shows "2/5" for the second of five images.
     */
    private void showIndex(int position) {
        // position is zero-based, hence the +1 on the shown number.
        tvIndex.setText(paths.isEmpty() ? "" : (position + 1) + "/" + paths.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, because instantiateItem returns the ImageView itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(CommonViewPagerActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = paths.get(position) == null ? "" : paths.get(position);
            // Paths without "http" are local files, loaded through a file:/// address as the
            // image adapter does.
            ImageLoadUtil.loadImage(imageView, path.contains("http") ? path : "file:///" + path, R.mipmap.empty_photo);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Adding the view here pairs with removeView in destroyItem, which keeps only the
            // pages the pager holds in the container.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
