/*
 * Drives the dictionary detail screen and the in-app browser under Robolectric. The detail tests
 * go through open, which builds AboutDictionaryActivity from "ID" and "PURCHASED" extras and runs
 * the main looper until the progress bar is GONE, then read views and toasts. The browser test
 * builds BrowserActivity on its own and feeds the WebView's clients one callback at a time through
 * Robolectric's shadow.
 */
package zenmetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenmetra.StandIn.waitFor;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import az.altunkitab.zenmetra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DictionaryPageTest {

    /**
     * StandIn.start launches the DictionaryServer only once per JVM. waitFor keeps idling the main
     * looper so that results from background work reach the views, and it fails the test after
     * about 15 seconds if the bar never hides.
     */
    private static AboutDictionaryActivity open(int id, boolean purchased) throws Exception {
        StandIn.start();
        AboutDictionaryActivity activity = Robolectric.buildActivity(AboutDictionaryActivity.class,
                new Intent().putExtra("ID", id).putExtra("PURCHASED", purchased)).setup().get();
        waitFor(() -> activity.findViewById(R.id.activity_about_dictionary_progress_bar).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Any id whose view is not a TextView throws a ClassCastException here.
     */
    private static String text(AboutDictionaryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDictionaryPageShowsItsDetailsAndCoverAndOffersTheShop() throws Exception {
        AboutDictionaryActivity activity = open(1, false);
        assertEquals("Orthographic dictionary", text(activity, R.id.about_dictionary_title));
        assertEquals("Baku, 2013, 600 p.", text(activity, R.id.about_dictionary_bibliography));
        assertEquals("How each word is written and stressed.", text(activity, R.id.about_dictionary_description).trim());
        assertEquals("Write it right", text(activity, R.id.about_dictionary_tagline));
        assertEquals("5 AZN", text(activity, R.id.about_dictionary_price));

        ImageView cover = activity.findViewById(R.id.about_dictionary_image);
        // The cover arrives after the details, so it is awaited on its own. Once it shows, its
        // download spinner is INVISIBLE rather than GONE.
        waitFor(() -> cover.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.activity_about_dictionary_image_download_progress).getVisibility());
        // The width check only works if the drawable is a BitmapDrawable holding the served image.
        assertEquals(60, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

        assertEquals("Buy", text(activity, R.id.about_dictionary_purchased_button));
        // Buy starts another screen, with the shop page for dictionary 1 in its "URL" extra.
        activity.findViewById(R.id.about_dictionary_purchased_button).performClick();
        assertEquals("http://www.dictionary-shop.example/dictionaries/1", shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void aPurchasedDictionaryShowsAsSuchAndAMissingDescriptionAsNotReady() throws Exception {
        AboutDictionaryActivity activity = open(3, true);
        assertEquals("Purchased", text(activity, R.id.about_dictionary_purchased_button));
        // The button keeps its text but no longer takes clicks.
        assertFalse(activity.findViewById(R.id.about_dictionary_purchased_button).isClickable());
        assertEquals(activity.getString(R.string.not_ready), text(activity, R.id.about_dictionary_description));
    }

    @Test
    public void aDictionaryTheServerDoesNotHoldShowsAnError() throws Exception {
        // No dictionary has ID 99, yet open still returns. So the progress bar is hidden after a
        // failure too, and the failure shows as the error toast.
        AboutDictionaryActivity activity = open(99, false);
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBrowserShowsThePageWithProgressTitleHistoryAndClose() throws Exception {
        String shop = "http://www.dictionary-shop.example/dictionaries/1";
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("URL", shop)).setup().get();
        WebView page = activity.findViewById(R.id.activity_browser_web_view);
        ProgressBar progress = activity.findViewById(R.id.activity_browser_progress_bar);
        assertEquals(shop, shadowOf(page).getLastLoadedUrl());

        // Progress is fed by hand: 40 sets the bar to 40, and 100 hides it.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // The phone's WebView keeps history as pages load, and takes focus when tapped.
        shadowOf(page).pushEntryToHistory(shop);
        // A true result means the activity handles this link itself rather than letting the
        // WebView follow it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, shop + "?page=2"));
        shadowOf(page).pushEntryToHistory(shop + "?page=2");
        // Once a page finishes, the toolbar title becomes that page's URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, shop + "?page=2");
        assertEquals(shop + "?page=2", ((Toolbar) activity.findViewById(R.id.browser_toolbar)).getTitle());

        // View's internal focus step is called by reflection, with a null rectangle, to give the
        // WebView focus.
        ReflectionHelpers.callInstanceMethod(View.class, page, "handleFocusGainInternal",
                ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null));
        // With the page focused and an earlier page in its history, Back goes back once in the
        // WebView and the browser stays open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The toolbar's home item, android.R.id.home, finishes the browser.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
