/*
 * Persists at most one user in a private preferences file under a single key, as Java
 * serialization bytes turned into Base64 text. saveUser writes or removes that entry with commit,
 * and getUser reads back whatever was last committed. In both methods null stands for no user.
 */
package evmevo.bianque.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import evmevo.bianque.model.UserBean;

/**
 * Keeps the logged-in user in SharedPreferences (Java-serialized, Base64 text) so it survives
 * restarts.
 */
public class UserTools {

    private static final String PREFS = "user_info";
    private static final String KEY = "user";

    /**
     * The stored user, or null when none is stored or it can no longer be read.
     */
    public static UserBean.User getUser(Context context) {
        // A missing key comes back as null, which is how a logged-out state is seen.
        String s = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        if (s == null) {
            return null;
        }
        try {
            // The Base64.DEFAULT flag matches the one saveUser encodes with; undecodable text or a
            // failing readObject lands in the catch below and yields null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)));
            try {
                return (UserBean.User) in.readObject();
            } finally {
                // Closed in finally so the stream is released on both a successful read and a
                // failed cast.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores the user; null removes the stored one (log out).
     */
    public static void saveUser(Context context, UserBean.User user) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (user == null) {
            // commit writes synchronously, so the removal is stored before this method returns.
            editor.remove(KEY).commit();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(user);
            // Closing the object stream flushes its buffered bytes into the array; taking the
            // array before this could lose the tail.
            out.close();
            editor.putString(KEY, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception e) {
            // Unlike getUser, a write failure is thrown rather than swallowed, for example a
            // NotSerializableException from writeObject.
            throw new IllegalStateException("cannot store user", e);
        }
    }
}
