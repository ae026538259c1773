package zenmetra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import az.altunkitab.zenmetra.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.DictionaryServer;

/**
 * Points the app's URLs at the dictionary server's stand-in (one per JVM, unless
 * -Dhttp.proxyPort names a running one) and waits for the app's background tasks.
 */
final class StandIn {
    static final String PORT = "http.proxyPort";

    private StandIn() {
    }

    static synchronized void start() throws Exception {
        if (System.getProperty(PORT) == null) {
            int port = new DictionaryServer().start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty(PORT, String.valueOf(port));
        }
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Starts MainActivity as the launcher does and waits until the dictionary list has loaded. */
    static ActivityController<MainActivity> launchMain() throws Exception {
        start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.activity_main_general_layout).isShown());
        return controller;
    }

    /** Types into the search field as a user does and waits until that search has been answered. */
    static void type(MainActivity activity, String text) throws Exception {
        EditText field = activity.findViewById(R.id.activity_main_search_text);
        field.requestFocus();
        field.setText(text);
        waitFor(() -> activity.findViewById(R.id.activity_main_progress_bar).getVisibility() == View.GONE);
    }

    /** The text that a list shows in the given view of the given row. */
    static String text(RecyclerView list, int row, int viewId) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(viewId)).getText().toString();
    }

    static void click(RecyclerView list, int row) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        item.performClick();
    }
}
