/*
 * Collects the doctor's title-certificate photo and uploads it as a step of completing a doctor
 * profile. Tapping the image area opens SelectPicActivity, and onActivityResult stores the
 * returned file path and previews it; submit depends on that path. Submitting without a path only
 * shows a toast. Otherwise the current user's Id and the file go to the server through
 * ImageUploadAsyncTask while a loading dialog is shown. A status-0 reply moves on to
 * PerfectInfoActivity and closes this screen, while any other reply or a network error keeps the
 * user here.
 */
package evmevo.bianque.views.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.BaseBean;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.utils.HttpRequest;
import evmevo.bianque.utils.ImageUploadAsyncTask;
import evmevo.bianque.utils.ImageUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.BaseActivity;
import evmevo.bianque.views.SelectPicActivity;

/**
 * 完善医生信息页面
 */
public class PerfectInfo2Activity extends BaseActivity implements View
        .OnClickListener {

    private LinearLayout activityPerfectInfo2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info2);

        activityPerfectInfo2 = ((LinearLayout) findViewById(R.id.activity_perfect_info2));

        imvP = ((ImageView) findViewById(R.id.imv_p));

        rlTitleImg = ((RelativeLayout) findViewById(R.id.rl_title_img));
        imvTitle = ((ImageView) findViewById(R.id.imv_title));

        // The submit button is wired without a field, and both clickable views send their taps to
        // onClick, which branches on the view id.
        findViewById(R.id.btn_submit).setOnClickListener(this);
        rlTitleImg.setOnClickListener(this);

    }

    private ImageView imvP;
    private RelativeLayout rlTitleImg;
    private ImageView imvTitle;
    /**
     * File path of the chosen certificate photo. It stays null until a successful pick, and submit
     * refuses to upload while it is null.
     */
    private String path;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:

                if (path == null) {
                    Toast.makeText(this, "请选择您的职称证明照", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the user Id is sent as a text field; the photo goes separately in fileMap
                // under the DoctorLicence key, read from the path chosen earlier.
                HashMap<String, String> params = new HashMap<>();
                params.put("Id", "" + UserTools.getUser(this).getId());
                Map<String, File> fileMap = new HashMap<>();
                fileMap.put("DoctorLicence", new File(path));

                // The dialog is created on the first submit and reused after that, and the
                // callbacks below dismiss this same field.
                if (dialog == null) {
                    dialog = new LoadingDialog(this);
                }
                dialog.show();

                ImageUploadAsyncTask asyncTask = new ImageUploadAsyncTask(params, fileMap, null, Constants.URL_POST_STEP_TWO, new HttpRequest
                        .HttpRequestListener() {
                    @Override
                    public void httpError() {
                        dialog.dismiss();
                        Toast.makeText(PerfectInfo2Activity.this, "上传失败请稍候再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void httpSuccess(String msg) {
                        dialog.dismiss();
                        Log.i("msg==>", msg);
                        Gson g = new Gson();
                        BaseBean b = g.fromJson(msg, BaseBean.class);
                        // Status 0 means the upload was accepted. Any other status shows the
                        // server's message and leaves the page open, so the user can pick another
                        // photo and retry.
                        if (b.getStatus() == 0) {
                            Toast.makeText(PerfectInfo2Activity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(PerfectInfo2Activity.this, PerfectInfoActivity.class);
                            startActivity(i);
                            // Finishing here removes this step from the back stack, so going back
                            // from PerfectInfoActivity does not return to the upload page.
                            finish();
                        } else {
                            Toast.makeText(PerfectInfo2Activity.this, b.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                asyncTask.execute();
                break;
            case R.id.rl_title_img:
                Intent i = new Intent(this, SelectPicActivity.class);
                i.putExtra("tag", 2);
                // onActivityResult accepts only request code 1, so this launch is the only way
                // path gets set.
                startActivityForResult(i, 1);
                break;
        }
    }


    private LoadingDialog dialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves path and the preview unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            path = data.getStringExtra("photo_path");
            Bitmap b = ImageUtil.readFile(path);
            imvTitle.setImageBitmap(b);
        }
    }
}
