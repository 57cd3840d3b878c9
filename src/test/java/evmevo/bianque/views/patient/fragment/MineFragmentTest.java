package evmevo.bianque.views.patient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.views.patient.NickNameActivity;
import evmevo.bianque.views.patient.PatientMainActivity;
import evmevo.bianque.views.patient.UserInfoActivity;

import static evmevo.bianque.views.patient.fragment.ServiceFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends ClinicTestBase {

    private static View mine(PatientMainActivity main) {
        main.findViewById(R.id.rb_mine).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("mine").getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    /**
     * Taps this entry of the patient's "mine" tab and returns the screen it starts.
     */
    public static Intent tapInMine(int viewId) {
        PatientMainActivity main = launch(PatientMainActivity.class, new Intent());
        mine(main).findViewById(viewId).performClick();
        return nextStarted(main);
    }

    @Test
    public void profileShowsTheServersDataAndKeepsANewHeadImageAndName() throws Exception {
        signIn("13200000601", 2);
        ActivityController<PatientMainActivity> controller = Robolectric.buildActivity(PatientMainActivity.class).setup();
        View mine = mine(controller.get());
        waitUntil(() -> "用户0601".equals(text(mine.findViewById(R.id.tv_name))));
        assertEquals("13200000601", text(mine.findViewById(R.id.tv_phone)));

        mine.findViewById(R.id.rl_info).performClick();
        UserInfoActivity info = launch(UserInfoActivity.class, nextStarted(controller.get()));
        waitUntil(() -> "用户0601".equals(text(info.findViewById(R.id.tv_name))));
        info.findViewById(R.id.tr_head_img).performClick();
        Intent pick = nextStarted(info);
        assertEquals(2, pick.getIntExtra("tag", 0));
        String head = png("head.png", 8, Color.CYAN).getPath();
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", head));
        waitUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        info.findViewById(R.id.tr_nick_name).performClick();
        Intent nick = nextStarted(info);
        NickNameActivity edit = launch(NickNameActivity.class, nick);
        EditText name = (EditText) edit.findViewById(R.id.et_name);
        assertEquals("用户0601", text(name));
        name.setText("  ");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        name.setText("小明妈妈");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(edit::isFinishing);
        shadowOf(info).receiveResult(nick, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("小明妈妈", text(info.findViewById(R.id.tv_name)));
        // the phone cell ends inside its row, so the whole number shows
        View phone = info.findViewById(R.id.tv_phone);
        View row = (View) phone.getParent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13200000601", text(phone));
        assertTrue(phone.getRight() + " > " + row.getWidth(), phone.getRight() <= row.getWidth() - row.getPaddingRight());

        controller.pause().resume();
        ImageView shown = (ImageView) mine.findViewById(R.id.imv_head);
        waitUntil(() -> "小明妈妈".equals(text(mine.findViewById(R.id.tv_name))) && shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(4, 4) == Color.CYAN);
    }
}
