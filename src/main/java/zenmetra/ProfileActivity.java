/*
 * Shows the signed-in user's profile with their dictionaries, and lets them switch to a catalogue
 * of dictionaries to buy. onCreate reads the username, token and dictionaries JSON from the
 * starting intent and the email from the stored User, then fills a RecyclerView. The floating
 * button switches to purchase view and starts GetDictionaries for the catalogue, while the refresh
 * handler fetches the user's own list again. Both tasks swap in a fresh DictionaryAdapter when
 * they finish. Tapping a dictionary opens AboutDictionaryActivity with whether that id is owned,
 * and Up and logout finish with different result codes.
 */
package zenmetra;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import az.altunkitab.zenmetra.R;

import connectivity.Connection;
import connectivity.KEYS;

import java.util.ArrayList;

import model.Dictionary;
import model.Request;
import model.User;

import org.json.JSONException;
import org.json.JSONObject;

import norraTro.DictionaryAdapter;
import norraTro.OnDictionaryClickListener;

public class ProfileActivity extends AppCompatActivity implements OnDictionaryClickListener {
    private Toolbar toolbar;
    private LinearLayout logoutLayout;

    private RecyclerView rvBookList;
    /**
     * Holds the list from the last successful fetch of either kind; purchase view and updateUI
     * show this list.
     */
    private ArrayList<Dictionary> dictionaries = new ArrayList<>();
    /**
     * The user's own dictionaries, shown in the profile view and searched by isPurchased.
     */
    private ArrayList<Dictionary> boughtDictionaries = new ArrayList<>();
    private DictionaryAdapter adapter;
    /**
     * True while the catalogue is shown; decides whether Up leaves the activity or returns to the
     * user's list.
     */
    private boolean isPurchaseView = false;
    private FloatingActionButton fab;

    private String dictionariesJSON;
    private User user;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        toolbar = (Toolbar) findViewById(R.id.profile_toolbar);

        assert toolbar != null;
        // The profile view keeps the toolbar untitled; setPurchaseView sets a title only for the
        // catalogue.
        toolbar.setTitle("");

