/*
 * Runs one video call through ILVCallManager for an activity. call() either places an outgoing
 * call and loops a bundled ringtone, or accepts an incoming one; registering this as member
 * listener routes each camera and mic change to onCameraEvent and onMicEvent. Those two share
 * isCameraHas, isMicHas, timer, task and time: an enable event stops the ringtone and cancels any
 * pending countdown, and a disable while the other device is also off starts a once-a-second
 * countdown whose end posts message 4 to the handler. Torch control and front/back switching go
 * through the SDK's camera objects.
 */
package evmevo.bianque.presenters;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.callsdk.ILVBCallMemberListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.ilivesdk.ILiveSDK;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import evmevo.bianque.R;
import evmevo.bianque.presenters.viewinterface.CallView;
import evmevo.bianque.utils.UserTools;

/**
 * Runs one call: places or answers it, rings while calling out until the far end's camera or mic
 * comes on, and hangs up after about 30 seconds once camera and mic are both reported off.
 */
public class CallHelper extends Presenter implements ILVBCallMemberListener {
    private Activity context;
    private CallView callView;
    private MediaPlayer mMediaPlayer;
    private Handler handler;
    /**
     * Set by the constructor, so a countdown can only be armed after an enable event has cancelled
     * and nulled it; while non-null, no new countdown starts.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left in the countdown, reset to 30 whenever one is armed and decremented on the
     * timer thread.
     */
    private int time = 30;
    /**
     * Last reported camera state, read by onMicEvent to tell whether both devices are off.
     */
    private boolean isCameraHas;
    private boolean isMicHas;

    /**
     * Assumed current camera; flipped only by a successful switch callback.
     */
    public boolean mIsFrontCamera = true;

