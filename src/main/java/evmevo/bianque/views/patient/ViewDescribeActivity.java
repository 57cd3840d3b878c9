/*
 * Shows, read-only, the symptom text, symptom pictures and tongue picture recorded for one order.
 * onCreate sets up a four-column grid whose adapter is built over the photoModels list. loadData
 * then requests the description using the order id from the "Id" extra. On status 0, initData
 * refills that list, refreshes the adapter and shows or hides the picture sections depending on
 * what came back.
 */
package evmevo.bianque.views.patient;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.adapters.ImageAdapter;
import evmevo.bianque.model.DescribeBean;
import evmevo.bianque.model.PhotoModel;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.CommonViewPagerActivity;

public class ViewDescribeActivity extends AppCompatActivity {
    private LinearLayout activityDescribeDisease;
    private TextView etInfo;
    private LinearLayout llDescribeImg;
    private RecyclerView rcImg;
    /**
     * Backing list for the symptom grid; initData refills it in place instead of replacing it.
     */
    private ArrayList<PhotoModel> photoModels;
    private ImageAdapter adapter;
    private LoadingDialog dialog;
    private LinearLayout llSheTai;
    private RelativeLayout rlShetai;
    private ImageView imvShetai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_describe);
        activityDescribeDisease = (LinearLayout) findViewById(R.id.activity_describe_disease);
        etInfo = (TextView) findViewById(R.id.et_info);
        llDescribeImg = (LinearLayout) findViewById(R.id.ll_describe_img);
        rcImg = (RecyclerView) findViewById(R.id.rc_img);
        llSheTai = (LinearLayout) findViewById(R.id.ll_sheTai);
        rlShetai = (RelativeLayout) findViewById(R.id.rl_shetai);
        imvShetai = (ImageView) findViewById(R.id.imv_shetai);
        // Four columns per row in the symptom picture grid.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        photoModels = new ArrayList<>();
        rcImg.setLayoutManager(manager);
        adapter = new ImageAdapter(photoModels, 4, this, false);
        rcImg.setAdapter(adapter);
        loadData();

    }

    private void loadData() {
        dialog = new LoadingDialog(this);
        dialog.show();
        // The order id string from the intent is appended as the OrderId query parameter, and no
        // parameter map is passed.
        VolleyTool.get(Constants.URL_GET_DESCRIBE + "?OrderId=" + getIntent().getStringExtra("Id"), null, new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
              // The loader shown in loadData closes when the reply comes.
              dialog.dismiss();
                final DescribeBean bean = (DescribeBean) t;
                // Only status 0 renders the description; otherwise the server message is shown and
                // the screen keeps its empty defaults.
                if (bean.getStatus() == 0) {
                    initData(bean.getResult());
                } else {
                    Toast.makeText(ViewDescribeActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
              // A failed request only closes the loader, so the page stays empty and shows no
              // message.
              dialog.dismiss();

            }
        }, 0, DescribeBean.class);
    }

    private void initData(final DescribeBean.DescribeEntity describe) {
        etInfo.setText(describe.getSymptomDescribe());
        // Clearing first keeps a repeated load from duplicating pictures, and a null picture list
        // leaves the grid empty.
        photoModels.clear();
        if (describe.getSymptomImageList() != null) {
            photoModels.addAll(describe.getSymptomImageList());
        }
        adapter.notifyDataSetChanged();
        // A null or empty list hides the whole symptom picture section; any other list shows it.
        if (describe.getSymptomImageList() == null || describe.getSymptomImageList().size() == 0) {
            findViewById(R.id.ll_describe_img).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_describe_img).setVisibility(View.VISIBLE);
        }

        if (describe.getTongueImageList() == null || describe.getTongueImageList().size() == 0) {
            llSheTai.setVisibility(View.GONE);
        } else {
            llSheTai.setVisibility(View.VISIBLE);
            // Only the first tongue picture is shown, loaded from its ImgPath.
            ImageLoadUtil.loadImage(imvShetai, describe.getTongueImageList().get(0).getImgPath(), 0);
            imvShetai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> arrayList = new ArrayList<String>();
                    // Tapping opens the viewer on the OriginalImgPath of that first picture, at
                    // index 0 of a one-item list.
                    arrayList.add(describe.getTongueImageList().get(0).getOriginalImgPath());
                    CommonViewPagerActivity.launcher(ViewDescribeActivity.this, arrayList, 0);
                }
            });
        }
        //没有症状图片时隐藏图片区域
        if (photoModels.size() == 0) {
            llDescribeImg.setVisibility(View.GONE);
        }
    }


}
