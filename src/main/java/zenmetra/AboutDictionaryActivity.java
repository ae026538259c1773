/*
 * Shows one dictionary's details, fetched by the ID passed in the launching intent. onCreate binds
 * the views, reads the ID and purchase flag, then runs GetDictionary. GetDictionary hides the
 * content behind a progress bar, fetches JSON on a background thread into dictJSON, and reduces
 * the outcome to a KEYS response code. On success onDictionaryDownloaded parses dictJSON into a
 * Dictionary, fills the text views, sets up the purchase button and starts an image download. The
 * download reports back through the ImageDownloader listener callbacks. The button opens
 * BrowserActivity for the page matching dictionary_id.
 */
package zenmetra;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import az.altunkitab.zenmetra.R;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import connectivity.Connection;
import connectivity.ImageDownloader;
import connectivity.KEYS;

import model.Dictionary;
import model.Request;

import org.json.JSONException;
import org.json.JSONObject;

import tools.CustomTextView;

public class AboutDictionaryActivity extends AppCompatActivity implements View.OnClickListener, ImageDownloader.OnImageLoaderListener {

    /**
     * Dictionary ID sent in the request; it comes from the "ID" extra and is 0 when that extra is
     * absent.
     */
    private int ID;
    /**
     * Raw server response, written in GetDictionary.doInBackground and parsed again by
     * onDictionaryDownloaded only when the code is RESPOND_OK.
     */
    private String dictJSON;
    private boolean isPurchased;

    /**
     * Set from the parsed dictionary and used by onClick to build the page URL. The click listener
     * is attached in the same method that sets this field, so any click comes after the
     * assignment.
     */
    private int dictionary_id;
    private Context context;