    public CallHelper(CallView callView, Activity context) {
        this.callView = callView;
        this.context = context;
        // Bound to the constructing thread's looper, so message 4 from the timer thread ends the
        // call and finishes the activity back on that thread; the call id comes from the intent's
        // callId extra, or 0 if absent.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4) {
                    ILVCallManager.getInstance().endCall(context.getIntent().getIntExtra("callId", 0));
                    context.finish();
                }
                super.handleMessage(msg);
            }
        };
        timer = new Timer();
    }
    @Override
    public void onDestroy() {

        // The same player may already have been released by stopAlarm.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        // The constructor's timer or a hang-up countdown would outlive the screen.
        if (timer != null) {
            timer.cancel();
        }
        this.context = null;
        this.callView = null;
        ILVCallManager.getInstance().onDestory();
    }

    /**
     * isCall true places a call to the intent's phone extra with mCallId as room id, sending the
     * user's head image as tips and name as custom param; false accepts incoming call mCallId and
     * silences ringing.
     */
    public void call(String hostID, int mCallId, boolean isCall) {
        ILVCallOption option = new ILVCallOption(hostID).callTips("")
                .setMemberListener(this).setCallType(2).setOnlineCall(true);
        if (isCall) {
            option.setRoomId(mCallId).callTips(""+ UserTools.getUser(context).getHeadImage())
                    .customParam(""+UserTools.getUser(context).getName());
            // The concatenation turns a missing phone extra into the text null rather than a null
            // argument.
            ILVCallManager.getInstance().makeCall("" + context.getIntent().getStringExtra("phone"), option);
            startAlarm();
        } else {
            ILVCallManager.getInstance().acceptCall(mCallId, option);
            stopAlarm();
        }
    }

    public void stopAlarm() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * Loops the raw ring resource until stopAlarm releases it; a prepare exception is only logged
     * and start is still called.
     */
    public void startAlarm() {
        mMediaPlayer = MediaPlayer.create(context, getRingtoneUri());
        mMediaPlayer.setLooping(true);
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.start();
    }

    private Uri getRingtoneUri() {
            // ringtone bundled as a raw resource of the app
            return Uri.parse("android.resource://"
                    + context.getPackageName() + "/" + R.raw.call_ring);
    }

    @Override
    public void onCameraEvent(String id, boolean bEnable) {
        Log.i("onCameraEvent==", id+bEnable);
        // Arms only when both devices are off and no timer is held. Example: time starts at 30,
        // the first run fires at once and leaves 29, so it reaches 0 on the run 29 seconds later
        // and sends message 4.
        if (!bEnable && !isMicHas && timer == null) {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    time--;
                    if (time <= 0) {
                        handler.sendEmptyMessage(4);
                        timer.cancel();
                        task = null;
                    }
                }
            };
            time = 30;
            timer.schedule(task, 0, 1000);
        } if (bEnable && timer != null) {
            // Cancelling stops a pending hang-up; nulling the fields lets the next both-off event
            // arm a fresh countdown.
            timer.cancel();
            timer = null;
            task = null;
        }
        // Any camera enable stops the ringtone, whether or not a countdown was running.
        if (bEnable) stopAlarm();
        isCameraHas = bEnable;
    }

    @Override
    public void onMicEvent(String id, boolean bEnable) {
        Log.i("onMicEvent==", id+bEnable);
        // Same logic as onCameraEvent with camera and mic swapped; both arm and clear the one
        // shared countdown.
        if (!bEnable && !isCameraHas && timer == null) {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    time--;
                    if (time <= 0) {
                        handler.sendEmptyMessage(4);
                        timer.cancel();
                        task = null;
                    }
                }
            };
            time = 30;
            timer.schedule(task, 0, 1000);
        }if (bEnable && timer != null) {
            timer.cancel();
            timer = null;
            task = null;
        }
        if (bEnable) stopAlarm();
        isMicHas = bEnable;
    }

    /**
     * Toggles the torch: flash mode off becomes torch, any other mode becomes off. Parameters are
     * read on the calling thread but applied by runnables posted to the SDK's camera handler. Any
     * exception, including a null flash mode reaching the switch, shows a failure toast.
     */
    public void setFlashLite() {
        try {
            final Object camera = ILiveSDK.getInstance().getAvVideoCtrl().getCamera();
            if (camera != null && camera instanceof Camera) {
                final Object camHandler = ILiveSDK.getInstance().getAvVideoCtrl().getCameraHandler();
                if (camHandler != null && camHandler instanceof android.os.Handler) {
                    final Camera.Parameters p = ((Camera) camera).getParameters();
                    switch (p.getFlashMode()) {
                        case Camera.Parameters.FLASH_MODE_OFF:
                            ((android.os.Handler) camHandler).post(new Runnable() {
                                @Override
                                public void run() {
                                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    ((Camera) camera).setParameters(p);
                                }
                            });
                            break;
                        default:
                            ((android.os.Handler) camHandler).post(new Runnable() {
                                @Override
                                public void run() {
                                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    ((Camera) camera).setParameters(p);
                                }
                            });
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "闪光灯打开失败", Toast.LENGTH_SHORT).show();
        }
    }

    private AVVideoCtrl.SwitchCameraCompleteCallback mSwitchCameraCompleteCallback = new AVVideoCtrl.SwitchCameraCompleteCallback() {
        @Override
        protected void onComplete(int cameraId, int result) {
            super.onComplete(cameraId, result);

            // Only a zero result flips the flag, so after a failed switch it still matches the
            // camera in use.
            if (0 == result)
                mIsFrontCamera = !mIsFrontCamera;
        }
    };

    /**
     * Requests camera id 1 while front is flagged, else 0, and returns the SDK's immediate result;
     * the flag changes later in the callback, so two calls before it completes request the same
     * id.
     */
    public int switchCamera() {
        AVVideoCtrl avVideoCtrl = ILiveSDK.getInstance().getAVContext().getVideoCtrl();
        int result = avVideoCtrl.switchCamera(mIsFrontCamera ? 1 : 0, mSwitchCameraCompleteCallback);
        return result;
    }
}
