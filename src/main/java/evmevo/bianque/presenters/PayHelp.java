/*
 * Starts a WeChat payment by registering the app id with the API and then sending the prepared
 * PayReq; no state is kept, so onDestroy has nothing to release.
 */
package evmevo.bianque.presenters;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import evmevo.bianque.Constants;

public class PayHelp extends Presenter {
    @Override
    public void onDestroy() {

    }

    public void wxPay(Context context, String sign, PayReq payReq) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        msgApi.registerApp(Constants.APP_ID_WX);

        msgApi.sendReq(payReq);
    }


}
