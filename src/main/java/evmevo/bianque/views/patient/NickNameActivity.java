/*
 * Edits the user's nickname: the current name is prefilled with the cursor at its end, and save
 * trims the entry and rejects it if empty. It then posts the user id and the new name as JSON. On
 * a zero Status the stored user gets the new name before the activity returns it to the caller
 * with RESULT_OK. Any other Status, or a network error, keeps the screen open with a toast.
 */
package evmevo.bianque.views.patient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.BaseBean;
import evmevo.bianque.model.UserBean;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;

/**
 * 修改昵称：extra "name" 为当前昵称；保存成功后以 RESULT_OK 和 extra "name" 返回新昵称。
 */
public class NickNameActivity extends BaseActivity {

    private EditText etName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);
        etName = (EditText) findViewById(R.id.et_name);
        String name = getIntent().getStringExtra("name");
        if (name != null) {
            etName.setText(name);
            // Places the cursor after the last character, so typing continues the existing name.
            etName.setSelection(name.length());
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Trimming makes an entry of only spaces fail the empty check, and, for example, "  ab "
        // is sent and saved as "ab".
        final String name = etName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // The same names as the profile reply: CustomerId selects the user, CustomerName is the
        // new nickname.
        params.put("CustomerId", UserTools.getUser(this).getId());
        params.put("CustomerName", name);
        // One dialog covers the request; both callbacks dismiss it first, so it never stays up
        // after a reply.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        VolleyTool.post(Constants.URL_POST_CHANGE_NICK_NAME, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                dialog.dismiss();
                BaseBean bean = (BaseBean) t;
                if (bean.getStatus() == 0) {
                    Toast.makeText(NickNameActivity.this, "昵称修改成功", Toast.LENGTH_SHORT).show();
                    // The stored user carries the name shown to the other side of a call.
                    UserBean.User user = UserTools.getUser(NickNameActivity.this);
                    if (user != null) {
                        user.setName(name);
                        // Written back before finishing, so later screens that read the stored
                        // user see the new name too, not only the caller that gets the extra.
                        UserTools.saveUser(NickNameActivity.this, user);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(NickNameActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                dialog.dismiss();
                Toast.makeText(NickNameActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }, 0, BaseBean.class);
    }
}
