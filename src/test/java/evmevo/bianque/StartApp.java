/*
 * Drives the launch path once and reports where it lands. SplashActivity is built with a launcher
 * intent, and the first activity it starts is rebuilt from that intent. The visible texts of that
 * activity's view tree are then printed depth first.
 */
package evmevo.bianque;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import evmevo.bianque.views.SplashActivity;

/**
 * The start (not part of the test run; `mvn -B test -Dtest=StartApp`): with the API stand-in up,
 * opens the launcher screen as the host does, runs the main looper until the splash has moved on,
 * and prints the screen it reached with its visible texts.
 */
public class StartApp extends ClinicTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("API stand-in: " + server.address());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("evmevo.bianque", SplashActivity.class.getName()));
        Intent next = nextStarted(launch(SplashActivity.class, launcher));
        // The class is resolved from the started intent's component, so whichever screen the
        // splash picks is built with the same intent and extras.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        System.out.println("Screen: " + type.getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that isn't shown prunes its whole subtree, since isShown is false for every
        // descendant of a hidden view.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