        user = User.getUserFromSharedPrefs(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        logoutLayout = (LinearLayout) findViewById(R.id.profile_activity_logout_layout);
        TextView tvUsername = (TextView) findViewById(R.id.activity_profile_username);
        TextView tvEmail = (TextView) findViewById(R.id.activity_profile_email);

        Intent intent = getIntent();
        // The username comes under the CREDENTIALS key; when it is absent the layout's text is
        // left as is.
        String username = intent.getStringExtra(KEYS.CREDENTIALS);
        token = intent.getStringExtra(KEYS.TOKEN);
        dictionariesJSON = intent.getStringExtra(KEYS.DICTIONARIES);

        if (username != null) {
            tvUsername.setText(username);
        }

        tvEmail.setText(user.getEmail());
        dictionaries = Dictionary.getDictionariesFromJSON(dictionariesJSON);
        // Both fields name the same list until handleResult assigns a new list to dictionaries.
        // From then on boughtDictionaries keeps the user's own list, from the intent or a refresh.
        boughtDictionaries = dictionaries;
        rvBookList = (RecyclerView) findViewById(R.id.rvBookList);

        adapter = new DictionaryAdapter(dictionaries);
        adapter.setListener(this);

        rvBookList.setAdapter(adapter);
        rvBookList.setLayoutManager(new LinearLayoutManager(this));

        fab = (FloatingActionButton) findViewById(R.id.activity_profile_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is switched before the task starts, and false makes the task fetch
                // the catalogue URL.
                setPurchaseView(true);
                GetDictionaries task = new GetDictionaries(false);
                task.execute();
            }
        });
    }

    public void toAboutDictionary(int id) {
        Intent intent = new Intent(this, AboutDictionaryActivity.class);
        intent.putExtra("ID", id);
        // Lets the detail screen know whether this id is already among the user's own
        // dictionaries.
        intent.putExtra("PURCHASED", isPurchased(id));
        startActivity(intent);
    }

    /**
     * Linear scan of boughtDictionaries by id; an empty list gives false.
     */
    private boolean isPurchased(int id) {
        for (Dictionary dictionary : boughtDictionaries) {
            if (dictionary.getId() == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Switches between the two modes by rebuilding the adapter on the matching list, anchoring the
     * RecyclerView below the toolbar or below the my-dictionaries header, and toggling the fab,
     * profile background, header and logout row.
     */
    private void setPurchaseView(boolean purchaseView) {
        RelativeLayout profileBackground = (RelativeLayout) findViewById(R.id.activity_profile_profile_bg_layout);
        RelativeLayout myDictionaries = (RelativeLayout) findViewById(R.id.activity_profile_my_dict_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rvBookList.getLayoutParams();

        if (purchaseView) {
            // Until the catalogue arrives this shows whatever dictionaries last held, which at
            // first is the user's own list.
            adapter = new DictionaryAdapter(dictionaries);
            adapter.setListener(this);

            rvBookList.setAdapter(adapter);
            toolbar.setBackgroundColor(getColor(this, R.color.colorPrimary));
            toolbar.setTitle(getResources().getString(R.string.buy_dictionary));
            params.setMargins(0, 10, 0, 0);
            // addRule replaces the previous BELOW anchor, so switching back and forth moves the
            // list between the two anchors.
            params.addRule(RelativeLayout.BELOW, R.id.profile_toolbar);
            rvBookList.setLayoutParams(params);
            fab.setVisibility(View.GONE);
            profileBackground.setVisibility(View.GONE);
            // INVISIBLE hides the header but keeps its space in the layout, unlike the GONE views
            // around it.
            myDictionaries.setVisibility(View.INVISIBLE);
            logoutLayout.setVisibility(View.GONE);
            isPurchaseView = true;
        } else {
            adapter = new DictionaryAdapter(boughtDictionaries);
            adapter.setListener(this);

            rvBookList.setAdapter(adapter);
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            toolbar.setTitle("");
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.BELOW, R.id.activity_profile_my_dict_layout);
            rvBookList.setLayoutParams(params);
            fab.setVisibility(View.VISIBLE);
            profileBackground.setVisibility(View.VISIBLE);
            myDictionaries.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
            isPurchaseView = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns RESULT_OK to the caller only from the profile view; in purchase view
                // it goes back to the user's list instead.
                if (!isPurchaseView) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setPurchaseView(false);
                }

                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Fetches either the user's dictionaries or the catalogue, chosen by the constructor flag, and
     * rebuilds the list from the result. It reads and writes the activity's dictionaries,
     * boughtDictionaries, adapter and user.
     */
    public class GetDictionaries extends AsyncTask<Void, Void, Integer> {
        private boolean myDictionaries;
        private ProgressBar progressBar;
        private String response;
        private String dictionariesJSON;

        public GetDictionaries(boolean myDictionaries) {
            this.myDictionaries = myDictionaries;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without a connection it sends the user to enable it and cancels the task.
            if (!Connection.checkInternet(ProfileActivity.this)) {
                Connection.goToEnableInternet(ProfileActivity.this, true);
                cancel(true);
            }

            progressBar = (ProgressBar) findViewById(R.id.activity_profile_progressBar);
            rvBookList.setVisibility(View.INVISIBLE);

            // The progress bar is anchored below the toolbar for the catalogue or below the header
            // for the user's list, where the RecyclerView sits in each mode.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            if (!myDictionaries) {
                params.addRule(RelativeLayout.BELOW, R.id.profile_toolbar);
            } else {
                params.addRule(RelativeLayout.BELOW, R.id.activity_profile_my_dict_layout);
            }

            progressBar.setLayoutParams(params);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The request is built from the token alone; getUrl is used for the user's list and
            // getDictionariesURL for the catalogue.
            Request request = new Request(token);
            String url;

            if (myDictionaries) {
                url = request.getUrl();
            } else {
                url = request.getDictionariesURL();
            }

            Connection connection = new Connection(url);

            // A failed connection or a null body both give RESPOND_CONNECTION_ERROR; the body is
            // kept in response for handleResult.
            if (connection.connectForJSON()) {
                response = connection.getStringFromServer();
                connection.disconnect();
                if (response != null) {
                    return KEYS.RESPOND_OK;
                }
            }

            return KEYS.RESPOND_CONNECTION_ERROR;
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            // Without a server response there is nothing to parse
            if (code == KEYS.RESPOND_OK) {
                handleResult();
            }
            // Runs on every outcome, so the spinner is hidden and the list shown again even after
            // an error.
            updateUI();
        }

        private void updateUI() {
            progressBar.setVisibility(View.GONE);
            // Built on dictionaries, which after a successful fetch holds the newly parsed list.
            adapter = new DictionaryAdapter(dictionaries);
            adapter.setListener(ProfileActivity.this);
            rvBookList.setAdapter(adapter);
            rvBookList.setVisibility(View.VISIBLE);
        }

        private void handleResult() {
            try {
                JSONObject responseJSON = new JSONObject(response);
                // A false Result or a malformed body shows a toast and leaves the list unchanged.
                if (responseJSON.getBoolean(KEYS.RESULT)) {
                    // The Dictionaries array is turned back into text because both the parser and
                    // User.updateDictionaries take a JSON string.
                    String dictionariesArray = responseJSON.getJSONArray("Dictionaries").toString();
                    dictionaries = Dictionary.getDictionariesFromJSON(dictionariesArray);

                    // Only a refresh of the user's own list updates the stored User and
                    // boughtDictionaries; a catalogue fetch leaves them alone, so isPurchased
                    // still checks the user's list.
                    if (myDictionaries) {
                        dictionariesJSON = dictionariesArray;
                        user.updateDictionaries(dictionariesJSON, ProfileActivity.this);
                        boughtDictionaries = dictionaries;
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void logout(View view) {
        // Clears the stored login through User before the activity closes.
        user.logout(this);
        // RESULT_FIRST_USER lets the caller tell logout apart from RESULT_OK sent on Up.
        setResult(RESULT_FIRST_USER);
        finish();
    }

    public void onDictionaryRefreshClick(View view) {
        // true selects the user's own list and makes handleResult store it as owned.
        GetDictionaries task = new GetDictionaries(true);
        task.execute();
    }

    @Override
    public void onDictionaryLinkClick(int dictionaryID) {
        toAboutDictionary(dictionaryID);
    }

    /**
     * API level 23 and above use ContextCompat.getColor; older levels fall back to
     * Resources.getColor(int).
     */
    public static int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 23) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }
}
