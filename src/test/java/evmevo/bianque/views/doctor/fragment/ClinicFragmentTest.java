/*
 * Covers the doctor's clinic tab and its search screen. finishedOrder takes an order through
 * payment, service and prescription on the server so that it counts as a seen patient. rows walks
 * the visible view tree for list rows and names turns them into sorted patient names, so the
 * checks do not depend on the order the lists show. The second test checks how the search button's
 * label and action follow the text box.
 */
package evmevo.bianque.views.doctor.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.views.doctor.DoctorMainActivity;
import evmevo.bianque.views.doctor.SearchActivity;
import evmevo.bianque.views.patient.ResultsActivity;

import static evmevo.bianque.views.doctor.DoPrescriptionActivityTest.paidOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClinicFragmentTest extends ClinicTestBase {

    /**
     * An order of this doctor that was seen and written up.
     */
    private static int finishedOrder(int doctorId, String patientPhone, String patientName) {
        // Both server calls run in turn after the payment, and their replies are not checked; the
        // order's id is returned for later checks.
        int orderId = paidOrder(patientPhone, doctorId, patientName);
        call("/api/order/HandleOrderServiceStatus", "{\"OrderId\":" + orderId + ",\"ServiceStatus\":1}");
        call("/api/order/prescribe", "{\"OrderId\":" + orderId + ",\"Diagnosis\":\"复诊\"}");
        return orderId;
    }

    /**
     * The list rows (children of a RecyclerView holding a tv_name) under root.
     */
    private static List<View> rows(View root) {
        List<View> rows = new ArrayList<>();
        // Recursion stops at the first RecyclerView, whose direct children are the rows; children
        // without a tv_name, such as headers or footers, are skipped.
        if (root instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) root).getChildCount(); i++) {
                View row = ((RecyclerView) root).getChildAt(i);
                if (row.findViewById(R.id.tv_name) != null) {
                    rows.add(row);
                }
            }
        } else if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                rows.addAll(rows(((ViewGroup) root).getChildAt(i)));
            }
        }
        return rows;
    }

    private static List<String> names(View root) {
        // Sorting the names makes the result the same whatever order the list shows the rows in.
        return rows(root).stream().map(r -> ((TextView) r.findViewById(R.id.tv_name)).getText().toString())
                .sorted().collect(Collectors.toList());
    }

    @Test
    public void theClinicListsSeenPatientsAndTheSearchFindsOneByNameAndOpensItsResults() throws IOException {
        int doctorId = verifiedDoctor("13400000003", "吴有性");
        finishedOrder(doctorId, "13400010003", "赵一");
        // Both orders use the same patient phone but different names, so the list shows two rows;
        // the second order's id is kept for the results check.
        int orderId = finishedOrder(doctorId, "13400010003", "钱二");
        DoctorMainActivity main = launch(DoctorMainActivity.class, new Intent());
        main.findViewById(R.id.rb_clinic).performClick();
        // The fragment tagged "clinic" is looked up only after the tab click, which is what shows
        // it.
        View clinic = main.getSupportFragmentManager().findFragmentByTag("clinic").getView();
        waitUntil(() -> names(clinic).equals(Arrays.asList("赵一", "钱二")));

        clinic.findViewById(R.id.imb_right).performClick();
        SearchActivity search = launch(SearchActivity.class, nextStarted(main));
        ((EditText) search.findViewById(R.id.et_search)).setText("钱");
        // With text in the box this button runs the search instead of closing, as the second test
        // checks.
        search.findViewById(R.id.btn_cancel).performClick();
        View root = search.findViewById(R.id.activity_search);
        // Searching for "钱" matches only one of the two names.
        waitUntil(() -> names(root).equals(Collections.singletonList("钱二")));
        rows(root).get(0).performClick();
        Intent results = nextStarted(search);
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        // Tapping the single result opens ResultsActivity carrying that order's id; 0 is the
        // fallback if the extra is missing.
        assertEquals(orderId, results.getIntExtra("OrderId", 0));
    }

    @Test
    public void theButtonSearchesWhileTheBoxHoldsTextAndClosesTheScreenWhenItIsEmpty() {
        SearchActivity search = launch(SearchActivity.class, new Intent());
        EditText box = (EditText) search.findViewById(R.id.et_search);
        TextView button = (TextView) search.findViewById(R.id.btn_cancel);
        box.setText("李");
        // The button's label follows the box: with text it searches, and when the box is empty it
        // reads cancel and finishes the screen.
        assertEquals("搜索", button.getText().toString());
        box.setText("");
        assertEquals("取消", button.getText().toString());
        button.performClick();
        assertTrue(search.isFinishing());
    }
}
