/*
 * Holds an appointment order for payment: it shows the order details passed in the intent, counts
 * down the time left to pay, and pays through the WeChat SDK. The pay button fetches signed
 * payment fields from the server, WxPay hands them to WeChat, and the fromWx flag makes the next
 * onResume read the stored errCode from the "bianque" preferences and, unless it signals cancel or
 * failure, ask the server whether the order is paid. The countdown runs on a Timer thread that
 * posts text updates to the clock view and, at zero, sends a message to the handler, which shows a
 * timeout dialog on the main thread. Back asks for confirmation and cancels the order on the
 * server.
 */
package evmevo.bianque.views.patient;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import evmevo.bianque.Constants;
import evmevo.bianque.R;
import evmevo.bianque.model.BaseBean;
import evmevo.bianque.model.OrderModel;
import evmevo.bianque.model.PayResult;
import evmevo.bianque.model.WxPayMode;
import evmevo.bianque.myviews.LoadingDialog;
import evmevo.bianque.myviews.MessageDialog;
import evmevo.bianque.utils.VolleyTool;
import evmevo.bianque.views.BaseActivity;
import evmevo.bianque.wxapi.WXPayEntryActivity;

public class SecondActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout activityAppointFirst;
    private ImageView imvP;
    private TextView tvName;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvDate;
    private TextView tvPrice;
    private Button btnPay;
    private ImageView imvCheckWeChat;
    private TextView tvClock;
    Timer timer;
    /**
     * Seconds left to pay; written by the timer thread and read by the posted UI updates.
     */
    private int time;
    private OrderModel.Order order;
    private LoadingDialog dialog;
    /**
     * True while paused, so a countdown reaching zero then shows no timeout dialog.
     */
    private boolean onStop = false;
    /**
     * Set just before the WeChat handoff and cleared on the next resume, so the payment result is
     * checked once per handoff.
     */
    private boolean fromWx = false;


    /**
     * Created on the main thread, so its messages are handled there; any message, whatever its
     * code, shows the timeout dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MessageDialog dialog = new MessageDialog(SecondActivity.this, "支付超时，订单已取消", false, "重新预约");
            dialog.setOnokClickListener(new MessageDialog.ONOKClickListener() {
                @Override
                public void onOKClick() {
                    // The same intent, with all its extras, is reused to go back to the first
                    // booking step.
                    Intent intent = getIntent();
                    intent.setClass(SecondActivity.this, AppointFirstActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing by any means also closes this screen, so a timed-out order cannot
                    // be paid.
                    finish();
                }
            });
            dialog.show();


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        activityAppointFirst = (LinearLayout) findViewById(R.id.activity_appoint_first);
        imvP = (ImageView) findViewById(R.id.imv_p);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvClock = (TextView) findViewById(R.id.tv_clock);
        btnPay = (Button) findViewById(R.id.btn_next);
        btnPay.setOnClickListener(this);
        imvCheckWeChat = (ImageView) findViewById(R.id.imv_check_weChat);
        tvPrice.setText("￥" + getIntent().getStringExtra("Price"));
        tvTime.setText("" + getIntent().getStringExtra("Time"));
        tvDate.setText(getIntent().getStringExtra("Day"));
        tvTitle.setText(getIntent().getStringExtra("Title"));
        tvName.setText(getIntent().getStringExtra("Name"));

        // Missing extra gives 0, and the first tick then takes time below zero and ends the
        // countdown at once.
        time = getIntent().getIntExtra("Clock", 0);
        Log.i("time+==>+", "" + time);
        btnPay.setText("确认支付 ￥" + getIntent().getStringExtra("Price"));
        // All three server calls read this order's id, so the extra must be present.
        order = (OrderModel.Order) getIntent().getSerializableExtra("Order");
        setTimer();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // While the screen is paused the timer does not post the timeout message.
        onStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onStop = false;
        if (fromWx) {
            fromWx = false;
            SharedPreferences preferences = getSharedPreferences("bianque", MODE_PRIVATE);
            // Unset reads as 0; -2 means the user cancelled, -1 means failure, and every other
            // value, 0 included, is treated as possibly paid and checked with the server.
            int errorCode = preferences.getInt("errCode", 0);
            switch (errorCode) {
                case -2:
                    Toast.makeText(this, "已取消支付", Toast.LENGTH_SHORT).show();

                    break;
                case -1:
                    payFail();

                    break;
                default:
                    final MessageDialog messageDialog = new MessageDialog(this, "支付中...", false, "支付完成");
                    messageDialog.setOnokClickListener(new MessageDialog.ONOKClickListener() {
                        @Override
                        public void onOKClick() {
                            messageDialog.dismiss();
                        }
                    });
                    messageDialog.show();
                    // The listener is added after show, which still works because the query runs
                    // only when the dialog is dismissed, by its button or otherwise.
                    messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("OrderId", order.getOrderId());
                            VolleyTool.post(Constants.URL_GET_PAY_RESULT, params, new VolleyTool.HTTPListener() {
                                @Override
                                public <T> void onResponse(T result, int statusCode) {
                                    PayResult payResult = (PayResult) result;
                                    if (payResult.getStatus() == 0) {
                                        // On success the next screen starts with this intent's
                                        // extras; this screen stays open underneath.
                                        if (payResult.getResult().isPay()) {
                                            Intent intent = getIntent();
                                            intent.setClass(SecondActivity.this, ThirdActivity.class);
                                            startActivity(intent);
                                        } else {
                                            payFail();
                                        }
                                    } else {
                                        // A non-zero status only shows the message, so the user is
                                        // left on this screen.
                                        Toast.makeText(SecondActivity.this, payResult.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error, int statusCode) {
                                    Toast.makeText(SecondActivity.this, "查询支付结果失败，请稍候再试", Toast.LENGTH_SHORT).show();
                                }
                            }, 1, PayResult.class);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Shows a plain failure notice; the countdown keeps running, so payment can be retried before
     * it expires.
     */
    private void payFail() {
        MessageDialog dialog = new MessageDialog(this, "订单支付失败", false);
        dialog.setOnokClickListener(new MessageDialog.ONOKClickListener() {
            @Override
            public void onOKClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The task runs every 1000 ms starting at once, so the first tick takes one second off
     * immediately: a Clock of 90 first shows 01:29.
     */
    private void setTimer() {
        final TimerTask task = new TimerTask() {

            @Override
            public void run() {
                time--;
                // At zero the timer stops for good; if the screen is paused then, no timeout
                // dialog appears afterwards.
                if (time <= 0) {
                    if (!onStop) {
                        handler.sendEmptyMessage(0);
                    }
                    timer.cancel();
                } else {
                    // Views may only be touched on the main thread, so the text update is posted
                    // there, and it reads time when it runs, which may be a tick later.
                    tvClock.post(new Runnable() {
                        public void run() {
                            // Minutes and seconds are zero-padded to two digits, for example 125
                            // seconds gives 2 and 5, shown as 02:05.
                            int min = time / 60;
                            int s = time % 60;
                            Log.i("time===>", time + "min==" + min + "==s==" + s);
                            tvClock.setText("" + (min >= 10 ? min : ("0" + min)) + ":" + (s >= 10 ? s : ("0" + s)));
                        }
                    });
                }
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, 1000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_next:
                // One loading dialog is created on first use and reused for later taps.
                if (dialog == null) {
                    dialog = new LoadingDialog(this);
                }
                dialog.show();
                HashMap<String, Object> params = new HashMap<>();
                params.put("OrderId", order.getOrderId());
                VolleyTool.post(Constants.URL_POST_WX_PAY_DATA, params, new VolleyTool.HTTPListener() {
                    @Override
                    public <T> void onResponse(T result, int statusCode) {
                        dialog.dismiss();
                        WxPayMode baseBean = (WxPayMode) result;
                        // Status 0 carries the prepay fields; otherwise the server's message is
                        // shown and nothing is sent to WeChat.
                        if (baseBean.getStatus() == 0) {
                            WxPay(baseBean.getResult());
                        } else {
                            Toast.makeText(SecondActivity.this, baseBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error, int statusCode) {
                        Toast.makeText(SecondActivity.this, "获取支付信息失败，请稍候再试", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }, 0, WxPayMode.class);
                break;

        }
    }

    private void WxPay(WxPayMode.WxPayData data) {

        // The API object is created and registered with the app id on each payment, and the same
        // id goes into the request.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        msgApi.registerApp(Constants.APP_ID_WX);

        PayReq request = new PayReq();
        request.appId = Constants.APP_ID_WX;
        request.prepayId = data.getPrepayid();
        request.partnerId = "YOUR_WECHAT_PARTNER_ID";


        request.nonceStr = data.getNoncestr();
        request.timeStamp = data.getTimestamp();
        // Fixed package value used by WeChat app payment requests.
        request.packageValue = "Sign=WXPay";
        request.sign = data.getSign();
        // Gives this screen's intent to the WeChat result screen through its static field, which
        // is state shared between the two.
        WXPayEntryActivity.intent = getIntent();
        // Must be set before sendReq so the resume after returning from WeChat reads the result.
        fromWx = true;
        // Reset the stored payment result before handing over to WeChat
        SharedPreferences preferences = getSharedPreferences("bianque", MODE_PRIVATE);
        preferences.edit().putInt("errCode", 0).apply();
        msgApi.sendReq(request);

    }

    /**
     * Back no longer closes the screen directly; only confirming leads to cancelling the order,
     * and leaving the dialog keeps the payment screen.
     */
    @Override
    public void onBackPressed() {
        final MessageDialog dialog = new MessageDialog(this, "是否放弃支付", true);
        dialog.setOnokClickListener(new MessageDialog.ONOKClickListener() {
            @Override
            public void onOKClick() {
                cancelServer();
            }
        });
        dialog.show();
    }

    /**
     * The screen closes with RESULT_OK only after the server confirms the cancel; any failure
     * leaves it open with a message.
     */
    private void cancelServer() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("OrderId", order.getOrderId());
        VolleyTool.post(Constants.URL_POST_CANCEL_ORDER, params, new VolleyTool.HTTPListener() {
            @Override
            public <T> void onResponse(T result, int statusCode) {
                BaseBean baseBean = (BaseBean) result;
                if (baseBean.getStatus() == 0) {
                    Toast.makeText(SecondActivity.this, "预约服务取消成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(SecondActivity.this, baseBean.getMessage() + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int statusCode) {
                Toast.makeText(SecondActivity.this, "取消订单失败，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }, 0, BaseBean.class);
    }
}
