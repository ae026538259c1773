/*
 * Shows one dictionary entry. onCreate keeps the saved bundle so getExtras, called from
 * initializeVariables, can read the entry ID, token, source ID, title and bought-dictionaries JSON
 * from either the intent or that bundle. It then builds a Request URL and runs MakeRequest, which
 * fetches and parses the entry into detailedWord off the main thread. onWordDownloaded renders the
 * entry as full HTML in a WebView or as a RecyclerView list, and adds a sound button when audio
 * exists. The links list and source label appear in show(), which only the "LOADED" broadcast
 * receiver calls while the activity is resumed. Dictionary taps open AboutDictionaryActivity; link
 * taps start GoToHyperlink.
 */
package zenmetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import az.altunkitab.zenmetra.R;

import connectivity.Connection;
import connectivity.GoToHyperlink;
import connectivity.KEYS;
import connectivity.PlaySoundTask;

import java.util.ArrayList;

import model.Dictionary;
import model.Link;
import model.Request;
import model.Respond;
import model.Word;

import norraTro.DetailedWordAdapter;
import norraTro.LinksAdapter;
import norraTro.OnDictionaryClickListener;
import norraTro.OnLinkClickListener;

import tools.CustomTextView;
import tools.LinkClickHandler;

public class DetailedWordActivity extends AppCompatActivity implements OnDictionaryClickListener, OnLinkClickListener {

    private Context context;

    private String entryID;
    private int sourceID;
    private String token;
    private String url;
    private String title;
    private String dictionariesJSON;
    /**
     * Advanced links first, then plain links appended to the same list; built in show() and passed
     * to LinksAdapter.
     */
    private ArrayList links;
    /**
     * Registered in onResume and unregistered in onPause, so a "LOADED" broadcast sent while the
     * activity is paused never reaches show().
     */
    private BroadcastReceiver receiver;
    private IntentFilter intentFilter;
    private WebView webView;
    private Word detailedWord;
    private ImageView searchIcon;
    private ProgressBar progressBar;
    private CustomTextView sourceLink;
    private Bundle bundleSavedInstanceState;
    /**
     * One instance is shared by onWordDownloaded and show, which both add rules to it. A later
     * BELOW rule replaces an earlier one, so when links exist the source link ends up below the
     * suggestions list. The params are applied to sourceLink only inside show's links branch.
     */
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read in getExtras()
        bundleSavedInstanceState = savedInstanceState;

        setContentView(R.layout.activity_detailed_word);

        initializeVariables();

