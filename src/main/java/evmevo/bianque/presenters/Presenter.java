/*
 * Base for all presenters: each subclass releases its references in onDestroy, and the toast
 * helpers use the application context so they work without an activity.
 */
package evmevo.bianque.presenters;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import evmevo.bianque.MyApplication;

public abstract class Presenter {
    public abstract void onDestroy();

    public void showLongMsg(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
    }

    public void showShortMsg(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null or empty map gives null; otherwise Gson serializes it and the text is parsed into a
     * JSONObject, with a parse error shown as a long toast.
     */
    public JSONObject mapToJson(HashMap<String, Object> map) {
        JSONObject js = null;
        if (map ==null || map.isEmpty()) {
            return null;
        }
        Gson gson = new Gson();
        String s = gson.toJson(map);
        try {
            js = new JSONObject(s);
        } catch (Exception e) {
            showLongMsg(e.getMessage());
        }
        Log.i("POST", js.toString());
        return js;
    }
}
