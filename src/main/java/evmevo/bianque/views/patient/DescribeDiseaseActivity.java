/*
 * Edits the disease description of one order, identified by the "Id" extra: the text, symptom
 * photos and one tongue photo. loadData fetches the saved description and initData puts its text,
 * symptom images and first tongue image on screen. The user then edits the text within a 200-byte
 * GBK limit, changes photos through ImageAdapter, and picks or removes the tongue photo through
 * SelectPicActivity. Submit sends the text, the newly picked files and the ids of removed server
 * images in one multipart upload, and closes on status 0. sheTaiPath holds a locally picked tongue
 * photo and sheTaiImageID the server's one; submit reads both together with the image's
 * visibility. Back always asks before leaving.
 */
package evmevo.bianque.views.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.adapters.ImageAdapter;
import evmevo.bianque.model.BaseBean;
import evmevo.bianque.model.DescribeBean;
import evmevo.bianque.model.PhotoModel;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.myviews.MessageDialog;
import evmevo.bianque.utils.HttpRequest;
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.utils.ImageUploadAsyncTask;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;
import evmevo.bianque.views.SelectPicActivity;

/**
 * 描述病情
 */
public class DescribeDiseaseActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout activityDescribeDisease;
    private TextView tvCancel;
    private TextView tvSubmit;
    private LinearLayout llDe;
    private ImageView imvDelete;
    private RecyclerView rcImg;
    private RelativeLayout rlShetai;
    private TextView tv1;
    private TextView tv2;
    private ImageView imvShetai;

    private ImageAdapter adapter;

    private TextView tvEtNu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_describe_disease);

        activityDescribeDisease = (LinearLayout) findViewById(R.id.activity_describe_disease);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        llDe = (LinearLayout) findViewById(R.id.ll_de);
        imvDelete = (ImageView) findViewById(R.id.imv_delete);
        rcImg = (RecyclerView) findViewById(R.id.rc_img);
        rlShetai = (RelativeLayout) findViewById(R.id.rl_shetai);
        tv1 = (TextView) findViewById(R.id.tv_1);
        tv2 = (TextView) findViewById(R.id.tv_2);
        imvShetai = (ImageView) findViewById(R.id.imv_shetai);

        // The grid has four columns, and photoModels is created before the adapter so both share
        // one list that initData later refills in place.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(DescribeDiseaseActivity.this, 4);
        photoModels = new ArrayList<>();
        rcImg.setLayoutManager(gridLayoutManager);
        adapter = new ImageAdapter(photoModels, 4, this);
        rcImg.setAdapter(adapter);
        tvEtNu = (TextView) findViewById(R.id.tv_et_number);
        imvDelete.setOnClickListener(this);
        rlShetai.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        // imvDe is bound here, before loadData, because initData sets its visibility.
        imvDe = (ImageView) findViewById(R.id.imv_de);
        imvDe.setOnClickListener(this);
        loadData();

        getEtInfo().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("====", "onTextChanged: " + start + "//" + before + "//" + count);
                try {
                    // In GBK each Chinese character takes two bytes and each ASCII character one,
                    // so the 200-byte limit allows about 100 Chinese characters or 200 ASCII ones.
                    byte[] d = s.toString().getBytes("gbk");
                    if (d.length > 200) {
                        // An over-limit edit is undone by keeping the text before and after the
                        // edit's new characters. setText calls this watcher again with the shorter
                        // text, which then passes.
                        getEtInfo().setText(s.subSequence(0, start).toString() + s.subSequence(start + count, s.length()));
                        // The cursor is put back where the rejected insertion began.
                        getEtInfo().setSelection(start);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This counts GBK bytes in halves, rounded up, so the 200-byte limit shows as 100.
                tvEtNu.setText((s.toString().getBytes(Charset.forName("gbk")).length + 1) / 2 + "/100");
            }
        });
    }

    private EditText getEtInfo() {
        return (EditText) findViewById(R.id.et_info);
    }

    // 病情描述
    private void loadData() {
        // The dialog is kept in the field and dismissed in both callbacks; submit reuses it later.
        dialog = new LoadingDialog(DescribeDiseaseActivity.this);
        dialog.show();
        VolleyTool.get(Constants.URL_GET_DESCRIBE + "?OrderId=" + getIntent().getStringExtra("Id"), null, new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T response, int requestCode) {
                dialog.dismiss();
                DescribeBean d = (DescribeBean) response;
                if (d.getStatus() == 0) {
                    initData(d.getResult());
                } else {
                    Toast.makeText(DescribeDiseaseActivity.this, d.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                dialog.dismiss();
            }
        }, 0, DescribeBean.class);
    }

    private void initData(DescribeBean.DescribeEntity describe) {
        // A null description shows as empty text; setText also fires the watcher above.
        getEtInfo().setText(describe.getSymptomDescribe() == null ? "" : describe.getSymptomDescribe());
        photoModels.clear();
        // Server images replace the list contents in place, so the adapter sees them after the
        // notify.
        photoModels.addAll(describe.getSymptomImageList());
        adapter.notifyDataSetChanged();

        // Only the first tongue image is shown, and its id is kept as a string for a later delete
        // report.
        if (describe.getTongueImageList() != null && describe.getTongueImageList().size() != 0) {
            imvShetai.setVisibility(View.VISIBLE);
            imvDe.setVisibility(View.VISIBLE);
            sheTaiImageID = describe.getTongueImageList().get(0).getId() + "";
            ImageLoadUtil.loadImage(imvShetai, describe.getTongueImageList().get(0).getImgPath(), 0);
        } else {
            imvShetai.setVisibility(View.GONE);
            imvDe.setVisibility(View.GONE);
        }
        // Same halved GBK count as the watcher; a null description counts as 0, giving "0/100".
        tvEtNu.setText((describe.getSymptomDescribe() == null ? 0 : (describe.getSymptomDescribe().getBytes(Charset.forName("gbk")).length + 1) / 2) + "/100");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel: // 返回
                onBackPressed();
                break;
            case R.id.tv_submit: // 提交
                // name holds the description text, which must not be empty.
                String name = getEtInfo().getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "问题描述不为空\n请详细描述后提交", Toast.LENGTH_SHORT).show();
                    getEtInfo().setSelection(0);
                    return;
                }
                HashMap<String, File> files = new HashMap<>();
                // A tongue file is attached only when a new photo was picked; the server's image
                // has no local path.
                if (!TextUtils.isEmpty(sheTaiPath))
                    files.put("TongueImage", new File(sheTaiPath));
                // Added symptom photos are sent under keys SymptomDescribe0, SymptomDescribe1 and
                // so on, in the order getAllAdd returns them.
                int i = 0;
                for (String file : adapter.getAllAdd()) {
                    files.put("SymptomDescribe" + i++, new File(file));
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("OrderId", getIntent().getStringExtra("Id"));
                params.put("SymptomDescribe", name + "");
                // A hidden tongue image sends its server id, if it has one, plus a comma ahead of
                // the adapter's deleted ids; e.g. id 12 gives the prefix "12,". Picking a new photo
                // after removing it makes the image visible again, so the old id is then not sent.
                String ss = imvShetai.getVisibility() == View.GONE && sheTaiImageID != null ? sheTaiImageID + "," : "";
                params.put("DelImgIdList", ss + adapter.getDeleteImgs());
                // The dialog is created here only if loadData's has not been kept.
                if (dialog == null) {
                    dialog = new LoadingDialog(this);
                }
                dialog.show();
                ImageUploadAsyncTask task = new ImageUploadAsyncTask(params, files, null, Constants.URL_POST_ADD_DESCRIBE, new HttpRequest.HttpRequestListener() {
                    @Override
                    public void httpError() {
                        dialog.dismiss();
                        Toast.makeText(DescribeDiseaseActivity.this, "服务器开小车了，请稍候再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void httpSuccess(String result) {
                        dialog.dismiss();
                        // The raw response is parsed with Gson into BaseBean, and status 0 alone
                        // closes the page.
                        Gson gson = new Gson();
                        BaseBean d = gson.fromJson(result, BaseBean.class);
                        if (d.getStatus() == 0) {
                            Toast.makeText(DescribeDiseaseActivity.this, "病情描述上传成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(DescribeDiseaseActivity.this, d.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task.execute();
                break;
            case R.id.imv_delete:
                // This only hides the llDe panel.
                llDe.setVisibility(View.GONE);
                break;
            case R.id.rl_shetai:
                Intent intent = new Intent(this, SelectPicActivity.class);
                // Request code 2 matches case 2 in onActivityResult, which receives the picked
                // photo path.
                intent.putExtra("tag", 4);
                startActivityForResult(intent, 2);
                break;
            case R.id.imv_de:
                // A newly picked photo is dropped here. A server image's removal is only on
                // screen until submit, when DelImgIdList reports it.
                sheTaiPath = null;
                imvShetai.setVisibility(View.GONE);
                imvDe.setVisibility(View.GONE);
                break;
        }
    }

    private List<PhotoModel> photoModels;
    private String sheTaiPath;
    private ImageView imvDe;
    private String sheTaiImageID;
    private LoadingDialog dialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks return without changes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:// 上传病情描述
                    // Each picked photo's original path is handed to the adapter through AddImg.
                    ArrayList<com.photoselector.model.PhotoModel> photoModelArrayList = (ArrayList<com.photoselector.model.PhotoModel>) data.getSerializableExtra("photos");
                    for (com.photoselector.model.PhotoModel p : photoModelArrayList) {
                        adapter.AddImg(p.getOriginalPath());
                    }
                    break;
                case 2:// 上传舌苔图片
                    // The new path replaces any earlier pick; sheTaiImageID is kept, and the image
                    // becomes visible again.
                    sheTaiPath = data.getStringExtra("photo_path");
                    imvShetai.setVisibility(View.VISIBLE);
                    imvDe.setVisibility(View.VISIBLE);
                    ImageLoadUtil.loadImage(imvShetai, "file:///" + sheTaiPath, R.mipmap.empty_photo);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // This local dialog hides the loading-dialog field, and the activity closes only when OK
        // is pressed.
        final MessageDialog dialog = new MessageDialog(this, "退出本次编辑", false);
        dialog.setOnokClickListener(new MessageDialog.ONOKClickListener() {
            @Override
            public void onOKClick() {
                finish();
            }
        });
        dialog.show();
    }
}
