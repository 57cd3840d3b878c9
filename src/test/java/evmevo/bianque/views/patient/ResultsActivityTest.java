/*
 * Checks that the results screen, opened from a finished order's row, shows the diagnosis the
 * order was finished with, together with the doctor's and patient's names; waiting on the text
 * covers the load from the server.
 */
package evmevo.bianque.views.patient;

import org.junit.Test;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;

import static evmevo.bianque.views.patient.fragment.ServiceFragmentTest.*;
import static org.junit.Assert.*;

public class ResultsActivityTest extends ClinicTestBase {

    @Test
    public void showsWhatTheDoctorWrote() {
        finish(paidOrder("13200000501"), "肝郁脾虚，宜疏肝健脾", "[]");
        ResultsActivity a = launch(ResultsActivity.class, tapInRow(serviceTab(1), R.id.results));
        waitUntil(() -> "肝郁脾虚，宜疏肝健脾".equals(text(a.findViewById(R.id.tv_results))));
        assertEquals("张伟", text(a.findViewById(R.id.tv_doctor_name)));
        assertEquals("小明", text(a.findViewById(R.id.tv_pa_name)));
    }
}
