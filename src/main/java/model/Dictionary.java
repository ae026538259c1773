package model;

import connectivity.KEYS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dictionary of the server. The list answers hold id and title; a dictionary's own page holds
 * the rest.
 */
public class Dictionary {
    private int id;
    private String title;
    private String bibliography;
    private String description;
    private String tagline;
    private String price;
    private String imageURL;

    public Dictionary(JSONObject json) {
        id = json.optInt("ID");
        title = json.optString("Title");
        bibliography = json.optString("Bibliography");
        description = json.optString("Description");
        tagline = json.optString("Tagline");
        price = json.optString("Price");
        imageURL = json.optString("Image");
    }

    /**
     * Reads a JSON array of dictionaries; no or unreadable input gives an empty list.
     */
    public static ArrayList<Dictionary> getDictionariesFromJSON(String json) {
        ArrayList<Dictionary> dictionaries = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                dictionaries.add(new Dictionary(array.getJSONObject(i)));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return dictionaries;
    }

    /**
     * Reads the server's answer for one dictionary; null when it holds none.
     */
    public static Dictionary getFullDictionary(String json) {
        try {
            return new Dictionary(new JSONObject(json).getJSONObject("Dictionary"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds each dictionary of the server's list answer to the options and maps its title to its id.
     */
    public static boolean addSearchOptions(List<String> options, Map<String, Integer> ids, String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (!object.getBoolean(KEYS.RESULT)) {
                return false;
            }
            for (Dictionary dictionary : getDictionariesFromJSON(object.getJSONArray("Dictionaries").toString())) {
                options.add(dictionary.getTitle());
                ids.put(dictionary.getTitle(), dictionary.getId());
            }
            return true;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBibliography() {
        return bibliography;
    }

    public String getDescription() {
        return description;
    }

    public String getTagline() {
        return tagline;
    }

    public String getPrice() {
        return price;
    }

    public boolean hasImage() {
        return !imageURL.isEmpty();
    }

    public String getImageURL() {
        return imageURL;
    }
}
