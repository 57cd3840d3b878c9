/*
 * Uploads a doctor's title certificate photo. The screen opens showing the image named by the
 * "url" extra. Tapping the image area lets the user pick a new photo through SelectPicActivity,
 * and the picked file path is stored in path. Submitting uploads that file as a multipart request;
 * on status 0 it returns the path to the caller with RESULT_OK and closes.
 */
package evmevo.bianque.views.doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.utils.ImageUploadAsyncTask;
import evmevo.bianque.utils.ImageUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.BaseActivity;
import evmevo.bianque.views.SelectPicActivity;

public class CertifiedActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvText;
    private RelativeLayout rlTitleImg;
    private ImageView imvTitle;
    private LinearLayout activityPartment;
    /**
     * Local file of the newly picked photo. It stays null until onActivityResult delivers one,
     * even if the url extra already shows an image, so submitting needs a fresh pick.
     */
    private String path;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certified);
        activityPartment = (LinearLayout) findViewById(R.id.activity_partment);
        findViewById(R.id.imb_left).setOnClickListener(this);
        tvText = (TextView) findViewById(R.id.tv_text);
        findViewById(R.id.title_right).setOnClickListener(this);
        rlTitleImg = (RelativeLayout) findViewById(R.id.rl_title_img);
        imvTitle = (ImageView) findViewById(R.id.imv_title);
        rlTitleImg.setOnClickListener(this);
        String url = getIntent().getStringExtra("url");
        // Remote images are loaded over the network, local paths are decoded from disk
        if (url.contains("http")) {
            ImageLoadUtil.loadImage(imvTitle, url, R.drawable.green_stoke_dotline);
        } else {
            imvTitle.setImageBitmap(ImageUtil.readFile(url));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_left:
                onBackPressed();
                break;
            case R.id.title_right:
                // Without a picked photo only a prompt is shown and no request is made.
                if (path == null) {
                    Toast.makeText(this, "请选择您的职称证明照", Toast.LENGTH_SHORT).show();
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // The ImageType value and the file's part name are both DoctorLicence.
                    params.put("DoctorId", UserTools.getUser(this).getId() + "");
                    params.put("ImageType", "DoctorLicence");
                    Map<String, File> files = new HashMap<>();
                    files.put("DoctorLicence", new File(path));
                    // The loading dialog is created once and reused. Both upload callbacks dismiss
                    // it before reacting.
                    if (dialog == null) {
                        dialog = new LoadingDialog(this);
                    }
                    dialog.show();
                    ImageUploadAsyncTask task = new ImageUploadAsyncTask(params, files, null, Constants.URL_GET_DOCTOR_UPLOAD_PIC, new HttpRequest.HttpRequestListener() {
                        @Override
                        public void httpError() {
                            dialog.dismiss();
                            Toast.makeText(CertifiedActivity.this, "上传失败请稍候再试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void httpSuccess(String s) {
                            dialog.dismiss();
                            Gson gson = new Gson();
                            // The success callback receives the raw body and parses it with Gson
                            // into BaseBean to read the status and message.
                            BaseBean baseBean = gson.fromJson(s, BaseBean.class);
                            if (baseBean.getStatus() == 0) {
                                Toast.makeText(CertifiedActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                // The local path, not a server URL, goes back to the caller as the
                                // "path" extra.
                                intent.putExtra("path", path);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(CertifiedActivity.this, baseBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    task.execute();
                }
                break;
            case R.id.rl_title_img:
                Intent intent = new Intent(this, SelectPicActivity.class);
                // Tag 2 is passed to the picker screen; request code 1 is the one onActivityResult
                // checks.
                intent.putExtra("tag", 2);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The picked file is decoded and shown at once, replacing whatever the url extra had
            // loaded.
            path = data.getStringExtra("photo_path");
            Bitmap bitmap = ImageUtil.readFile(path);
            imvTitle.setImageBitmap(bitmap);
        }
    }
}
