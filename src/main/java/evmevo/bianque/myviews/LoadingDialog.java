package evmevo.bianque.myviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载对话框：a spinner with "加载中..." shown while a request runs. Touching outside does not
 * close it; the back key does.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        float density = getContext().getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        layout.setBackground(bg);
        layout.addView(new ProgressBar(getContext()));
        TextView tv = new TextView(getContext());
        tv.setText("加载中...");
        tv.setTextColor(Color.DKGRAY);
        tv.setPadding(0, pad / 2, 0, 0);
        layout.addView(tv);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }
}
