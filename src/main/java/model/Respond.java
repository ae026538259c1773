package model;

import connectivity.KEYS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a search or entry answer of the server. No or unreadable input reads as an answer that
 * holds nothing.
 */
public class Respond {
    private JSONObject json;

    public Respond(String json) {
        try {
            this.json = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            this.json = new JSONObject();
        }
    }

    private boolean isSuccessful() {
        return json.optBoolean(KEYS.RESULT);
    }

    /**
     * The result words; an empty list, never null.
     */
    public ArrayList<Word> handleSimple() {
        ArrayList<Word> words = new ArrayList<>();
        JSONArray array = json.optJSONArray("Words");
        for (int i = 0; isSuccessful() && array != null && i < array.length(); i++) {
            words.add(new Word(array.optJSONObject(i)));
        }
        return words;
    }

    public int getTotalPagesAmount() {
        return json.optInt("TotalPages");
    }

    public ArrayList<String> handleSuggestions() {
        ArrayList<String> suggestions = new ArrayList<>();
        JSONArray array = json.optJSONArray("Suggestions");
        for (int i = 0; isSuccessful() && array != null && i < array.length(); i++) {
            suggestions.add(array.optString(i));
        }
        return suggestions;
    }

    /**
     * The entry, or null when the answer holds none.
     */
    public Word handleDetailed() {
        JSONObject word = json.optJSONObject("Word");
        return isSuccessful() && word != null ? new Word(word) : null;
    }
}
