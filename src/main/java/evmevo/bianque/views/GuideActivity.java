/*
 * Checks a private preference flag on launch. When the flag is set, the screen forwards straight
 * to LoginActivity and closes. Otherwise it shows the guide until the start button sets the flag
 * and forwards the same way.
 */
package evmevo.bianque.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import evmevo.bianque.R;

/**
 * 引导页：首次打开时展示一次，点击“开始使用”后进入登录页，以后直接进入登录页。
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guide is shown once; later launches go straight on to the login screen.
        if (getSharedPreferences("guide", Context.MODE_PRIVATE).getBoolean("shown", false)) {
            toLogin();
            // Returning before setContentView means the guide layout is never inflated on later
            // launches.
            return;
        }
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("guide", Context.MODE_PRIVATE).edit();
                editor.putBoolean("shown", true);
                // apply writes in the background; the flag is already in memory for the next check
                // in this process.
                editor.apply();
                toLogin();
            }
        });
    }

    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // finish drops the guide from the back stack, so back from the login screen does not
        // return here.
        finish();
    }
}
