/*
 * Shows a message with an OK button and, optionally, a Cancel button, both in the msgDialog style.
 * The constructor only stores the text, the flag and the button label; onCreate applies them once
 * the layout exists. Cancel just closes the dialog, while OK only calls the registered listener,
 * so that listener decides whether to dismiss.
 */
package evmevo.bianque.myviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import evmevo.bianque.R;

/**
 * 消息对话框
 */
public class MessageDialog extends Dialog implements View.OnClickListener{

    private String msg;
    private TextView tvMsg;
    private boolean hasCancel;
    private ONOKClickListener onokClickListener;
    private String btnName;
    /**
     * Uses "确定" as the OK label; the other constructor takes a custom label.
     */
    public MessageDialog(Context context, String msg, boolean hasCancel) {
        super(context, R.style.msgDialog);
        this.msg=msg;
        this.hasCancel=hasCancel;
        btnName="确定";
    }
    public MessageDialog(Context context, String msg, boolean hasCancel,String btnName) {
        super(context, R.style.msgDialog);
        this.msg=msg;
        this.hasCancel=hasCancel;
        this.btnName=btnName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_dialog_layout);

        tvMsg= (TextView) findViewById(R.id.tv_msg);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_ok)).setText(btnName);
        tvMsg.setText(msg);
        // Both branches set visibility explicitly, so the flag alone decides whether Cancel shows.
        if (!hasCancel){
            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        }else {
            findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
           switch (v.getId()){
               case R.id.btn_cancel:
                   dismiss();
                   break;
               case R.id.btn_ok:
                   // OK does not dismiss; the dialog stays open unless the listener closes it, and
                   // a listener has to be set before OK is pressed.
                   onokClickListener.onOKClick();
                   break;
           }
    }
    public void setOnokClickListener(ONOKClickListener onokClickListener){
        this.onokClickListener=onokClickListener;
    }
    public interface ONOKClickListener{
        void onOKClick();
    }
}