    private Toolbar toolbar;
    private CustomTextView title;
    private CustomTextView description;
    private CustomTextView tagline;
    private CustomTextView price;
    private CustomTextView bibliography;
    private ImageView dictImage;
    private CircularProgressView downloadProgress;
    private Button purchasedButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_dictionary);

        initialiseVariables();

        getExtras();

        // execute runs onPreExecute at once on this thread, and that step reads ID and context, so
        // initialiseVariables and getExtras must run first.
        GetDictionary getDictionary = new GetDictionary();
        getDictionary.execute();
    }

    private void getExtras() {
        Intent i = getIntent();

        ID = i.getIntExtra("ID", 0);

        isPurchased = i.getBooleanExtra("PURCHASED", false);
    }

    private void initialiseVariables(){

        toolbar = (Toolbar) findViewById(R.id.about_dictionary_toolbar);
        assert toolbar != null;
        toolbar.setTitle("");

        context = this;

        title = (CustomTextView) findViewById(R.id.about_dictionary_title);
        // ScrollingMovementMethod lets long text scroll inside the view's fixed bounds instead of
        // being cut off.
        title.setMovementMethod(new ScrollingMovementMethod());
        bibliography = (CustomTextView) findViewById(R.id.about_dictionary_bibliography);
        description = (CustomTextView) findViewById(R.id.about_dictionary_description);
        description.setMovementMethod(new ScrollingMovementMethod());
        tagline = (CustomTextView) findViewById(R.id.about_dictionary_tagline);
        price = (CustomTextView) findViewById(R.id.about_dictionary_price);
        dictImage = (ImageView) findViewById(R.id.about_dictionary_image);
        purchasedButton = (Button) findViewById(R.id.about_dictionary_purchased_button);
        downloadProgress = (CircularProgressView) findViewById(R.id.activity_about_dictionary_image_download_progress);

        setSupportActionBar(toolbar);
        // The up arrow's clicks arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void onDictionaryDownloaded(){

        // A purchased dictionary gets a label that does nothing on tap. Any other dictionary gets
        // a button that opens the shop page through onClick.
        if (isPurchased){
            purchasedButton.setText(getResources().getString(R.string.dictionary_purchased_true));
            purchasedButton.setClickable(false);
        }
        else{
            purchasedButton.setText(getResources().getString(R.string.dictionary_purchased_false));
            purchasedButton.setOnClickListener(this);
        }

        // Build the dictionary object
        Dictionary dictionary = Dictionary.getFullDictionary(dictJSON);

        String no_description = getResources().getString(R.string.not_ready);

        assert dictionary != null;
        dictionary_id = dictionary.getId();
        title.setText(dictionary.getTitle());
        bibliography.setText(dictionary.getBibliography());
        // An empty description falls back to the not_ready string. Any other description is parsed
        // as HTML, so its tags render as formatting.
        description.setText(!dictionary.getDescription().equals("") ? Html.fromHtml(dictionary.getDescription()) : no_description);
        tagline.setText(dictionary.getTagline());
        price.setText(dictionary.getPrice());

        // With an image, the spinner stays up until onComplete swaps in the bitmap. Without one,
        // the image view is simply made visible with whatever the layout gives it.
        if(dictionary.hasImage()){
            ImageDownloader imageDownloader = new ImageDownloader(this);
            imageDownloader.download(dictionary.getImageURL(), true);
            downloadProgress.setVisibility(View.VISIBLE);
        }
        else {
            dictImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home:
                // Up finishes this screen and returns to whichever activity launched it.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onClick(View v) {

        // BrowserActivity reads the address from the "URL" extra, so the key must match there.
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("URL", "http://www.dictionary-shop.example/dictionaries/" + dictionary_id);
        startActivity(intent);
    }

    @Override
    public void onError(ImageDownloader.ImageError error) {

    }

    @Override
    public void onProgressChange(int percent) {
        // The percentage reported by the downloader drives the circular progress view directly.
        downloadProgress.setProgress(percent);
    }

    @Override
    public void onComplete(Bitmap result) {
        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so the image does
        // not shift position.
        downloadProgress.setVisibility(View.INVISIBLE);
        dictImage.setImageBitmap(result);
        dictImage.setVisibility(View.VISIBLE);
    }

    /**
     * Returns one of three KEYS codes: RESPOND_OK, RESPOND_UNAUTHORIZED when the "Result" flag is
     * false, or RESPOND_CONNECTION_ERROR.
     */
    public class GetDictionary extends AsyncTask<Void, Void, Integer> {

        private RelativeLayout layout;
        private ProgressBar bar;
        private String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Request request = new Request(ID);

            url = request.getUrl();

            // The content stays hidden until onPostExecute. onCancelled hides only the bar, so
            // after a cancel the content area stays gone.
            layout = (RelativeLayout) findViewById(R.id.about_dictionary_layout);
            assert layout != null;
            layout.setVisibility(View.GONE);

            bar = (ProgressBar) findViewById(R.id.activity_about_dictionary_progress_bar);
            assert bar != null;
            bar.setVisibility(View.VISIBLE);

            // cancel(true) means onCancelled runs in place of onPostExecute when the task ends.
            if (!Connection.checkInternet(context)){
                this.cancel(true);
                Connection.goToEnableInternet(context, true);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            Connection connection = new Connection(url);

            if (connection.connectForJSON()){
                // Starts as RESPOND_CONNECTION_ERROR so that a JSON parse failure is reported as a
                // network error.
                int code = KEYS.RESPOND_CONNECTION_ERROR;

                dictJSON = connection.getStringFromServer();

                connection.disconnect();

                try {
                    JSONObject object = new JSONObject(dictJSON);
                    // getBoolean throws JSONException when "Result" is missing or not a boolean,
                    // which leaves code at RESPOND_CONNECTION_ERROR.
                    code = object.getBoolean(KEYS.RESULT) ? KEYS.RESPOND_OK : KEYS.RESPOND_UNAUTHORIZED;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return code;
            } else {
                return KEYS.RESPOND_CONNECTION_ERROR;
            }
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);

            // Both success and error reveal the layout, so on error the unfilled content area is
            // shown under the toast.
            bar.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);

            switch (code){
                case KEYS.RESPOND_OK: {
                    onDictionaryDownloaded();
                    break;
                }
                case KEYS.RESPOND_UNAUTHORIZED: {
                    Toast.makeText(context, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    break;
                }
                case KEYS.RESPOND_CONNECTION_ERROR: {
                    Toast.makeText(context, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            bar.setVisibility(View.GONE);

            // The message shown when the task was cancelled for lack of connectivity in
            // onPreExecute.
            Toast.makeText(context, getResources().getString(R.string.enable_network), Toast.LENGTH_SHORT).show();
        }
    }

}
