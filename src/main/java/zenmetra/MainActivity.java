/*
 * Runs a dictionary search screen where every edit of the search field starts a MakeRequestTask.
 * beforeTextChanged cancels the running task, afterTextChanged starts a new one for the current
 * text and sourceID, and onPostExecute replaces words and rebuilds the list through updateUI,
 * which falls back to server suggestions when nothing matched. performSearch does not fetch by
 * itself; it rewrites the field and lets the text watcher fire. The spinner reads the shared
 * sourceIdOptions list and sourceIdMap, which start with one "all dictionaries" entry, gain a "my"
 * entry on login and receive server dictionaries from LoadDictionaryOptions. Login and profile
 * results come back through onActivityResult and change the user state and the spinner.
 */
package zenmetra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import az.altunkitab.zenmetra.R;

import connectivity.Connection;
import connectivity.KEYS;
import connectivity.LoadMoreTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter;

import model.Dictionary;
import model.Request;
import model.Respond;
import model.User;
import model.Word;

import norraTro.OnLoadMoreListener;
import norraTro.OnSearchResultClickListener;
import norraTro.SearchResultAdapter;

import tools.CustomSpinnerAdapter;
import tools.CustomTextView;

public class MainActivity extends AppCompatActivity implements OnLoadMoreListener, OnSearchResultClickListener,
        TextWatcher {

    private static final String TAG = "MainActivity", LOG = "onactivityresult";
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult;
     * toInternetSettings is only matched there, where it just logs.
     */
    private static final int toLoginRequest = 1, toProfileRequest = 2, toInternetSettings = 3;

    /**
     * Static, so every instance shares it, and it is reloaded whenever an instance runs
     * initializeVariables.
     */
    public static Typeface custom_font;

    private EditText searchField;
    private Spinner searchSpinner;
    /**
     * Last request built; null until the first search, which the spinner listener checks, and
     * onLoadMore advances its page.
     */
    private Request request;
    private RecyclerView rvSearchResult;
    private SearchResultAdapter adapter;
    /**
     * List that the current adapter shows and that LoadMoreTask receives; each result assigns a
     * new list, so updateUI must build a new adapter around it.
     */
    private ArrayList<Word> words;
    private Context context;
    private ImageView closeIcon, backgroundLogo;

    /**
     * Set by the keyboard search action and the link branch; onCreate's first branch and
     * onNewIntent use a local of the same name instead.
     */
    private String word;

    private LinearLayout profileLayout;
    private Button loginButton;
    private User user;
    /**
     * Maps each spinner label to a source ID: 0 for all dictionaries, -1 for the user's own, and
     * server IDs for the rest.
     */
    private HashMap<String, Integer> sourceIdMap;
    private ArrayList<String> sourceIdOptions;
    private int sourceID;
    private Intent startingIntent;
    private CustomSpinnerAdapter spinnerAdapter;
    private ProgressBar progressBar;

    /**
     * Page count from the last response; onLoadMore stops once the request's page reaches it.
     */
    private int totalPageAmount;

    private RelativeLayout generalLayout;

    private CustomTextView notFound, suggestionsTextView;
    private ArrayList<String> suggestions;
    /**
     * Running search task; reset to null when it finishes, so beforeTextChanged only cancels a
     * task that is still pending.
     */
    private MakeRequestTask makeRequest;

    /**
     * When set, opening a result also finishes this activity.
     */
    private boolean fromLink = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        startingIntent = getIntent();

        initializeVariables();

        // The ORFOQRAFIYA extra is searched at once, through the text watcher.
        if (startingIntent.hasExtra("ORFOQRAFIYA")) {
            String word = startingIntent.getStringExtra("ORFOQRAFIYA");
            searchField.requestFocus();
            performSearch(word);
        } else if (startingIntent.hasExtra("FROM_LINK")) {
            // FROM_LINK carries a response body that was already fetched, so it is parsed here
            // with no network call.
            String wordsRaw = startingIntent.getStringExtra("FROM_LINK");
            word = startingIntent.getStringExtra("LINK_WORD");

            // Requesting focus fires the focus listener, which hides the logo and reveals the
            // results list; focus is then dropped again.
            searchField.requestFocus();
            searchField.clearFocus();

            Respond respond = new Respond(wordsRaw);
            // Source ID 0 is all dictionaries; keeping a request lets onLoadMore page from this
            // response.
            request = new Request(word, 0, false);
            words = respond.handleSimple();
            totalPageAmount = respond.getTotalPagesAmount();
            updateUI(respond);
            fromLink = true;
        }
    }

    private void initializeVariables() {
        context = this;

        words = new ArrayList<>();
        suggestions = new ArrayList<>();

        custom_font = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-R.ttf");

        searchField = (EditText) findViewById(R.id.activity_main_search_text);
        closeIcon = (ImageView) findViewById(R.id.activity_main_search_ic);
        notFound = (CustomTextView) findViewById(R.id.not_found);
        suggestionsTextView = (CustomTextView) findViewById(R.id.activity_main_suggestions);
        searchSpinner = (Spinner) findViewById(R.id.activity_main_option_spinner);
        profileLayout = (LinearLayout) findViewById(R.id.activity_main_profile_layout);
        loginButton = (Button) findViewById(R.id.activity_main_login_btn);
        progressBar = (ProgressBar) findViewById(R.id.activity_main_progress_bar);
        backgroundLogo = (ImageView) findViewById(R.id.activity_main_logo_bg);
        generalLayout = (RelativeLayout) findViewById(R.id.activity_main_general_layout);

        // The activity is its own TextWatcher, so every change to the field, including ones made
        // in code, passes through the three watcher methods.
        searchField.addTextChangedListener(this);
        searchField.setTypeface(custom_font);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other editor actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    word = searchField.getText().toString();
                    performSearch(word);
                    handled = true;
                }
                return handled;
            }
        });
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only reveals views; losing focus hides nothing. rvSearchResult is assigned
                // further down this method, so this relies on focus arriving after that.
                if (hasFocus) {
                    backgroundLogo.setVisibility(View.GONE);
                    closeIcon.setVisibility(View.VISIBLE);
                    searchSpinner.setVisibility(View.VISIBLE);
                    rvSearchResult.setVisibility(View.VISIBLE);
                }
            }
        });

        String allDictionaries = getResources().getString(R.string.all_dictionaries);

        sourceIdMap = new HashMap<>();
        sourceIdOptions = new ArrayList<>();
        // The "all dictionaries" entry sits at index 0 with ID 0; onNewIntent and
        // onSuggestionClick reset the spinner to this position.
        sourceIdOptions.add(allDictionaries);
        sourceIdMap.put(allDictionaries, 0);

        // Runs asynchronously, so the spinner set up next shows only the default entry until the
        // server list is appended.
        LoadDictionaryOptions task = new LoadDictionaryOptions();
        task.execute();

        setupSpinnerAdapter();

        searchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();

                // Unboxed directly, so every label in the spinner must have a key in sourceIdMap.
                sourceID = sourceIdMap.get(item);

                // A new selection reruns the current text against the chosen source, except on
                // link launches and before any search exists.
                if (request != null && !startingIntent.hasExtra("FROM_LINK")) {
                    request.setSourceID(sourceID);
                    performSearch(searchField.getText().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                sourceID = 0;
            }
        });

        rvSearchResult = (RecyclerView) findViewById(R.id.rvSearchResult);
        rvSearchResult.setLayoutManager(new LinearLayoutManager(this));

        // Placeholder adapter with no load-more or click listener; updateUI attaches those once
        // results arrive.
        adapter = new SearchResultAdapter(words, rvSearchResult);
        SlideInBottomAnimationAdapter slideAdapter = new SlideInBottomAnimationAdapter(adapter);
        rvSearchResult.setAdapter(slideAdapter);

        // A restored, logged-in user gets the profile view and the "my" option at startup.
        user = User.getUserFromSharedPrefs(context);
        if (user != null && user.isUserLoggedIn(context)) {
            setLoggedIn(true);
            setupSpinnerAdapter();
        }
    }

    /**
     * Expects words to be already set from the same respond. Results get an adapter with paging
     * and click listeners; no results show the not-found label and a suggestion adapter whose
     * clicks go to onSuggestionClick.
     */
    private void updateUI(Respond respond) {
        if (!words.isEmpty()) {
            notFound.setVisibility(View.GONE);
            suggestionsTextView.setVisibility(View.GONE);

            adapter = new SearchResultAdapter(words, rvSearchResult);
            adapter.setOnLoadMoreListener(this);
            adapter.setOnSearchResultClickListener(this);

            SlideInBottomAnimationAdapter slideAdapter = new SlideInBottomAnimationAdapter(adapter);
            rvSearchResult.setAdapter(slideAdapter);
            rvSearchResult.setVisibility(View.VISIBLE);
        } else {
            notFound.setVisibility(View.VISIBLE);

            suggestions = respond.handleSuggestions();

            // The not-found label is always shown here, but the suggestions header only when the
            // server returned any.
            if (!suggestions.isEmpty())
                suggestionsTextView.setVisibility(View.VISIBLE);

            adapter = new SearchResultAdapter(suggestions);
            adapter.setOnSearchResultClickListener(this);
            rvSearchResult.setLayoutManager(new LinearLayoutManager(context));

            SlideInBottomAnimationAdapter slideAdapter = new SlideInBottomAnimationAdapter(adapter);
            rvSearchResult.setAdapter(slideAdapter);
        }
    }

    /**
     * Rebuilds the spinner adapter from sourceIdOptions; called after each change to that list so
     * the spinner shows it.
     */
    private void setupSpinnerAdapter() {
        spinnerAdapter = new CustomSpinnerAdapter(this, android.R.layout.simple_spinner_item, sourceIdOptions);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchSpinner.setAdapter(spinnerAdapter);
    }

    private void performSearch(String word) {
        // Built with the current sourceID, although afterTextChanged replaces it when the field
        // text changes.
        request = new Request(word, sourceID, false);

        try {
            // For example "caf%C3%A9" decodes to "café" and '+' becomes a space, so link-encoded
            // words appear readable in the field.
            String decodedWord = URLDecoder.decode(word, "UTF-8");

            // Show the URL-decoded word; appending triggers the text watcher search
            searchField.setText("");
            searchField.append(decodedWord);

        } catch (UnsupportedEncodingException e) {
            // The field keeps its old text here, so no new search starts.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // A lone '%' is no escape, so the word is searched as it was given.
            searchField.setText("");
            searchField.append(word);
        }
    }

    /**
     * Assumes the profile layout's first child is a CustomTextView showing the name.
     */
    public void setLoggedIn(boolean isLoggedIn) {
        if (isLoggedIn) {
            loginButton.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);
            CustomTextView username = (CustomTextView) profileLayout.getChildAt(0);
            username.setText(user.getName());

            String mine = getResources().getString(R.string.my);

            // Inserted at index 1, right after "all dictionaries", with ID -1, which
            // MakeRequestTask treats as a request that needs the user's token.
            sourceIdOptions.add(1, mine);
            sourceIdMap.put(mine, -1);

            setupSpinnerAdapter();
        } else {
            loginButton.setVisibility(View.VISIBLE);
            profileLayout.setVisibility(View.GONE);

            // Removes the label by its text; its map entry stays.
            sourceIdOptions.remove(sourceIdOptions.indexOf(getResources().getString(R.string.my)));

            setupSpinnerAdapter();
        }
    }

    /**
     * The progress bar and close icon are shown alternately, one visible while the other is
     * hidden.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            closeIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // generalLayout is made visible only after a successful dictionary load, so coming back to
        // the screen while it is still gone retries the load.
        if (generalLayout.getVisibility() == View.GONE) {
            LoadDictionaryOptions task = new LoadDictionaryOptions();
            task.execute();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("WORD")) {
            Log.d(TAG, "OnNewIntent called");
            String word = intent.getStringExtra("WORD");

            // Resets to all dictionaries before searching the WORD extra.
            sourceID = 0;
            searchSpinner.setSelection(0);

            performSearch(word);
        }
    }

    @Override
    public void onSuggestionClick(String suggestion) {
        sourceID = 0;
        notFound.setVisibility(View.GONE);
        suggestionsTextView.setVisibility(View.GONE);
        searchSpinner.setSelection(0);

        performSearch(suggestion);
    }

    /**
     * The constructor runs on the thread that creates the task and reads the activity's sourceID,
     * not the request's.
     */
    public class MakeRequestTask extends AsyncTask<Void, Void, Boolean> {

        private Connection connection;
        private String JSONRespond;
        private Respond respond;

        public MakeRequestTask(Request request) {
            // Searching the user's own dictionaries requires the auth token
            if (sourceID == -1) {
                request.setToken(user.getToken());
            }

            connection = new Connection(request.getUrl());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cancelling in onPreExecute makes AsyncTask call onCancelled instead of
            // onPostExecute, and the settings screen is opened.
            if (!Connection.checkInternet(context)) {
                Connection.goToEnableInternet(context, false);
                cancel(true);
                setLoading(false);
            } else {
                setLoading(true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // False on a failed connection or a null body; the body is parsed on this background
            // thread but applied only in onPostExecute.
            if (!connection.connectForJSON()) {
                return false;
            }

            JSONRespond = connection.getStringFromServer();

            if (JSONRespond != null) {
                respond = new Respond(JSONRespond);
            }

            return JSONRespond != null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Closed only after the body was read in doInBackground.
            connection.disconnect();

            progressBar.setVisibility(View.GONE);
            closeIcon.setVisibility(View.VISIBLE);

            if (success) {
                // Written here on the UI thread, so a cancelled task never replaces the results.
                words = respond.handleSimple();
                totalPageAmount = respond.getTotalPagesAmount();
                updateUI(respond);
            } else {
                Toast.makeText(context, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }

            // Cleared so that the next edit does not cancel a task that has already finished.
            makeRequest = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            connection.disconnect();
        }
    }

    @Override
    public void onSearchResultClick(Word word) {
        // Token is sent only for a logged-in user; dictionaries JSON is sent whenever a user
        // object exists.
        String dictionariesJSON = null, token = null;

        if (user != null) {
            dictionariesJSON = user.getDictionariesJSON();

            if (user.isUserLoggedIn(context)) {
                token = user.getToken();
            }
        }

        Intent intent = new Intent(context, DetailedWordActivity.class);
        // The entry ID is passed as a String, while the source ID stays an int.
        intent.putExtra("ENTRY_ID", "" + word.getEntryID());
        intent.putExtra("SOURCE_ID", sourceID);
        intent.putExtra("WORD_TITLE", word.getTitle());
        intent.putExtra("TOKEN", token);
        intent.putExtra("DICTIONARIES", dictionariesJSON);

        startActivity(intent);

        if (fromLink) {
            finish();
        }
    }

    @Override
    public void onLoadMore() {
        // For example, with totalPageAmount 3 and the request on page 2, one more page is loaded;
        // on page 3 nothing happens. The task receives the shared words list and the current
        // adapter.
        if (request.getPage() < totalPageAmount) {
            request.nextPage();

            LoadMoreTask task = new LoadMoreTask(request, words, adapter);
            task.execute();
        }
    }

    /**
     * Fetches the server's dictionary list and merges it into the spinner options; a successful
     * load also reveals the main layout.
     */
    class LoadDictionaryOptions extends AsyncTask<Void, Void, Boolean> {

        private final static String url = "http://api.dictionary.example/dictionaries";
        /**
         * Shadows the activity's generalLayout field, but both point to the same view id, so its
         * visibility is what onRestart checks.
         */
        private RelativeLayout generalLayout;
        private ProgressDialog dialog;
        private String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!Connection.checkInternet(MainActivity.this)) {
                Connection.goToEnableInternet(MainActivity.this, false);
                // With no network the dialog is never created, and onPostExecute, which uses it,
                // does not run.
                cancel(true);
            } else {
                dialog = new ProgressDialog(MainActivity.this);
                dialog.setMessage(getResources().getString(R.string.update_dictionaries));
                dialog.setTitle(getResources().getString(R.string.wait));
                dialog.setCancelable(false);
                dialog.setIndeterminate(true);

                // The dialog is built every time but is shown only for a plain launch, not one
                // that carries WORD or FROM_LINK.
                if (!startingIntent.hasExtra("WORD") && !startingIntent.hasExtra("FROM_LINK")) {
                    dialog.show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            Connection connection = new Connection(url);

            if (!connection.connectForJSON()) {
                return false;
            }

            json = connection.getStringFromServer();
            connection.disconnect();

            return json != null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Covers the case where the dialog was built but never shown.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Server dictionaries are appended to the shared option list and map here on the UI
            // thread; the spinner is rebuilt only on success to show them.
            if (success && Dictionary.addSearchOptions(sourceIdOptions, sourceIdMap, json)) {
                generalLayout = (RelativeLayout) findViewById(R.id.activity_main_general_layout);
                generalLayout.setVisibility(View.VISIBLE);

                setupSpinnerAdapter();
            } else {
                Toast.makeText(context, getResources().getString(R.string.error_restart), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case toProfileRequest:
                // RESULT_FIRST_USER means the user logged out in the profile screen
                if (resultCode == RESULT_FIRST_USER) {
                    // setLoggedIn(false) runs while user is still set; only after that is the
                    // session cleared and the user dropped.
                    setLoggedIn(false);
                    user.logout(context);
                    user = null;
                }
                break;
            case toLoginRequest:
                // The login screen returns the user as JSON under KEYS.CREDENTIALS; a result that
                // cannot be parsed only shows an error.
                if (resultCode == RESULT_OK && data != null) {
                    String userData = data.getStringExtra(KEYS.CREDENTIALS);
                    user = User.getUserFromJSON(userData);

                    if (user != null) {
                        // Stored with storeUserCredentials before the UI switches to the logged-in
                        // state.
                        user.storeUserCredentials(context);
                        setLoggedIn(true);
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Only logged; no action follows a return from network settings.
            case toInternetSettings:
                Log.d(LOG, "code: " + resultCode);
                break;
            default:
                Log.d(LOG, "code: " + resultCode);
                break;
        }
    }

    //****************************************************************************************************************************
    /**
     *
     *    Text watcher methods below
     *
     */

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Every edit cancels the running search, so only the task started by the latest text can
        // update the list.
        if (makeRequest != null) {
            makeRequest.cancel(true);
            setLoading(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        // performSearch's setText("") comes here with empty text and clears the list; the append
        // that follows comes here again with the word and starts the request.
        if (!editable.toString().equals("")) {
            // Replaces request, so later paging and spinner changes use this one.
            request = new Request(editable.toString(), sourceID, false);
            makeRequest = new MakeRequestTask(request);
            makeRequest.execute();
        } else {
            if (progressBar.isShown()) {
                setLoading(false);
            }

            // A fresh empty list and adapter; the old list stays with any load task still holding
            // it.
            words = new ArrayList<>();
            adapter = new SearchResultAdapter(words, rvSearchResult);

            SlideInBottomAnimationAdapter slideAdapter = new SlideInBottomAnimationAdapter(adapter);
            rvSearchResult.setAdapter(slideAdapter);
        }
    }

    // Button methods below

    public void toLogin(View view) {
        // The result is handled under toLoginRequest in onActivityResult.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, toLoginRequest);
    }

    public void toProfile(View view) {
        // The profile screen gets the name, token and dictionaries JSON; with no user it is not
        // opened and an error is shown.
        Intent intent = new Intent(this, ProfileActivity.class);

        if (user != null) {
            intent.putExtra(KEYS.CREDENTIALS, user.getName());
            intent.putExtra(KEYS.TOKEN, user.getToken());
            intent.putExtra(KEYS.DICTIONARIES, user.getDictionariesJSON());

            startActivityForResult(intent, toProfileRequest);
        } else {
            Toast.makeText(context, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    public void clearText(View view) {
        // Goes through the text watcher, which cancels any pending search and empties the results.
        searchField.setText("");
    }
}
