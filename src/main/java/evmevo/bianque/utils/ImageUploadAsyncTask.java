package evmevo.bianque.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.Map;

/**
 * Uploads text fields and image files as multipart/form-data off the main thread and reports the
 * reply to the listener on the main thread.
 */
public class ImageUploadAsyncTask extends AsyncTask<Void, Void, String> {

    private final Map<String, String> fields;
    private final Map<String, File> files;
    private final Map<String, String> headers;
    private final String url;
    private final HttpRequest.HttpRequestListener listener;

    /**
     * @param headers extra request headers, or null
     */
    public ImageUploadAsyncTask(Map<String, String> fields, Map<String, File> files,
                                Map<String, String> headers, String url,
                                HttpRequest.HttpRequestListener listener) {
        this.fields = fields;
        this.files = files;
        this.headers = headers;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return HttpRequest.postMultipart(url, fields, files, headers);
        } catch (Exception e) {
            Log.e("ImageUploadAsyncTask", "upload failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        if (listener == null) {
            return;
        }
        if (body == null) {
            listener.httpError();
        } else {
            listener.httpSuccess(body);
        }
    }
}
