/*
 * Fetches the entries for a tapped word from the server in the background, then opens a screen for
 * them. onPreExecute shows a progress dialog. doInBackground builds the request URL from the word
 * and sourceID, downloads and parses the JSON, and returns one of three codes. onPostExecute
 * dismisses the dialog and, by that code, toasts an error, opens DetailedWordActivity for a single
 * match, or hands the raw JSON to MainActivity. The fields words, wordsRaw and linkWord carry the
 * background results over to the UI thread.
 */
package connectivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import az.altunkitab.zenmetra.R;

import zenmetra.DetailedWordActivity;
import zenmetra.MainActivity;

import java.util.ArrayList;

import model.Request;
import model.Respond;
import model.Word;

/**
 * Async Task to get word from server
 */
public class GoToHyperlink extends AsyncTask<String, Void, Integer> {
    /**
     * Result codes passed from doInBackground to onPostExecute, whose switch handles each of the
     * three.
     */
    private static final int ERROR = 0;
    private static final int MOVE_INSTANT = 1;
    private static final int MOVE_TO_SEARCH = 2;

    private Connection connection;
    private Context context;
    private ProgressDialog dialog;
    private ArrayList<Word> words;
    private String wordsRaw;
    private String token;
    private String dictionaries;
    private int sourceID;
    private String linkWord;

    public GoToHyperlink(Context context, String dictionaries, String token, int sourceID) {
        this.context = context;
        this.token = token;
        this.dictionaries = dictionaries;
        this.sourceID = sourceID;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(context);
        dialog.setTitle(context.getResources().getString(R.string.search));
        dialog.setIndeterminate(true);
        // Since it cannot be cancelled, the dialog stays until onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected Integer doInBackground(String... wordArg) {
        Request request = new Request(wordArg[0], sourceID, false);
        // Kept so MainActivity can be told which word the link named.
        linkWord = wordArg[0];
        connection = new Connection(request.getUrl());
        if (connection.connectForJSON()){
            wordsRaw = connection.getStringFromServer();
            connection.disconnect();
            if (wordsRaw != null) {
                Respond respond = new Respond(wordsRaw);
                words = respond.handleSimple();
                // Exactly one parsed entry opens directly; zero or several go to the search
                // screen, so a reply with 3 words gives MOVE_TO_SEARCH.
                return words.size() == 1 ? MOVE_INSTANT : MOVE_TO_SEARCH;
            }
        }

        return ERROR;
    }

    @Override
    protected void onPostExecute(Integer code) {
        super.onPostExecute(code);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        switch (code) {
            case ERROR:
                Toast.makeText(context, context.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                break;

            case MOVE_TO_SEARCH:
                Intent intent1 = new Intent(context, MainActivity.class);
                Log.d("LinkClick", wordsRaw);
                // MainActivity receives the unparsed JSON under FROM_LINK, not the parsed list.
                intent1.putExtra("FROM_LINK", wordsRaw);
                intent1.putExtra("LINK_WORD", linkWord);
                context.startActivity(intent1);
                break;

            case MOVE_INSTANT:
                Intent intent = new Intent(context, DetailedWordActivity.class);
                Word word = words.get(0);

                // Concatenation turns the numeric entry id into a String extra; token and
                // dictionaries are forwarded unchanged from the constructor.
                intent.putExtra("ENTRY_ID", word.getEntryID() + "");
                intent.putExtra("WORD_TITLE", word.getTitle());
                intent.putExtra("TOKEN", token);
                intent.putExtra("DICTIONARIES", dictionaries);
                context.startActivity(intent);
                break;
        }
    }
}
