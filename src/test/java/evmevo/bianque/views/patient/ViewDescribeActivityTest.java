/*
 * Tests the read-only view of a patient's symptom description. open finishes the order, opens the
 * description from the service row and waits for the text. seed and png store the text and the
 * images on the server. showing tells the pages apart by the colour of one pixel, because each
 * uploaded image is a single colour.
 */
package evmevo.bianque.views.patient;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.views.CommonViewPagerActivity;

import static evmevo.bianque.views.patient.DescribeDiseaseActivityTest.*;
import static evmevo.bianque.views.patient.fragment.ServiceFragmentTest.*;
import static org.junit.Assert.*;

public class ViewDescribeActivityTest extends ClinicTestBase {

    /**
     * Opens the read-only description from the patient's only (finished) service row.
     */
    private static ViewDescribeActivity open(int order, String text) {
        finish(order, "胃炎", "[]");
        ViewDescribeActivity a = launch(ViewDescribeActivity.class, tapInRow(serviceTab(1), R.id.describe));
        waitUntil(() -> text.equals(text(a.findViewById(R.id.et_info))));
        return a;
    }

    /**
     * The page whose loaded image has this colour, or null.
     */
    private static ImageView showing(ViewPager pager, int color) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView v = (ImageView) pager.getChildAt(i);
            // Pixel (4, 4) lies inside the 8-pixel images; pages whose image has not loaded as a
            // BitmapDrawable yet are skipped.
            if (v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(4, 4) == color) return v;
        }
        return null;
    }

    @Test
    public void showsTheHeldTextAndImagesAndPagesThroughThem() throws Exception {
        int order = paidOrder("13200000301");
        Map<String, File> files = new HashMap<>();
        // The two SymptomDescribe images fill the grid, so it holds 2; the TongueImage shows in
        // the separate ll_sheTai area.
        files.put("SymptomDescribe0", png("v1.png", 8, Color.RED));
        files.put("SymptomDescribe1", png("v2.png", 8, Color.BLUE));
        files.put("TongueImage", png("vt.png", 8, Color.MAGENTA));
        seed(order, "腹痛两天", files);
        ViewDescribeActivity a = open(order, "腹痛两天");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sheTai).getVisibility());
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.rc_img);
        waitUntil(() -> grid.getChildCount() == 2);

        grid.getChildAt(1).findViewById(R.id.imv_img).performClick();
        // Tapping the second thumbnail opens the viewer at index 1, which is shown as 2/2.
        CommonViewPagerActivity viewer = launch(CommonViewPagerActivity.class, nextStarted(a));
        assertEquals("2/2", text(viewer.findViewById(R.id.tv_index)));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_images);
        assertEquals(1, pager.getCurrentItem());
        // A one-element array lets the lambda hand the found page back.
        ImageView[] page = new ImageView[1];
        waitUntil(() -> (page[0] = showing(pager, Color.BLUE)) != null);
        // Tapping the shown page closes the viewer.
        page[0].performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void withoutImagesBothImageAreasAreHidden() throws Exception {
        int order = paidOrder("13200000302");
        // With no files, both image areas are hidden rather than shown empty.
        seed(order, "乏力", null);
        ViewDescribeActivity a = open(order, "乏力");
        assertEquals(View.GONE, a.findViewById(R.id.ll_describe_img).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_sheTai).getVisibility());
    }
}
