/*
 * Exercises DetailedWordActivity, the entry screen, opened both from the search list and from
 * direct intents. An entry shows either as numbered cards in a RecyclerView or as full HTML in a
 * WebView; the activity turns clicks on that page's links into new entries or searches. nextScreen
 * waits for whichever activity the screen starts next. Sound playback is checked through
 * Robolectric's ShadowMediaPlayer.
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

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import az.altunkitab.zenmetra.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * An entry ends up either as cards once the progress bar is GONE, or as HTML handed to the
     * WebView, so either condition ends the wait.
     */
    private static ActivityController<DetailedWordActivity> open(Intent intent) throws Exception {
        StandIn.start();
        ActivityController<DetailedWordActivity> controller = Robolectric.buildActivity(DetailedWordActivity.class, intent).setup();
        DetailedWordActivity activity = controller.get();
        WebView page = activity.findViewById(R.id.full_html_webview);
        waitFor(() -> activity.findViewById(R.id.activity_detailed_progress_bar).getVisibility() == View.GONE
                || shadowOf(page).getLastLoadDataWithBaseURL() != null);
        return controller;
    }

    /**
     * Builds the intent the entry screen reads: the entry ID as a String and a SOURCE_ID of 0.
     */
    private static Intent entry(String id) {
        return new Intent().putExtra("ENTRY_ID", id).putExtra("SOURCE_ID", 0);
    }

    /** Waits for the screen that the app opens next and returns its intent. */
    private static Intent nextScreen(android.app.Activity activity) throws Exception {
        // A one-element array lets the lambda pass out the intent it found, because a captured
        // local must be effectively final. getNextStartedActivity also removes what it returns, so
        // each started intent is read only once.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void anOpenedResultShowsNumberedCardsWhoseSourceOpensTheDictionaryPage() throws Exception {
        MainActivity main = launchMain().get();
        type(main, "kitab");
        click(main.findViewById(R.id.rvSearchResult), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The first result for kitab is entry 101.
        assertEquals("101", intent.getStringExtra("ENTRY_ID"));

        ActivityController<DetailedWordActivity> controller = open(intent);
        RecyclerView cards = controller.get().findViewById(R.id.rvWordDetail);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("kitab1", text(cards, 0, R.id.activity_detailed_word_list_title));
        assertEquals("A work written to be read.", text(cards, 1, R.id.activity_detailed_word_list_body));
        assertEquals("Orthographic dictionary", text(cards, 0, R.id.activity_detailed_word_list_link));

        // A card's source link opens AboutDictionaryActivity with that dictionary's ID, here 1.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.activity_detailed_word_list_link).performClick();
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AboutDictionaryActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("ID", 0));

        // After recreation the toolbar title and both cards must come back. The list's visibility
        // is awaited before they are checked.
        controller.recreate();
        DetailedWordActivity recreated = controller.get();
        waitFor(() -> recreated.findViewById(R.id.rvWordDetail).getVisibility() == View.VISIBLE);
        assertEquals("kitab", ((Toolbar) recreated.findViewById(R.id.about_word_toolbar)).getTitle());
        assertEquals(2, ((RecyclerView) recreated.findViewById(R.id.rvWordDetail)).getAdapter().getItemCount());
    }

    @Test
    public void aFullHtmlEntryFollowsItsHyperlinksAndShowsRelatedLinksOnceLoaded() throws Exception {
        DetailedWordActivity activity = open(entry("102")).get();
        WebView page = activity.findViewById(R.id.full_html_webview);
        // Entry 102 is full HTML, and its link to kitabça appears unencoded in the page data.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("online-dictionary/kitabça?s=1"));
        WebViewClient client = shadowOf(page).getWebViewClient();

        // Related links and the source link show only after the page reports that it has finished,
        // so the test reports it by hand.
        client.onPageFinished(page, "http://base/");
        waitFor(() -> page.isShown() && activity.findViewById(R.id.activity_detailed_word_source_link).isShown());
        RecyclerView links = activity.findViewById(R.id.rvDetailedWordSuggestions);
        // One list mixes two row layouts: row 0 is a link row and row 1 a suggestion row.
        assertEquals(2, links.getAdapter().getItemCount());
        assertEquals("jurnal: a periodical", text(links, 0, R.id.activity_link_title));
        assertEquals("kitabxana", text(links, 1, R.id.activity_suggestion_title));

        // The WebView hands links over percent-encoded. One match opens the entry, several the list.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://base/online-dictionary/kitab%C3%A7a?s=1"));
        assertEquals("104", nextScreen(activity).getStringExtra("ENTRY_ID"));
        // kitab matches several entries, so instead of an entry a MainActivity is started.
        client.shouldOverrideUrlLoading(page, "http://base/online-dictionary/kitab?s=0");
        Intent list = nextScreen(activity);
        // That intent is handed to a fresh MainActivity, which must search and show four results.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, list).setup().get();
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.rvSearchResult)).getAdapter().getItemCount());

        click(links, 0);
        assertEquals("105", nextScreen(activity).getStringExtra("ENTRY_ID"));
    }

    @Test
    public void playingTheSoundShowsTheSpinnerWhileItPrepares() throws Exception {
        String sound = "http://api.dictionary.example/sounds/tone.wav";
        // Robolectric's MediaPlayer plays only sources registered with media info. MediaInfo(500,
        // 0) makes this one 500 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener captures the player the activity makes, so that its state can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        DetailedWordActivity activity = open(entry("101")).get();
        View play = activity.findViewById(R.id.activity_detailed_playsound);
        View spinner = activity.findViewById(R.id.activity_detailed_playsound_progress);

        play.performClick();
        // Right after the click, before the looper runs, the play button is hidden and the spinner
        // shows.
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Once the player is prepared, the button returns, the spinner hides and playback has
        // started.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(players.get(0).isPlaying());

        // The player is released once the sound has played.
        waitFor(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END);
    }
}
