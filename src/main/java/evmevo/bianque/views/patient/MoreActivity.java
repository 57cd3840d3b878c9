/*
 * Settings screen with four actions: open the about page or the agreement in HtmlActivity, check
 * for an update, and log out after confirmation. The package info read in onCreate supplies both
 * the version label and the version code that checkUpdate compares with the server's reply. If it
 * cannot be read, the label is empty and any offered version counts as newer than 0. The update
 * check shows a loading dialog that each callback dismisses first, then reports up to date, shows
 * the update dialog or toasts the server message. Logging out clears the stored user and replaces
 * the whole task with the login screen.
 */
package evmevo.bianque.views.patient;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.AppUpdateBean;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.myviews.MessageDialog;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;
import evmevo.bianque.views.HtmlActivity;
import evmevo.bianque.views.LoginActivity;

/**
 * 更多：关于我们、用户协议、检查更新、退出登录。
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null when the package lookup fails; both the version label and checkUpdate treat that as no
     * known version.
     */
    private PackageInfo packageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Set to null instead of rethrown, so the screen still opens without a version.
            packageInfo = null;
        }
        ((TextView) findViewById(R.id.tv_version)).setText(packageInfo == null ? "" : "V" + packageInfo.versionName);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_about:
                openHtml("关于我们", Constants.URL_ABOUT);
                break;
            case R.id.tv_agreement:
                openHtml("用户协议", Constants.URL_AGRREEMENT);
                break;
            case R.id.ll_update:
                checkUpdate();
                break;
            case R.id.btn_logout:
                // Final so the OK listener can dismiss this same dialog before logging out.
                final MessageDialog dialog = new MessageDialog(this, "确定退出登录？", true);
                dialog.setOnokClickListener(new MessageDialog.ONOKClickListener() {
                    @Override
                    public void onOKClick() {
                        dialog.dismiss();
                        logout();
                    }
                });
                dialog.show();
                break;
        }
    }

    private void openHtml(String title, String url) {
        Intent intent = new Intent(this, HtmlActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Asks the server for the latest version; a higher version code than this app's offers the
     * download address.
     */
    private void checkUpdate() {
        final LoadingDialog loading = new LoadingDialog(this);
        loading.show();
        VolleyTool.get(Constants.URL_GET_VERSION, null, new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                loading.dismiss();
                AppUpdateBean bean = (AppUpdateBean) t;
                // A non-zero Status means the server refused the request, so its Message is shown
                // and no version is compared.
                if (bean.getStatus() != 0) {
                    Toast.makeText(MoreActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                AppUpdateBean.AppUpdateData data = bean.getResult();
                // For example, with installed code 5 a reply of 5 or lower gives "已是最新版本" and 6
                // opens the update dialog; a missing result also counts as up to date.
                int current = packageInfo == null ? 0 : packageInfo.versionCode;
                if (data == null || data.getVersionCode() <= current) {
                    Toast.makeText(MoreActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                } else {
                    showUpdate(data);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                loading.dismiss();
                Toast.makeText(MoreActivity.this, "检查更新失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }, 0, AppUpdateBean.class);
    }

    /**
     * A mandatory update has no cancel button.
     */
    private void showUpdate(final AppUpdateBean.AppUpdateData data) {
        String msg = "发现新版本 V" + data.getVersionName()
                + (data.getMessageContent() == null ? "" : "\n" + data.getMessageContent());
        final MessageDialog dialog = new MessageDialog(this, msg, !data.isIsMandatoryupgrade(), "立即下载");
        dialog.setOnokClickListener(new MessageDialog.ONOKClickListener() {
            @Override
            public void onOKClick() {
                dialog.dismiss();
                // The address comes from the server and no installed app may handle it; the catch
                // turns that failure into a toast instead of a crash.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrlAddress())));
                } catch (Exception e) {
                    Toast.makeText(MoreActivity.this, "无法打开下载地址", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Removes the stored user and starts over at the login screen with a fresh task.
     */
    private void logout() {
        UserTools.saveUser(this, null);
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK discards every activity of the task, so back from the
        // login screen cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
