/*
 * Drives the account flow through the real activities under Robolectric: logging in from
 * MainActivity, a refused log-in, searching the user's own dictionaries, the profile's refresh and
 * catalogue views, and logging out. The helpers start each activity that MainActivity requested,
 * using the intent it recorded. Stored preferences carry state between activities, so several
 * tests launch a fresh MainActivity to check what was persisted.
 */
package zenmetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenmetra.StandIn.click;
import static zenmetra.StandIn.launchMain;
import static zenmetra.StandIn.text;
import static zenmetra.StandIn.type;
import static zenmetra.StandIn.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import az.altunkitab.zenmetra.R;

import model.Dictionary;
import model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Logs in through the login screen that MainActivity opens and hands its result back. */
    private static LoginActivity logIn(MainActivity main, String password) throws Exception {
        main.findViewById(R.id.activity_main_login_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Built from the recorded intent, so the login screen starts as MainActivity asked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_username)).setText("aysel");
        ((EditText) login.findViewById(R.id.activity_login_password)).setText(password);
        ((ViewGroup) login.findViewById(R.id.activity_login_password).getParent()).getChildAt(2).performClick();
        // Waits for either outcome, a finish on success or a toast on failure, so the wait also
        // ends for a refused log-in.
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (login.isFinishing()) {
            // Robolectric does not return activity results by itself; passing the login's code and
            // intent to MainActivity runs its result handling.
            shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
        return login;
    }

    private static ProfileActivity openProfile(MainActivity main) throws Exception {
        main.findViewById(R.id.activity_main_profile_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private static int count(Activity activity, int list) {
        // Counts items through the adapter rather than through laid-out child views.
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void loggingInShowsTheNameAddsMyDictionariesAndSurvivesARestart() throws Exception {
        MainActivity main = launchMain().get();
        logIn(main, "gizli123");

        LinearLayout profile = main.findViewById(R.id.activity_main_profile_layout);
        assertTrue(profile.isShown());
        assertEquals("aysel", ((TextView) profile.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_login_btn).getVisibility());
        // Index 1 of the search spinner is the option that logging in adds.
        assertEquals("My dictionaries", ((Spinner) main.findViewById(R.id.activity_main_option_spinner)).getAdapter().getItem(1));

        // A fresh MainActivity still shows the profile, so the log-in was stored in the
        // preferences and not only held in memory.
        MainActivity restarted = launchMain().get();
        assertTrue(restarted.findViewById(R.id.activity_main_profile_layout).isShown());
    }

    @Test
    public void aRefusedLogInShowsAnErrorAndStays() throws Exception {
        MainActivity main = launchMain().get();
        LoginActivity login = logIn(main, "wrong");
        assertFalse(login.isFinishing());
        // The generic error, not error_network, because the server did answer.
        assertEquals(login.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // Nothing was stored, so no user is read back.
        assertNull(User.getUserFromSharedPrefs(main));
    }

    @Test
    public void searchingMyDictionariesFindsOnlyTheUsersOwn() throws Exception {
        MainActivity main = launchMain().get();
        logIn(main, "gizli123");
        type(main, "kitab");
        ((Spinner) main.findViewById(R.id.activity_main_option_spinner)).setSelection(1);
        // Waits for two results after the user's own dictionaries are chosen.
        waitFor(() -> count(main, R.id.rvSearchResult) == 2);
        assertEquals("Orthographic dictionary", text(main.findViewById(R.id.rvSearchResult), 1, R.id.search_result_source));
    }

    @Test
    public void theProfileShowsTheUserAndRefreshesTheirDictionaries() throws Exception {
        MainActivity main = launchMain().get();
        logIn(main, "gizli123");
        // Empties the stored list and opens the profile from a fresh MainActivity, so the profile
        // starts from the emptied list; the count of 2 after the refresh then shows that the
        // refresh filled it.
        User.getUserFromSharedPrefs(main).updateDictionaries("[]", main);
        ProfileActivity profile = openProfile(launchMain().get());
        assertEquals("aysel", ((TextView) profile.findViewById(R.id.activity_profile_username)).getText().toString());
        assertEquals("aysel@example.com", ((TextView) profile.findViewById(R.id.activity_profile_email)).getText().toString());
        assertEquals(0, count(profile, R.id.rvBookList));

        ((ViewGroup) profile.findViewById(R.id.activity_profile_my_dict_layout)).getChildAt(1).performClick();
        waitFor(() -> count(profile, R.id.rvBookList) == 2);
        // The refresh also rewrote the stored list, which now parses to two dictionaries.
        assertEquals(2, Dictionary.getDictionariesFromJSON(User.getUserFromSharedPrefs(profile).getDictionariesJSON()).size());

        // The refreshed list is the user's own from then on: Up from the catalogue shows it.
        profile.findViewById(R.id.activity_profile_fab).performClick();
        waitFor(() -> count(profile, R.id.rvBookList) == 3);
        profile.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Up returns to the two refreshed dictionaries, not the empty list stored before.
        assertEquals(2, count(profile, R.id.rvBookList));
        click(profile.findViewById(R.id.rvBookList), 1);
        Intent page = shadowOf(profile).getNextStartedActivity();
        assertEquals(3, page.getIntExtra("ID", 0));
        // The default is false, so a missing extra fails this check.
        assertTrue(page.getBooleanExtra("PURCHASED", false));
    }

    @Test
    public void theBuyViewShowsTheCatalogueAndUpReturnsToTheUsersOwn() throws Exception {
        MainActivity main = launchMain().get();
        logIn(main, "gizli123");
        ProfileActivity profile = openProfile(main);

        profile.findViewById(R.id.activity_profile_fab).performClick();
        waitFor(() -> count(profile, R.id.rvBookList) == 3);
        assertEquals("Buy a dictionary", ((Toolbar) profile.findViewById(R.id.profile_toolbar)).getTitle());
        click(profile.findViewById(R.id.rvBookList), 1);
        // The default is true, so a missing extra fails this check; the catalogue must send
        // PURCHASED as false.
        assertFalse(shadowOf(profile).getNextStartedActivity().getBooleanExtra("PURCHASED", true));

        profile.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // In the catalogue view, Up returns to the user's list instead of closing the screen.
        assertFalse(profile.isFinishing());
        assertEquals(2, count(profile, R.id.rvBookList));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.activity_profile_fab).getVisibility());
    }

    @Test
    public void loggingOutForgetsTheUserAndBringsTheLoginButtonBack() throws Exception {
        MainActivity main = launchMain().get();
        logIn(main, "gizli123");
        main.findViewById(R.id.activity_main_profile_layout).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, request).setup().get();

        ((LinearLayout) profile.findViewById(R.id.profile_activity_logout_layout)).getChildAt(0).performClick();
        assertTrue(profile.isFinishing());
        // A null intent is passed, so MainActivity has to react to the result code alone.
        shadowOf(main).receiveResult(request, shadowOf(profile).getResultCode(), null);

        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_login_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_profile_layout).getVisibility());
        // After logging out, the spinner is back to four options.
        assertEquals(4, ((Spinner) main.findViewById(R.id.activity_main_option_spinner)).getAdapter().getCount());
        // Logging out cleared the whole preferences file, so no user is stored.
        assertNull(User.getUserFromSharedPrefs(RuntimeEnvironment.getApplication()));
    }
}
