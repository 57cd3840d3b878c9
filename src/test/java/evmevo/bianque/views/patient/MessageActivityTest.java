/*
 * Covers the message screen's two tabs. list finds a tab's fragment by the tag
 * FragmentPagerAdapter gives its pages, and first reads the top message of that tab, returning
 * null until one is shown so that tests can wait on it while the lists fill from the server.
 */
package evmevo.bianque.views.patient;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;

import static evmevo.bianque.views.patient.fragment.MineFragmentTest.tapInMine;
import static evmevo.bianque.views.patient.fragment.ServiceFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MessageActivityTest extends ClinicTestBase {

    /**
     * The list of this tab (0 mine, 1 system), or null before it is made.
     */
    private static RecyclerView list(MessageActivity a, int tab) {
        // The tag has the form "android:switcher:" + pager id + ":" + position, which
        // FragmentPagerAdapter uses for its pages.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_msg + ":" + tab);
        return f == null || f.getView() == null ? null : find(f.getView());
    }

    /**
     * The first message of this tab, or null while none is shown.
     */
    private static String first(MessageActivity a, int tab) {
        RecyclerView list = list(a, tab);
        RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(0);
        // An adapter holding fewer than two items is treated as having no message yet.
        return row == null || list.getAdapter().getItemCount() < 2 ? null : text(row.itemView.findViewById(R.id.tv_msg));
    }

    @Test
    public void myMessagesAndSystemMessagesComeFromTheServer() {
        paidOrder("13200000701");
        // The phone number in the title makes this system message unique to this test.
        server.postSystemMessage(2, "系统维护通知13200000701", "今晚停机一小时");
        MessageActivity a = launch(MessageActivity.class, tapInMine(R.id.tv_msg));
        waitUntil(() -> first(a, 0) != null);
        assertTrue(first(a, 0).startsWith("您已成功预约张伟医生"));

        a.findViewById(R.id.rb_2).performClick();
        // The second radio button moves the pager to page 1, the system tab.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_msg)).getCurrentItem());
        waitUntil(() -> "系统维护通知13200000701".equals(first(a, 1)));
    }

    @Test
    public void anEmptyListShowsTheEmptyImage() {
        signIn("13200000702", 2);
        MessageActivity a = launch(MessageActivity.class, tapInMine(R.id.tv_msg));
        // A list set to GONE is the sign that it loaded empty.
        waitUntil(() -> list(a, 0) != null && list(a, 0).getVisibility() == View.GONE);
        // RefreshRecyclerView keeps the empty image beside the list.
        View empty = ((ViewGroup) list(a, 0).getParent()).getChildAt(0);
        ImageView image = (ImageView) ((ViewGroup) empty).getChildAt(0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty view is the first child beside the list and must show the xiaoxi_wu image.
        assertEquals(R.mipmap.xiaoxi_wu, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
