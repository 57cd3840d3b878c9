/*
 * Hands each intent that WeChat delivers to the SDK's handler, which calls back onReq or onResp on
 * this activity. Every path ends in finish(), so the screen never stays open.
 */
package evmevo.bianque.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import evmevo.bianque.Constants;

/**
 * 微信支付回调页面: WeChat starts it with the pay response; the errCode is stored as "errCode" in
 * the "bianque" preferences, which SecondActivity reads when it comes back to the front.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * The intent of the payment screen that sent the request.
     */
    public static Intent intent;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID_WX);
        // A false result means the SDK did not take the intent, so no callback will close the
        // screen; it is closed here instead.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest callback rather than the intent the
        // activity was first created with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are recorded; any other response type just closes the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            getSharedPreferences("bianque", MODE_PRIVATE).edit().putInt("errCode", resp.errCode).apply();
        }
        finish();
    }
}
