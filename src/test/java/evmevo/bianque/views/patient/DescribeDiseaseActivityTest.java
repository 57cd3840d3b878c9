/*
 * Covers the patient's illness description screen. seed stores text and images on the test server
 * through a multipart post, held reads back what the server keeps, and open launches the screen
 * from the patient's service row and waits for the stored text. The tests check that text, two
 * photos and a tongue image are uploaded, that images removed on screen are deleted on submit, and
 * that the text is capped and may not be empty.
 */
package evmevo.bianque.views.patient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.photoselector.model.PhotoModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import evmevo.bianque.ClinicTestBase;
import evmevo.bianque.R;
import evmevo.bianque.model.DescribeBean;
import evmevo.bianque.utils.HttpRequest;

import static evmevo.bianque.views.patient.fragment.ServiceFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DescribeDiseaseActivityTest extends ClinicTestBase {

    /**
     * Stores a description with these images on the server, as an earlier submit would.
     */
    public static void seed(int orderId, String text, Map<String, File> files) throws IOException {
        Map<String, String> fields = new HashMap<>();
        fields.put("OrderId", "" + orderId);
        fields.put("SymptomDescribe", text);
        // Files are keyed by their form field name; the tests use SymptomDescribe0,
        // SymptomDescribe1 and TongueImage, and pass null for a text-only description.
        HttpRequest.postMultipart(server.address() + "/api/Patient/AddSymptomDescribe", fields, files, null);
    }

    private static DescribeBean.DescribeEntity held(int orderId) {
        String reply = call("/api/Patient/GetSymptomDescribe", "{\"OrderId\":" + orderId + "}");
        // The reply is parsed with Gson into DescribeBean, and its result is the stored entity.
        return new Gson().fromJson(reply, DescribeBean.class).getResult();
    }

    /**
     * Opens the screen from the patient's only service row; waits for the text the server holds.
     */
    private static DescribeDiseaseActivity open(String text) {
        DescribeDiseaseActivity a = launch(DescribeDiseaseActivity.class, tapInRow(serviceTab(1), R.id.describe));
        // Waiting for the stored text means the load has finished before the tests edit the field.
        waitUntil(() -> text.equals(((EditText) a.findViewById(R.id.et_info)).getText().toString()));
        return a;
    }

    @Test
    public void textPhotosAndTongueImageAreUploadedAndHeld() throws Exception {
        int order = paidOrder("13200000201");
        seed(order, "头痛", null);
        DescribeDiseaseActivity a = open("头痛");
        ((EditText) a.findViewById(R.id.et_info)).append("三天");
        ((RecyclerView) a.findViewById(R.id.rc_img)).getChildAt(0).findViewById(R.id.imv_img).performClick();
        Intent picker = nextStarted(a);
        // With no images held the picker allows 4 photos.
        assertEquals(4, picker.getIntExtra("key_max", 0));
        File photo = png("s.png", 8, Color.BLUE);
        ArrayList<PhotoModel> photos = new ArrayList<>(Arrays.asList(new PhotoModel(photo.getPath()), new PhotoModel(photo.getPath())));
        // The same file is passed twice, so two separate images are expected on the server.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        a.findViewById(R.id.rl_shetai).performClick();
        Intent select = nextStarted(a);
        // The tongue picker is started with the tag 4.
        assertEquals(4, select.getIntExtra("tag", 0));
        File tongue = png("t.png", 8, Color.MAGENTA);
        shadowOf(a).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("photo_path", tongue.getPath()));

        a.findViewById(R.id.tv_submit).performClick();
        waitUntil(a::isFinishing);
        assertEquals("病情描述上传成功", ShadowToast.getTextOfLatestToast());
        DescribeBean.DescribeEntity held = held(order);
        assertEquals("头痛三天", held.getSymptomDescribe());
        assertEquals(2, held.getSymptomImageList().size());
        // The tongue image is read back from its URL, and its bytes must match the uploaded file.
        try (InputStream in = new URL(held.getTongueImageList().get(0).getImgPath()).openStream()) {
            assertArrayEquals(Files.readAllBytes(tongue.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void imagesRemovedOnScreenAreDeletedOnSubmit() throws Exception {
        int order = paidOrder("13200000202");
        Map<String, File> files = new HashMap<>();
        files.put("SymptomDescribe0", png("kept.png", 8, Color.RED));
        files.put("SymptomDescribe1", png("dropped.png", 8, Color.BLUE));
        files.put("TongueImage", png("old.png", 8, Color.GREEN));
        seed(order, "咳嗽", files);
        // The kept image is first in the server's list, the one the screen does not delete.
        String kept = held(order).getSymptomImageList().get(0).getImgPath();

        DescribeDiseaseActivity a = open("咳嗽");
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.rc_img);
        // The grid reaches three cells once the held images are shown.
        waitUntil(() -> grid.getChildCount() == 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.imv_shetai).getVisibility());
        // Deleting the second cell removes the image stored as "dropped".
        grid.getChildAt(1).findViewById(R.id.imv_delete).performClick();
        // a new tongue photo picked in place of the old one, then removed as well
        a.findViewById(R.id.rl_shetai).performClick();
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK,
                new Intent().putExtra("photo_path", png("new.png", 8, Color.CYAN).getPath()));
        // imv_de removes the tongue image, so neither the old one nor the newly picked one stays.
        a.findViewById(R.id.imv_de).performClick();
        a.findViewById(R.id.tv_submit).performClick();
        waitUntil(a::isFinishing);
        DescribeBean.DescribeEntity held = held(order);
        assertEquals(1, held.getSymptomImageList().size());
        assertEquals(kept, held.getSymptomImageList().get(0).getImgPath());
        assertEquals(0, held.getTongueImageList().size());
    }

    @Test
    public void textIsCutAt200GbkBytesAndAnEmptyTextIsRefused() throws Exception {
        seed(paidOrder("13200000203"), "发热", null);
        DescribeDiseaseActivity a = open("发热");
        EditText text = (EditText) a.findViewById(R.id.et_info);
        // A hundred '热' characters take 2 bytes each in GBK, 200 bytes, exactly the cap.
        String hundred = new String(new char[100]).replace('\0', '热');
        text.setText(hundred);
        text.append("痛");
        // One more character at the end is rejected, so the text stays at the hundred characters.
        assertEquals(hundred, text.getText().toString());
        text.getText().insert(0, "痛");
        // An insert at the start is rejected too, so the cap holds wherever the text goes in.
        assertEquals(hundred, text.getText().toString());

        text.setText("");
        a.findViewById(R.id.tv_submit).performClick();
        // An empty text is refused with a toast before anything is posted.
        assertEquals("问题描述不为空\n请详细描述后提交", ShadowToast.getTextOfLatestToast());
    }
}
