/*
 * Gets a picture from the camera or a gallery picker and always copies it into a new file in the
 * app's own picture directory before returning that file's path. The camera path first creates a
 * MediaStore entry as the capture target and keeps its Uri in cameraUri across recreation. On the
 * camera result that entry is copied and then deleted; when no entry could be created, the
 * returned thumbnail is compressed to JPEG instead. The album path copies whatever content Uri the
 * picker returns, and back checks the written file before finishing or staying open.
 */
package evmevo.bianque.views;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import evmevo.bianque.R;

/**
 * 选择图片：拍照或从相册选取，把图片存为本地文件，以 RESULT_OK 和 extra "photo_path"（文件路径）返回。
 * extra "tag" 表示用途：1 医生头像/职称照片，2 头像或证件照片，4 舌苔照片。
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes: onActivityResult branches on the first two and onRequestPermissionsResult on
     * the third.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_PERMISSION_CAMERA = 3;

    /**
     * Taken from the "tag" extra, 1 when absent; it picks the tip text and goes into the output
     * file name.
     */
    private int tag;
    /**
     * Where the camera writes the full-size photo (a MediaStore entry), or null when the camera
     * only hands back its thumbnail.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);
        tag = getIntent().getIntExtra("tag", 1);
        if (savedInstanceState != null) {
            // Restores the capture target when the activity was recreated while the camera was
            // open, so the result can still be copied and the entry deleted.
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        // Tag 1 and any other value fall to the general tip.
        switch (tag) {
            case 4:
                tvTip.setText("请在光线充足处拍摄清晰的舌苔照片");
                break;
            case 2:
                tvTip.setText("请选择头像或证件照片");
                break;
            default:
                tvTip.setText("请选择照片");
                break;
        }
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_album).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may push this process out; the photo's target must survive that.
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                // Without the permission, openCamera is deferred until onRequestPermissionsResult
                // reports a grant.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
                } else {
                    openCamera();
                }
                break;
            case R.id.btn_album:
                openAlbum();
                break;
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            // An empty result array, which Android gives when the prompt is interrupted, counts as
            // a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "请允许使用相机", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 拍照。照片写入一条新建的媒体库记录（content:// 地址），建不成时只取相机返回的缩略图。
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Cleared first so that a Uri left from an earlier attempt is not reused if insert fails.
        cameraUri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // insert may return null or throw; both leave cameraUri null, and the camera then
            // returns only its thumbnail.
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            cameraUri = null;
        }
        if (cameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Grants the camera app write access to the entry created above.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Started directly: on newer systems resolveActivity sees no other apps unless the
        // manifest declares queries, so a missing camera app shows up as the exception.
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // Nothing will fill the entry just created, so it is removed.
            deleteCameraEntry();
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从相册选择
     */
    private void openAlbum() {
        try {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, REQUEST_ALBUM);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode != RESULT_OK) {
                // A cancelled capture would leave an empty entry behind, so it is deleted here.
                deleteCameraEntry();
                return;
            }
            File file = newFile();
            boolean ok;
            if (cameraUri != null) {
                ok = copy(cameraUri, file);
                // The entry is deleted whether or not the copy worked, so only the app's own file
                // remains.
                deleteCameraEntry();
            } else {
                // No target was given, so the camera returns its thumbnail in "data".
                Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                // The thumbnail is compressed to JPEG at quality 90 by save.
                ok = bitmap != null && save(bitmap, file);
            }
            back(ok, file);
        } else if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK) {
            File file = newFile();
            // Short-circuiting keeps copy from running with a null Uri; a cancelled pick skips
            // this branch and leaves the screen open.
            back(data != null && data.getData() != null && copy(data.getData(), file), file);
        }
    }

    /**
     * Returns the file to the caller, or stays open with a message when it could not be written.
     */
    private void back(boolean ok, File file) {
        // The length check also rejects a copy that read zero bytes, e.g. a camera that reported
        // OK without writing.
        if (ok && file.length() > 0) {
            Intent intent = new Intent();
            intent.putExtra("photo_path", file.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // An empty or partial file is removed so that failed attempts do not pile up.
            file.delete();
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Errors from the delete are ignored; clearing cameraUri makes a second call do nothing.
     */
    private void deleteCameraEntry() {
        if (cameraUri != null) {
            try {
                getContentResolver().delete(cameraUri, null, null);
            } catch (Exception ignored) {
            }
            cameraUri = null;
        }
    }

    /**
     * A new file in the app's own picture directory, e.g. .../Pictures/pic_4_1700000000000.jpg.
     */
    private File newFile() {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files directory is used then.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), "pictures");
        }
        // The result of mkdirs is not checked; a missing directory surfaces as an IOException in
        // copy or save, which both return false.
        dir.mkdirs();
        return new File(dir, "pic_" + tag + "_" + System.currentTimeMillis() + ".jpg");
    }

    private boolean copy(Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // Some providers return null instead of throwing; that is treated as a failed copy.
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks, writing only the n bytes each read returned.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        } finally {
            // Both streams are closed even on the early return above; close skips null.
            close(in);
            close(out);
        }
    }

    private boolean save(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when the bitmap cannot be encoded, and that becomes the
            // method's result.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    private void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // A failing close is ignored because the result has already been decided.
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
