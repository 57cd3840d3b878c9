/*
 * Registers the app with the WeChat SDK whenever this receiver gets a broadcast, by creating an
 * IWXAPI from the context and registering APP_ID_WX.
 */
package evmevo.bianque;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(context,null);
        api.registerApp(Constants.APP_ID_WX);
    }
}
