/*
 * Displays the current user's profile and lets them change the avatar and nickname. onCreate
 * fetches the head image, name and phone by posting the user id from UserTools. It also wires two
 * rows that start child screens for a result: request code 0 picks a picture and 1 edits the name.
 * onActivityResult tells the two apart by that code. It either shows the new name directly or
 * previews the picked picture and uploads it in the background, with the same user id keying the
 * upload URL.
 */
package evmevo.bianque.views.patient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.BaseBean;
import evmevo.bianque.model.PaUserInfoBean;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.utils.HttpRequest;
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.utils.ImageUploadAsyncTask;
import evmevo.bianque.utils.ImageUtil;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;
import evmevo.bianque.views.SelectPicActivity;

public class UserInfoActivity extends BaseActivity {
    private LinearLayout activityUserInfo;
    private TableRow trHeadImg;
    private ImageView imvHead;
    private TableRow trNickName;
    private TextView tvName;
    private TextView tvPhone;
    private String picPath;
    /**
     * Loader for the profile request only; the avatar upload uses its own local dialog.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        activityUserInfo = (LinearLayout) findViewById(R.id.activity_user_info);
        trHeadImg = (TableRow) findViewById(R.id.tr_head_img);
        imvHead = (ImageView) findViewById(R.id.imv_head);
        trNickName = (TableRow) findViewById(R.id.tr_nick_name);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        loadData();
        trHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, SelectPicActivity.class);
                // Request code 0 routes the picked picture to the upload branch of
                // onActivityResult.
                intent.putExtra("tag", 2);
                startActivityForResult(intent, 0);
            }
        });
        trNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, NickNameActivity.class);
                // The editor opens with the name currently shown, and its reply comes back under
                // request code 1.
                intent.putExtra("name", "" + tvName.getText().toString());
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches require RESULT_OK, so a cancelled child screen changes nothing; on OK the
        // child must return its value in the intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            tvName.setText("" + data.getStringExtra("name"));
        } else if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            picPath = data.getStringExtra("photo_path");
            // The new picture is shown from the local file at once, before the upload, and it
            // stays in place even if the upload later fails.
            Bitmap bitmap = ImageUtil.readFile(picPath);
            imvHead.setImageBitmap(bitmap);
            // A final local dialog lets the anonymous listener below capture it; it hides the
            // dialog field of the same name.
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.show();
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, File> fileHashMap = new HashMap<>();
            // The file is sent under the part name head, and the user id is appended to the upload
            // URL instead of being sent as a parameter, so params stays empty.
            fileHashMap.put("head", new File(picPath));
            ImageUploadAsyncTask asyncTask = new ImageUploadAsyncTask(params, fileHashMap, null, Constants.URL_POST_PA_UPLOAD_HEAD + UserTools.getUser(this).getId(), new HttpRequest.HttpRequestListener() {
                @Override
                public void httpError() {
                    dialog.dismiss();
                }

                @Override
                public void httpSuccess(String msg) {
                    dialog.dismiss();
                    Gson gson = new Gson();
                    // The upload listener receives raw text, so the reply is parsed here with Gson
                    // into a BaseBean, where status 0 means success.
                    BaseBean bean = gson.fromJson(msg, BaseBean.class);
                    if (bean.getStatus() != 0) {
                        Toast.makeText(UserInfoActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserInfoActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            asyncTask.execute();
        }
    }

    private void loadData() {
        dialog = new LoadingDialog(this);
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("CustomerId", UserTools.getUser(this).getId());
        // The parameters are converted to JSON text before posting, and the reply is cast to the
        // class passed last.
        VolleyTool.post(Constants.URL_POST_PA_USERINFO, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
               dialog.dismiss();
                PaUserInfoBean bean = (PaUserInfoBean) t;
                // Only status 0 fills the three views; otherwise the server message is toasted and
                // the views keep their layout defaults.
                if (bean.getStatus() == 0) {
                    ImageLoadUtil.loadImage(imvHead, bean.getResult().getCustomerHeaderImgae(), R.mipmap.morentouxaing);
                    tvName.setText(bean.getResult().getCustomerName());
                    tvPhone.setText(bean.getResult().getPhoneNumber());
                } else {
                    Toast.makeText(UserInfoActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
              // A failed request only closes the loader, which leaves the profile fields unfilled
              // and shows no message.
              dialog.dismiss();


            }
        }, 0, PaUserInfoBean.class);
    }
}
