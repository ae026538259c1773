package connectivity;

import android.os.AsyncTask;

import java.util.ArrayList;

import model.Request;
import model.Respond;
import model.Word;

import norraTro.SearchResultAdapter;

/**
 * Appends the next page of search results to the adapter's list. A null entry in the list marks
 * the loading row.
 */
public class LoadMoreTask extends AsyncTask<Void, Void, Void> {
    Request request;
    Connection connection;
    Respond respond;
    SearchResultAdapter adapter;

    ArrayList<Word> words;
    int index = 0;

    public LoadMoreTask(Request request, ArrayList<Word> words, SearchResultAdapter adapter) {
        this.request = request;
        this.words = words;
        this.adapter = adapter;

        connection = new Connection(request.getUrl());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Requires a non-empty list. A null placeholder is added only if one is not already last.
        // Otherwise index stays 0 and no removal happens later.
        if (words.get(words.size()-1) != null) {
            words.add(null);
            index = words.size()-1;
            adapter.notifyItemInserted(index);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A page that fails leaves respond null.
        if (connection.connectForJSON()) {
            String result = connection.getStringFromServer();
            respond = new Respond(result);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        connection.disconnect();

        adapter.resetLoading();
        // Removes the placeholder before the new words are appended, so the list holds at most one
        // null.
        if (index != 0 && words.get(index) == null) {
            words.remove(index);
            adapter.notifyItemRemoved(index);
        }
        if (respond == null) {
            // The page was not had, so the next scroll asks for it again.
            request.previousPage();
            return;
        }
        int start = words.size();
        ArrayList<Word> page = respond.handleSimple();
        words.addAll(page);
        // Announces the rows of this page where they were appended; the last page may be shorter.
        adapter.notifyItemRangeInserted(start, page.size());
    }
}
