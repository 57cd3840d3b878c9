/*
 * Reads the call extras, shows the other side's name and head image, and passes our phone number,
 * the call id and the direction to CallHelper, which runs the call and reports back through the
 * CallView methods this screen implements. The buttons forward to CallHelper for the camera and
 * torch, or end the call by id through ILVCallManager. CallHelper is created in onCreate and
 * released in onDestroy.
 */
package evmevo.bianque.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.callsdk.ILVCallManager;

import evmevo.bianque.R;
import evmevo.bianque.model.UserBean;
import evmevo.bianque.presenters.CallHelper;
import evmevo.bianque.presenters.viewinterface.CallView;
import evmevo.bianque.utils.ImageLoadUtil;
import evmevo.bianque.utils.UserTools;

/**
 * 视频通话：places the call (isCall true, to the phone extra) or answers the incoming call with
 * id callId, shows the other side's name and head image, and offers hang up, camera switch and
 * torch. Whichever way it closes, the screen that opened it gets RESULT_OK (the doctor's list
 * refreshes on request 10).
 */
public class CallActivity extends BaseActivity implements CallView, View.OnClickListener {
    private CallHelper callHelper;
    private int callId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        boolean isCall = getIntent().getBooleanExtra("isCall", false);
        // 0 when the extra is absent; hangUp later ends the call under this same id.
        callId = getIntent().getIntExtra("callId", 0);
        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("name"));
        ImageLoadUtil.loadCircleImage((ImageView) findViewById(R.id.imv_head),
                getIntent().getStringExtra("imgUrl"), R.mipmap.morentouxaing);
        findViewById(R.id.btn_hang_up).setOnClickListener(this);
        findViewById(R.id.btn_switch_camera).setOnClickListener(this);
        findViewById(R.id.btn_flash).setOnClickListener(this);

        // Our call identity is the phone number, as MyApplication.initCall logs it in.
        UserBean.User user = UserTools.getUser(this);
        callHelper = new CallHelper(this, this);
        // A missing stored user falls back to an empty identity string rather than stopping the
        // screen.
        callHelper.call(user == null ? "" : user.getPhone(), callId, isCall);
        // Set once, up front, so back or a system close gives the same result as the hang-up
        // button.
        setResult(RESULT_OK);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hang_up:
                hangUp();
                break;
            case R.id.btn_switch_camera:
                // switchCamera reports failure through a non-zero return value, not an exception.
                if (callHelper.switchCamera() != 0) {
                    Toast.makeText(this, "切换摄像头失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_flash:
                callHelper.setFlashLite();
                break;
        }
    }

    private void hangUp() {
        // Ends the call by the id read in onCreate before closing the screen.
        ILVCallManager.getInstance().endCall(callId);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // CallHelper is released before the superclass tears the activity down.
        callHelper.onDestroy();
        super.onDestroy();
    }
}
