/*
 * Checks the prescription screen of a finished order. open completes a paid order on the server
 * with a diagnosis and a JSON drug list, opens the screen from the first row of the service tab,
 * and waits for the doctor's name to mark the loaded order. Each drug becomes one child row, and
 * an empty list shows only the empty note.
 */
package evmevo.bianque.views.patient;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;

import static evmevo.bianque.views.patient.fragment.ServiceFragmentTest.*;
import static org.junit.Assert.*;

public class PrescriptionActivityTest extends ClinicTestBase {

    private static PrescriptionActivity open(String phone, String drugs) {
        finish(paidOrder(phone), "失眠", drugs);
        PrescriptionActivity a = launch(PrescriptionActivity.class, tapInRow(serviceTab(1), R.id.btn_yaoFang));
        waitUntil(() -> "张伟".equals(text(a.findViewById(R.id.tv_doctor_name))));
        return a;
    }

    @Test
    public void listsTheDrugsTheDoctorPrescribed() {
        PrescriptionActivity a = open("13200000511", "[{\"DrugName\":\"酸枣仁汤\",\"UnitId\":1,\"Counts\":2}]");
        LinearLayout drugs = (LinearLayout) a.findViewById(R.id.ll_drugs);
        assertEquals(1, drugs.getChildCount());
        assertEquals("酸枣仁汤", text(drugs.getChildAt(0).findViewById(R.id.tv_drug_name)));
        // The count is followed by its unit, so Counts 2 with UnitId 1 reads 2盒.
        assertEquals("2盒", text(drugs.getChildAt(0).findViewById(R.id.tv_drug_count)));
        assertEquals(View.GONE, a.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void withoutDrugsTheEmptyNoteShows() {
        PrescriptionActivity a = open("13200000512", "[]");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.ll_drugs)).getChildCount());
    }
}