        // Built after initializeVariables because getExtras, called there, is what fills entryID,
        // token and sourceID.
        Request request = new Request(entryID, token, true, 1, sourceID);
        url = request.getUrl();
        MakeRequest makeRequest = new MakeRequest();
        makeRequest.execute();
    }

    private void show(){
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        // The links section appears only when either link list has entries; otherwise only the
        // source label is shown.
        if (detailedWord.hasLinks() || detailedWord.hasAdvancedLinks()) {

            // Places the source link under the suggestions list, with margins of 10, 10, 10 and 20
            // pixels for left, top, right and bottom.
            params.addRule(RelativeLayout.BELOW, R.id.rvDetailedWordSuggestions);
            params.setMargins(10,10,10,20);

            sourceLink.setLayoutParams(params);

            links = detailedWord.getAdvancedLinks();

            links.addAll(detailedWord.getLinks());

            RecyclerView rvLinks = (RecyclerView) findViewById(R.id.rvDetailedWordSuggestions);

            TextView seeMore = (TextView) findViewById(R.id.activity_detailed_suggestions);
            seeMore.setVisibility(View.VISIBLE);

            rvLinks.setVisibility(View.VISIBLE);
            LinksAdapter adapter = new LinksAdapter(links);

            adapter.setmClickListener(this);

            // With nested scrolling off, the list moves with its scrolling parent instead of
            // scrolling on its own.
            rvLinks.setNestedScrollingEnabled(false);

            rvLinks.setAdapter(adapter);

            rvLinks.setLayoutManager(new LinearLayoutManager(this));
        }

        showSource();
    }

    private void onWordDownloaded(){
        // Set the background

        if (detailedWord.hasFullHTML()) {

            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_detailed_rel_lay);
            relativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));

            assert webView != null;
            webView.getSettings().setDomStorageEnabled(true);
            // The handler is given the token and bought-dictionaries JSON, so links tapped inside
            // the HTML can be handled with the same session data.
            webView.setWebViewClient(new LinkClickHandler(this, token, dictionariesJSON));
            // A fixed base URL lets relative references inside the HTML resolve against one
            // origin.
            webView.loadDataWithBaseURL("http://base/", detailedWord.getFullHTMLExplanation(), "text/html", "UTF-8", null);


        } else {

            progressBar.setVisibility(View.GONE);

            RecyclerView rvWordDetail = (RecyclerView) findViewById(R.id.rvWordDetail);
            DetailedWordAdapter adapter = new DetailedWordAdapter(detailedWord);
            adapter.setDictionaryClickListener(this);

            assert rvWordDetail != null;

            rvWordDetail.setNestedScrollingEnabled(false);
            rvWordDetail.setAdapter(adapter);
            rvWordDetail.setLayoutManager(new LinearLayoutManager(this));
            rvWordDetail.setVisibility(View.VISIBLE);

            // Only stored for later; it takes effect if show() runs and finds links, and even then
            // show's own BELOW rule replaces it.
            params.addRule(RelativeLayout.BELOW, R.id.rvWordDetail);
        }

        // Sound playback handling
        if (detailedWord.hasSound()){

            final ImageView playSound = (ImageView)findViewById(R.id.activity_detailed_playsound);
            // This local spinner is separate from the page's progressBar field and is handed to
            // PlaySoundTask along with the icon.
            final ProgressBar progressBar = (ProgressBar)findViewById(R.id.activity_detailed_playsound_progress);

            playSound.setVisibility(View.VISIBLE);

            playSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new task is made on every tap because an AsyncTask instance can execute
                    // only once.
                    PlaySoundTask playSoundTask = new PlaySoundTask(detailedWord.getSoundURL(), progressBar, playSound);
                    playSoundTask.execute();
                }
            });
        }

    }

    private void showSource(){

        sourceLink.setText(detailedWord.getSource().getTitle());

        sourceLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the source opens its dictionary the same way a dictionary tap in the
                // list does.
                onDictionaryLinkClick(detailedWord.getSource().getId());
            }
        });

        sourceLink.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDictionaryLinkClick(int dictionaryID) {
        Intent i = new Intent(this, AboutDictionaryActivity.class);
        i.putExtra("ID", dictionaryID);
        i.putExtra("PURCHASED", isPurchased(dictionaryID));
        startActivity(i);

    }

    /**
     * Matches id against every dictionary parsed from dictionariesJSON; a null JSON leaves the
     * list empty, so the result is false. For example, with bought IDs 3 and 7, id 7 returns true
     * and id 5 returns false.
     */
    private boolean isPurchased(int id) {
        ArrayList<Dictionary> boughtDictionaries = new ArrayList<>();

        if (dictionariesJSON != null) {
            boughtDictionaries = Dictionary.getDictionariesFromJSON(dictionariesJSON);
        }

        for (Dictionary boughtDict:boughtDictionaries) {

            Log.d("ProfileAct", "dictID:" + boughtDict.getId()+" "+"id:"+id);

            if (boughtDict.getId() == id){
                return true;
            }
        }

        return false;
    }

    /**
     * The intent supplies the values on first creation and the saved bundle supplies them after
     * recreation. With no extras, entryID becomes "0" and title becomes "", while token stays null
     * and sourceID stays 0.
     */
    private void getExtras() {
        // Get bundle data if new created
        if (bundleSavedInstanceState == null) {

            Bundle extras = getIntent().getExtras();

            if(extras == null) {
                entryID = "0";
                title = "";
            } else {
                dictionariesJSON = extras.getString("DICTIONARIES");
                title = extras.getString("WORD_TITLE");
                entryID = extras.getString("ENTRY_ID");
                sourceID = extras.getInt("SOURCE_ID");
                token = extras.getString("TOKEN");
            }

        } // Get bundle data if activity recreated
        else {
            // These keys must match the ones written in onSaveInstanceState; renaming one side
            // alone loses the value on recreation.
            entryID = (String) bundleSavedInstanceState.getSerializable("ENTRY_ID");
            token = (String)  bundleSavedInstanceState.getSerializable("TOKEN");
            sourceID = bundleSavedInstanceState.getInt("SOURCE_ID");
            title = (String) bundleSavedInstanceState.getSerializable("WORD_TITLE");
            dictionariesJSON = (String) bundleSavedInstanceState.getSerializable("DICTIONARIES");
        }
    }

    private void initializeVariables() {

        getExtras();

        context = this;
        sourceLink = (CustomTextView) findViewById(R.id.activity_detailed_word_source_link);
        webView = (WebView) findViewById(R.id.full_html_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.about_word_toolbar);

        progressBar = (ProgressBar)findViewById(R.id.activity_detailed_progress_bar);

        // Only broadcasts whose action is "LOADED" reach the receiver.
        intentFilter = new IntentFilter("LOADED");

        assert toolbar != null;
        toolbar.setTitle(title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchIcon = (ImageView) findViewById(R.id.activity_detailed_word_search_ic);

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward and
                // every activity above it, this one included, is finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                show();
            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // getExtras reads these keys back after recreation, so both places must use the same
        // names.
        outState.putString("ENTRY_ID", entryID);
        outState.putString("TOKEN", token);
        outState.putInt("SOURCE_ID", sourceID);
        outState.putString("WORD_TITLE", title);
        outState.putString("DICTIONARIES", dictionariesJSON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onLinkClick(Link link) {
        // Each tap builds a new task carrying the bought-dictionaries JSON, token and source ID,
        // and passes the link's target as its argument.
        GoToHyperlink goToHyperlink = new GoToHyperlink(context, dictionariesJSON, token, sourceID);
        goToHyperlink.execute(link.getLinkto());
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        if(receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onPause();
    }

    class MakeRequest extends AsyncTask<Void, Void, Integer> {

        private Connection connection;
        private String respondJSON;
        private Respond respond;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

            // Created here so onPostExecute can disconnect it. A cancelled task skips
            // onPostExecute, so only onCancelled's cleanup runs.
            connection = new Connection(url);
            if (!Connection.checkInternet(context)){
                Connection.goToEnableInternet(context, true);
                this.cancel(true);
            }

        }

        @Override
        protected Integer doInBackground(Void... params) {

            int code;

            if (connection.connectForJSON()){
                respondJSON = connection.getStringFromServer();
                respond = new Respond(respondJSON);
                // Assigned on the background thread and read by onWordDownloaded, show and the
                // click listeners only after RESPOND_OK.
                detailedWord = respond.handleDetailed();
                // A null parse result is reported as RESPOND_UNAUTHORIZED.
                code = (detailedWord == null) ? KEYS.RESPOND_UNAUTHORIZED : KEYS.RESPOND_OK;
            } else {
                code = KEYS.RESPOND_CONNECTION_ERROR;
            }
            return code;
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);

            // Disconnects on the UI thread once the background work has finished, whatever the
            // result code.
            connection.disconnect();

            switch (code){
                case KEYS.RESPOND_OK:
                    onWordDownloaded();
                    break;
                case KEYS.RESPOND_UNAUTHORIZED:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(DetailedWordActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    break;
                case KEYS.RESPOND_CONNECTION_ERROR:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(DetailedWordActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Only the spinner is hidden; no message is shown on cancellation.
            progressBar.setVisibility(View.GONE);
        }
    }
}
