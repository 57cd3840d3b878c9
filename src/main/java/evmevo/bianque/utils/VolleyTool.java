/*
 * Sends GET and JSON POST requests through one lazily started Volley queue and turns each reply
 * body into an object of the caller's class with a shared Gson. get folds query parameters into
 * the URL, and the map form of post converts through StringUtil.mapToJson; every call ends in a
 * GsonRequest that carries the listener and request code. The reply is parsed on a Volley worker
 * thread and then delivered as success or error. The request code is echoed back so that one
 * listener can tell several calls apart.
 */
package evmevo.bianque.utils;

import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：one Volley queue for the whole app. Replies are parsed with Gson into the class the
 * caller names and handed back on the main thread together with the caller's request code.
 */
public class VolleyTool {

    private static final String TAG = "VolleyTool";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    /**
     * Created on first use by getQueue and shared by every request after that.
     */
    private static RequestQueue queue;
    private static final Gson GSON = new Gson();

    /**
     * Result of one request. onResponse gets the parsed bean, already of the requested class.
     */
    public interface HTTPListener {
        <T> void onResponse(T t, int requestCode);

        void onErrorResponse(VolleyError e, int requestCode);
    }

    /**
     * synchronized so two threads arriving together cannot both see null and start two queues.
     */
    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            // NoCache together with setShouldCache(false) sends every request to the network.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            // start launches the dispatcher threads; without it, requests added to the queue would
            // never run.
            queue.start();
        }
        return queue;
    }

    /**
     * GET url, with queryParams (may be null) appended to the query string.
     */
    public static <T> void get(String url, HashMap<String, String> queryParams, HTTPListener listener,
                               int requestCode, Class<T> clazz) {
        if (queryParams != null && !queryParams.isEmpty()) {
            // Uri.Builder percent-encodes each key and value, e.g. {q=a b} appended to a list URL
            // gives ?q=a%20b; HashMap order decides the parameter order.
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> e : queryParams.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
            url = builder.build().toString();
        }
        // GET passes a null body, so getBody returns null and no body is sent.
        getQueue().add(new GsonRequest<>(Request.Method.GET, url, null, listener, requestCode, clazz));
    }

    /**
     * POST the JSON object as the request body; a null object sends {}.
     */
    public static <T> void post(String url, JSONObject json, HTTPListener listener,
                                int requestCode, Class<T> clazz) {
        // mapToJson returns null for a null or empty map, so that case also ends up sending {}
        // rather than no body.
        String body = json == null ? "{}" : json.toString();
        getQueue().add(new GsonRequest<>(Request.Method.POST, url, body, listener, requestCode, clazz));
    }

    /**
     * POST the map as a JSON body.
     */
    public static <T> void post(String url, HashMap<String, Object> params, HTTPListener listener,
                                int requestCode, Class<T> clazz) {
        // Delegates to the JSONObject overload, which handles the null result of mapToJson.
        post(url, StringUtil.mapToJson(params), listener, requestCode, clazz);
    }

    /**
     * Sends an optional JSON body and turns the reply into clazz with Gson.
     */
    private static class GsonRequest<T> extends Request<T> {
        /**
         * Null only for GET; getBody sends it as UTF-8 bytes.
         */
        private final String body;
        private final HTTPListener listener;
        private final int requestCode;
        private final Class<T> clazz;

        GsonRequest(int method, String url, String body, final HTTPListener listener,
                    final int requestCode, Class<T> clazz) {
            // The error listener logs first and then forwards to the caller's listener with the
            // same request code; a null listener only gets the log line.
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "request failed: " + error);
                    if (listener != null) {
                        listener.onErrorResponse(error, requestCode);
                    }
                }
            });
            this.body = body;
            this.listener = listener;
            this.requestCode = requestCode;
            this.clazz = clazz;
            setShouldCache(false);
            // No retry: a repeated POST could create an order twice.
            setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        }

        @Override
        public String getBodyContentType() {
            return JSON_TYPE;
        }

        @Override
        public byte[] getBody() {
            // UTF-8 bytes match the charset named in JSON_TYPE.
            return body == null ? null : body.getBytes(Charset.forName("UTF-8"));
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the reply's Content-Type header, with UTF-8 used when
                // none is given.
                String text = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                // Gson returns null for empty body text; the check below makes that a ParseError,
                // so onResponse never receives null.
                T bean = GSON.fromJson(text, clazz);
                if (bean == null) {
                    return Response.error(new ParseError(new IllegalStateException("empty reply")));
                }
                // A null cache entry fits the queue's NoCache.
                return Response.success(bean, null);
            } catch (Exception e) {
                // Malformed JSON, a type mismatch against clazz, or an unknown charset all arrive
                // here as a ParseError, which goes to the error listener.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // A null listener makes the response go nowhere, the same as on the error side.
            if (listener != null) {
                listener.onResponse(response, requestCode);
            }
        }
    }
}
