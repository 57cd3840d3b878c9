package evmevo.bianque;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import evmevo.bianque.model.UserBean;
import evmevo.bianque.server.StubServer;
import evmevo.bianque.utils.UserTools;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs every test against one in-process API stand-in, started before the app's Constants is
 * loaded, and pumps the main looper while the app's requests travel.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ClinicTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("bianque.address", server.address());
        }
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits for the next activity that this one starts.
     */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * Logs this phone in through the server (registering it first when unknown, as a patient (2)
     * or a doctor (3)) and stores the user as LoginHelper does.
     */
    protected static UserBean.User signIn(String phone, int identityType) {
        call("/api/user/SendPhoneCode", "{\"PhoneNumber\":\"" + phone + "\"}");
        String login = "{\"PhoneNumber\":\"" + phone + "\",\"Code\":\"" + server.lastCode(phone) + "\"}";
        UserBean bean = new Gson().fromJson(call("/api/User/Login", login), UserBean.class);
        if (bean.getStatus() == 5) {
            String register = "{\"PhoneNumber\":\"" + phone + "\",\"IdentityType\":" + identityType + "}";
            bean = new Gson().fromJson(call("/api/User/Register", register), UserBean.class);
        }
        UserTools.saveUser(RuntimeEnvironment.getApplication(), bean.getResult());
        return bean.getResult();
    }

    /**
     * Posts a JSON body to the stand-in as the app does and returns the reply.
     */
    protected static String call(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.address() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
