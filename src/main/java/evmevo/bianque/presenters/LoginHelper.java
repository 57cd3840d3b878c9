package evmevo.bianque.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.HashMap;

import evmevo.bianque.Constants;
import evmevo.bianque.MyApplication;
import evmevo.bianque.model.BaseBean;
import evmevo.bianque.model.UserBean;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.presenters.viewinterface.LoginView;
import evmevo.bianque.utils.StringUtil;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.DoOrPaActivity;

/**
 * Handles phone-and-code login and the request for a verification code.
 */
public class LoginHelper extends Presenter {
    private LoginView loginVIew;
    private Context context;
    private LoadingDialog dialog;
    private boolean mIsFrontCamera;

    public LoginHelper(LoginView loginVIew, Context context) {
        this.loginVIew = loginVIew;
        this.context = context;
    }
    /**
     * The loading dialog is created once and reused; each callback dismisses it, and does nothing
     * once onDestroy has run. Status 0 stores the user with the typed phone attached. Status 5
     * opens DoOrPaActivity with the phone, which needs context to be an Activity. Any other status
     * shows the server message, and a network error says the login failed.
     */
    public void login(final String phoneNu, String code) {
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("PhoneNumber", phoneNu);
        params.put("Code", code);
        dialog.show();
        VolleyTool.post(Constants.URL_POST_LOGIN, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                if (dialog == null) return;
                dialog.dismiss();
                UserBean bean = (UserBean) t;
                if (bean.getStatus() == 0) {
                    bean.getResult().setPhone(phoneNu);
                    UserTools.saveUser(context, bean.getResult());
                    loginSuccess();
                } else if (bean.getStatus() == 5) {
                    Intent intent = new Intent(context, DoOrPaActivity.class);
                    intent.putExtra("phone", phoneNu);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                } else {
                    Toast.makeText(context, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                if (dialog == null) return;
                dialog.dismiss();
                showShortMsg("登录失败，请稍候再试");
            }
        }, 0, UserBean.class);

    }

    /**
     * Call setup runs before the view is told that login succeeded.
     */
    private void loginSuccess() {
        MyApplication.getInstance().initCall();
        loginVIew.loginSuccess();
    }

    @Override
    public void onDestroy() {
        this.loginVIew = null;
        this.context = null;
        this.dialog = null;

    }

    /**
     * Sends the phone number; status 0 confirms the code was sent, otherwise the server message
     * is shown, and a network error says the code was not sent.
     */
    public void getVerificationCode(String phoneNumber) {
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("PhoneNumber", phoneNumber);
        VolleyTool.post(Constants.URL_GET_VERIFCATION_CODE, StringUtil.mapToJson(params), new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T t, int requestCode) {
                if (dialog == null) return;
                dialog.dismiss();
                BaseBean baseBean = (BaseBean) t;
                if (baseBean.getStatus() == 0) {
                    showShortMsg("验证码已发送请查收");
                } else {
                    showShortMsg(baseBean.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                if (dialog == null) return;
                dialog.dismiss();
                showShortMsg("验证码发送失败，请稍候再试");
            }
        }, 0, BaseBean.class);
    }
}
