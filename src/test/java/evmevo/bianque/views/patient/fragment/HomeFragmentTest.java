/*
 * Tests the patient home tab and provides helpers that other screen tests reuse. page finds a
 * child fragment of the fragment tagged home by its type and unwraps its list; list, row,
 * scrollToEnd and pullDown work on any RefreshRecyclerView. pagingDoctors fills the server with
 * enough doctors for a second page. The all-doctors list holds a search row at the top and a
 * footer at the end besides the doctors, so a page of 20 counts 22.
 */
package evmevo.bianque.views.patient.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.myviews.RefreshRecyclerView;
import evmevo.bianque.views.patient.AppointFirstActivityTest;
import evmevo.bianque.views.patient.PatientMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends ClinicTestBase {

    /** The list of the home page of this type. */
    public static RecyclerView page(PatientMainActivity main, Class<? extends Fragment> type) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return list((RefreshRecyclerView) f.getView());
            }
        }
        // Fails with the type's name when no attached child fragment has that type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The RecyclerView inside: RefreshRecyclerView, SwipeRefreshLayout, layout, (empty view, list). */
    public static RecyclerView list(RefreshRecyclerView view) {
        // In the innermost layout, index 0 is the empty view and index 1 the list; a change to
        // RefreshRecyclerView's layout breaks this chain of casts.
        return (RecyclerView) ((ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getChildAt(1);
    }

    /** Waits for the row that shows this doctor. */
    public static View row(RecyclerView list, String name) {
        View[] row = new View[1];
        // Only the attached children are scanned, so the row must be laid out; if the name appears
        // twice, the last match wins.
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
                if (tv != null && name.contentEquals(tv.getText())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Flings to the last row and lets the scroll settle. */
    public static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Idling the main looper for three seconds lets the smooth scroll run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Pulls the list down to refresh. */
    public static void pullDown(RecyclerView list) throws Exception {
        SwipeRefreshLayout srl = (SwipeRefreshLayout) list.getParent().getParent();
        // mListener is SwipeRefreshLayout's private field; calling its onRefresh directly runs the
        // list's refresh without a drag gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
    }

    /**
     * Makes sure 21 verified doctors named 分页医生N exist, registered and verified through the server.
     */
    public static void pagingDoctors() throws IOException {
        for (int i = 1; i <= 21; i++) {
            // %02d pads the index, so 1 gives 13100009001 and 21 gives 13100009021.
            String phone = String.format("131000090%02d", i);
            // Doctors already on the server are skipped, so repeated calls do not register them
            // twice.
            if (server.userId(phone) == null) {
                verifiedDoctor(phone, "分页医生" + i);
            }
        }
    }

    @Test
    public void bothPagesFillFromTheServerAndTheTabsFollowThePager() {
        int me = signIn("13100000301", 2).getId();
        // A paid order with doctor 2 is what puts that doctor in the My Doctors list.
        server.markPaid(AppointFirstActivityTest.book(me).getResult().getOrderId());
        PatientMainActivity main = launch(PatientMainActivity.class, new Intent());
        row(page(main, MyDoctorFragment.class), "李秀英");
        row(page(main, AllDoctorFragment.class), "王建国");

        ViewPager pager = main.findViewById(R.id.vp_msg);
        // Both directions are checked: the radio button moves the pager, and moving the pager
        // checks the radio button.
        main.findViewById(R.id.rb_2).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_1)).isChecked());
    }

    @Test
    public void allDoctorsComeTwentyAtATime() throws Exception {
        pagingDoctors();
        signIn("13100000302", 2);
        // The server's total count of doctors, fetched with a page size of 100, limits what two
        // pages can hold.
        int all = JsonParser.parseString(call("/api/Apply/DoctorSearch", "{\"DisplayLength\":100}"))
                .getAsJsonObject().getAsJsonArray("Result").size();
        PatientMainActivity main = launch(PatientMainActivity.class, new Intent());
        RecyclerView list = page(main, AllDoctorFragment.class);
        // The search row and the footer come with the doctors.
        waitUntil(() -> list.getAdapter().getItemCount() == 22);
        scrollToEnd(list);
        // A second page of up to 20 doctors arrives: with 30 doctors the count is min(30, 40)+2 =
        // 32, and with 50 it is 42.
        waitUntil(() -> list.getAdapter().getItemCount() == Math.min(all, 40) + 2);
        pullDown(list);
        // Pull-to-refresh drops back to the first page of 20 plus the two extra rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 22);
    }
}
