package evmevo.bianque;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;
import com.tencent.ilivesdk.ILiveSDK;

import evmevo.bianque.model.UserBean;
import evmevo.bianque.utils.UserTools;
import evmevo.bianque.views.CallActivity;

/**
 * 应用：sets up the video-call SDK, logs the stored user in to it and opens the call screen for an
 * incoming call. A user's call identity is the phone number, which is what callers dial.
 */
public class MyApplication extends Application {
    /**
     * 腾讯云通信 SdkAppId 和 accountType
     */
    private static final int SDK_APP_ID = 0;
    private static final int ACCOUNT_TYPE = 0;

    private static MyApplication instance;

    /**
     * An incoming call opens CallActivity, which answers it. The caller sends its head image as
     * the call tips and its name as the custom parameter (see CallHelper.call).
     */
    private final ILVIncomingListener incomingListener = new ILVIncomingListener() {
        @Override
        public void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification) {
            Intent intent = new Intent(MyApplication.this, CallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isCall", false);
            intent.putExtra("callId", callId);
            intent.putExtra("name", notification.getCustomParam());
            intent.putExtra("imgUrl", notification.getCallTips());
            intent.putExtra("phone", notification.getSponsorId());
            startActivity(intent);
        }
    };

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ILiveSDK.getInstance().initSdk(this, SDK_APP_ID, ACCOUNT_TYPE);
        if (UserTools.getUser(this) != null) {
            initCall();
        }
    }

    /**
     * Logs the stored user in to the call SDK (phone number and the server's QcloudTlsSign) and
     * listens for incoming calls. Called at start-up and after each login.
     */
    public void initCall() {
        UserBean.User user = UserTools.getUser(this);
        if (user == null) {
            return;
        }
        int result = ILiveSDK.getInstance().iLiveLogin(user.getPhone(), user.getQcloudTlsSign());
        if (result != 0) {
            Log.w("MyApplication", "call login failed: " + result);
            return;
        }
        ILVCallManager.getInstance().addIncomingListener(incomingListener);
    }
}
