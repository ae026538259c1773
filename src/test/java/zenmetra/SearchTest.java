/*
 * Covers MainActivity, the search screen. It checks the dictionary spinner filled at start;
 * searching by typing, by the search key, by a newly chosen dictionary and by an incoming intent;
 * suggestions when nothing matches; paging on scroll; and the error paths. Most tests go through
 * launchMain and type, each of which waits for the server's answer. Failures come from offline,
 * which points the proxy port at a port with no listener for the length of one step.
 */
package zenmetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenmetra.StandIn.click;
import static zenmetra.StandIn.launchMain;
import static zenmetra.StandIn.text;
import static zenmetra.StandIn.type;
import static zenmetra.StandIn.waitFor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import az.altunkitab.zenmetra.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static RecyclerView results(MainActivity activity) {
        return activity.findViewById(R.id.rvSearchResult);
    }

    /**
     * Counts the rows the adapter holds, not the rows laid out on screen.
     */
    private static int count(MainActivity activity) {
        return results(activity).getAdapter().getItemCount();
    }

    /**
     * Like a Runnable but allowed to throw, so a step can call waitFor and type.
     */
    private interface Step {
        void run() throws Exception;
    }

    /** Runs the step with the server out of reach, as with a network failure. */
    private static void offline(Step step) throws Exception {
        // StandIn.start must already have run. Otherwise the saved value is null, and restoring it
        // in finally throws a NullPointerException.
        String port = System.getProperty(StandIn.PORT);
        // Binding port 0 takes a free port, and closing it straight away leaves nothing listening
        // there, so every request in the step fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(StandIn.PORT, String.valueOf(closed.getLocalPort()));
        }
        try {
            step.run();
        } finally {
            // The port is restored even when the step throws, so that later tests in the same JVM
            // reach the server again.
            System.setProperty(StandIn.PORT, port);
        }
    }

    @Test
    public void startLoadsTheDictionaryListIntoTheSpinner() throws Exception {
        MainActivity activity = launchMain().get();
        Spinner spinner = activity.findViewById(R.id.activity_main_option_spinner);
        // Position 0 is All dictionaries, placed ahead of the named dictionaries.
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("All dictionaries", spinner.getAdapter().getItem(0));
        assertEquals("Orthographic dictionary", spinner.getAdapter().getItem(1));
    }

    @Test
    public void aFailedStartShowsAnErrorAndRetriesOnRestart() throws Exception {
        StandIn.start();
        // The controller is built but not set up, so that setup, which sends the first request,
        // runs inside offline.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.get();
        offline(() -> {
            controller.setup();
            waitFor(() -> activity.getString(R.string.error_restart).equals(ShadowToast.getTextOfLatestToast()));
        });
        // After a failed start the main layout stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_general_layout).getVisibility());

        // Going through stop, restart and start makes the activity ask again, and now that the
        // real port is back the layout shows.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> activity.findViewById(R.id.activity_main_general_layout).isShown());
    }

    @Test
    public void typingSearchesAndShowsTitleWithRedAccentAndSource() throws Exception {
        MainActivity activity = launchMain().get();
        type(activity, "kitab");

        assertEquals(4, count(activity));
        TextView title = results(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_result_item_body);
        assertEquals("kitab", title.getText().toString());
        // The red span lies within 0..5, and it begins at character 3 of kitab.
        ForegroundColorSpan[] spans = ((Spanned) title.getText()).getSpans(0, 5, ForegroundColorSpan.class);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals(3, ((Spanned) title.getText()).getSpanStart(spans[0]));
        assertEquals("Orthographic dictionary", text(results(activity), 0, R.id.search_result_source));
        assertEquals("kitabxana", text(results(activity), 2, R.id.search_result_item_body));
    }

    @Test
    public void nothingFoundShowsSuggestionsAndOneIsSearchedInAllDictionaries() throws Exception {
        MainActivity activity = launchMain().get();
        Spinner spinner = activity.findViewById(R.id.activity_main_option_spinner);
        // Dictionary 1 is chosen first, so that the suggestion click can be seen resetting the
        // spinner to position 0.
        spinner.setSelection(1);
        type(activity, "kitap");

        assertTrue(activity.findViewById(R.id.not_found).isShown());
        assertTrue(activity.findViewById(R.id.activity_main_suggestions).isShown());
        // The results list now holds suggestion rows, read through their own title view.
        assertEquals("kitab", text(results(activity), 0, R.id.activity_suggestion_title));

        // Clicking a suggestion fills the field with it, selects All dictionaries and searches,
        // giving kitab's four results and hiding not_found.
        click(results(activity), 0);
        waitFor(() -> count(activity) == 4);
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals("kitab", ((EditText) activity.findViewById(R.id.activity_main_search_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.not_found).getVisibility());
    }

    @Test
    public void theSearchKeySearchesAndTheClearIconEmptiesTheList() throws Exception {
        MainActivity activity = launchMain().get();
        EditText field = activity.findViewById(R.id.activity_main_search_text);
        type(activity, "jurnal");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The progress bar shows at once on the search key and hides when the answer arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_progress_bar).getVisibility());
        waitFor(() -> activity.findViewById(R.id.activity_main_progress_bar).getVisibility() == View.GONE);
        assertEquals(1, count(activity));

        // The clear icon empties both the list and the field.
        activity.findViewById(R.id.activity_main_search_ic).performClick();
        assertEquals(0, count(activity));
        assertEquals("", field.getText().toString());

        // A lone '%' is no escape: the word is searched as it was typed.
        type(activity, "50%");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("50%", field.getText().toString());
    }

    @Test
    public void choosingADictionarySearchesAgainInIt() throws Exception {
        MainActivity activity = launchMain().get();
        type(activity, "kitab");
        ((Spinner) activity.findViewById(R.id.activity_main_option_spinner)).setSelection(2);
        // Choosing position 2 reruns kitab in that dictionary alone, giving two rows.
        waitFor(() -> count(activity) == 2);
        assertEquals("Explanatory dictionary", text(results(activity), 0, R.id.search_result_source));
        assertEquals("kitabxana", text(results(activity), 1, R.id.search_result_item_body));
    }

    @Test
    public void scrollingNearTheEndAppendsPagesUntilTheLast() throws Exception {
        MainActivity activity = launchMain().get();
        type(activity, "a");
        // The first page for a one-letter word holds 30 rows.
        assertEquals(30, count(activity));
        int[] announced = {0};
        // Tallies the row ranges announced to observers. The appended page must arrive as inserted
        // ranges adding up to 8, not as a whole-list change, which this observer would not count.
        results(activity).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int rows) {
                announced[0] += rows;
            }

            @Override
            public void onItemRangeRemoved(int start, int rows) {
                announced[0] -= rows;
            }
        });

        // A page that fails is asked for again by the next scroll.
        offline(() -> {
            // Scrolling far past the end asks for the next page. Offline that fails and leaves 30
            // rows.
            results(activity).scrollBy(0, 100000);
            waitFor(() -> count(activity) == 30);
        });
        // The list already sits at its end, so it is scrolled back a little first; this gives the
        // next scroll real movement to react to.
        results(activity).scrollBy(0, -100);
        results(activity).scrollBy(0, 100000);
        // The second page adds 8 rows, 38 in all, and it is the last.
        waitFor(() -> count(activity) == 38);
        assertEquals(8, announced[0]);

        // The last page has been reached: scrolling asks for nothing more.
        results(activity).scrollBy(0, 100000);
        // Row 37 is the final one, and the extra scroll above left the count unchanged.
        assertEquals("aşıq", text(results(activity), 37, R.id.search_result_item_body));
        assertEquals(38, count(activity));
    }

    @Test
    public void aWordHandedInByIntentIsSearched() throws Exception {
        StandIn.start();
        // A starting intent carries its word under ORFOQRAFIYA.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ORFOQRAFIYA", "kitab");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        waitFor(() -> results(activity).getAdapter().getItemCount() == 4);

        // A later intent reaches the running activity through newIntent. Its WORD extra replaces
        // the results with that word's search.
        controller.newIntent(new Intent().putExtra("WORD", "jurnal"));
        waitFor(() -> count(activity) == 1);
        assertEquals("jurnal", text(results(activity), 0, R.id.search_result_item_body));
    }

    @Test
    public void aSearchThatFailsShowsANetworkError() throws Exception {
        MainActivity activity = launchMain().get();
        // Here the search itself fails, not the start, so the toast is error_network rather than
        // error_restart.
        offline(() -> type(activity, "kitab"));
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutANetworkTheScreensOpenTheNetworkSettings() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees that there is no connection.
        shadowOf(manager).setActiveNetworkInfo(null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity opens the wireless settings for a result, with request code 3.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        assertEquals(3, settings.requestCode);

        // The entry screen opens the same settings, with a plain start rather than one for a
        // result, and finishes itself.
        DetailedWordActivity entry = Robolectric.buildActivity(DetailedWordActivity.class,
                new Intent().putExtra("ENTRY_ID", "101")).setup().get();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(entry).getNextStartedActivity().getAction());
        assertTrue(entry.isFinishing());
    }
}
