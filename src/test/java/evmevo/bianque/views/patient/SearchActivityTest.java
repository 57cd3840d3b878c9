/*
 * Exercises the doctor search screen: reaching it from the all-doctors list, a single button that
 * reads as search while the field has text and as cancel while it is empty, the toast for an empty
 * search, and paging. Results sit in the RefreshRecyclerView that HomeFragmentTest.list unwraps.
 * Every count includes one footer row, so 20 doctors count as 21.
 */
package evmevo.bianque.views.patient;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.views.patient.fragment.AllDoctorFragment;
import evmevo.bianque.views.patient.fragment.HomeFragmentTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends ClinicTestBase {

    private static RecyclerView results(SearchActivity search) {
        return HomeFragmentTest.list(search.findViewById(R.id.rf_search));
    }

    @Test
    public void aNameFindsItsDoctorAndTheButtonFollowsTheField() {
        signIn("13100000501", 2);
        PatientMainActivity main = launch(PatientMainActivity.class, new Intent());
        RecyclerView all = HomeFragmentTest.page(main, AllDoctorFragment.class);
        // row waits until the list has loaded before the first row is clicked.
        HomeFragmentTest.row(all, "王建国");
        // Position 0 of the all-doctors list is the search row, so clicking it starts the search
        // screen.
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        SearchActivity search = launch(SearchActivity.class, shadowOf(main).getNextStartedActivity());

        EditText field = search.findViewById(R.id.et_search);
        TextView button = search.findViewById(R.id.btn_cancel);
        // The button label follows the field as its text changes, before any search has run.
        field.setText("李秀英");
        assertEquals("搜索", button.getText().toString());
        button.performClick();
        HomeFragmentTest.row(results(search), "李秀英");
        // The doctor and the footer.
        assertEquals(2, results(search).getAdapter().getItemCount());
        field.setText("");
        assertEquals("取消", button.getText().toString());
    }

    @Test
    public void anEmptyFieldAsksForAKeywordAndTheButtonThenCloses() {
        SearchActivity search = launch(SearchActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        // With the field empty the button acts as cancel and finishes the screen.
        search.findViewById(R.id.btn_cancel).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void resultsComeTwentyAtATime() throws Exception {
        // Makes sure at least 21 doctors match the keyword, so a first page of 20 leaves one
        // doctor for the second page.
        HomeFragmentTest.pagingDoctors();
        SearchActivity search = launch(SearchActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.et_search)).setText("分页医生");
        search.findViewById(R.id.btn_cancel).performClick();
        RecyclerView list = results(search);
        // 20 doctors plus the footer; scrolling to the end loads the 21st doctor, which gives 22.
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
        HomeFragmentTest.scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 22);
        // the keyboard's search key starts again from the first page too
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
        // Pull-to-refresh also reloads from the first page, so the count drops back to 21.
        HomeFragmentTest.pullDown(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
    }
}
