/*
 * Starts whatever activity the manifest names for the launcher, waits until its main layout shows,
 * and prints an outline of that screen to standard output. It asserts nothing beyond the wait
 * succeeding.
 */
package zenmetra;

import static zenmetra.StandIn.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import az.altunkitab.zenmetra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app as the phone's launcher does, from the manifest's launcher intent,
 * against the dictionary server's stand-in, and prints what its first screen shows.
 * Run: mvn -q test -Dtest=StartApp (add -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT to use a
 * stand-in started alone).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StandIn.start();
        Application application = RuntimeEnvironment.getApplication();
        // If the manifest has no launcher activity this is null, and the next line throws.
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The class is loaded by name, so the screen built is the one the launcher intent names.
        // The cast is unchecked, which is why the warning is suppressed.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // This assumes the launcher screen has activity_main_general_layout; without it
        // findViewById gives null and the wait throws.
        waitFor(() -> activity.findViewById(R.id.activity_main_general_layout).isShown());

        System.out.println("First screen: " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. Spinners print even while hidden, with > marking the
     * selected row. Any other hidden view is skipped together with its children. EditText is
     * tested before TextView because it is a TextView, and printing it shows its hint rather than
     * its text.
     */
    private static void print(View view) {
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            System.out.println("  spinner" + (view.isShown() ? "" : ", shown once the search field has focus:"));
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                System.out.println((i == spinner.getSelectedItemPosition() ? "    > " : "      ") + spinner.getAdapter().getItem(i));
            }
        } else if (!view.isShown()) {
            return;
        } else if (view instanceof EditText) {
            System.out.println("  field    [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView) {
            System.out.println("  text     " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
