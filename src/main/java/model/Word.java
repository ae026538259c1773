package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A search result, or a whole entry with its explanations, links and sound.
 */
public class Word {
    private int entryID;
    private String title;
    private int accent;
    private Dictionary source;
    private ArrayList<String> simpleExplanations = new ArrayList<>();
    private String fullHTMLExplanation;
    private ArrayList<Link> links = new ArrayList<>();
    private ArrayList<AdvancedLink> advancedLinks = new ArrayList<>();
    private String soundURL;

    public Word(JSONObject json) {
        entryID = json.optInt("EntryID");
        title = json.optString("Title");
        accent = json.optInt("Accent");
        source = new Dictionary(json.optJSONObject("Source"));
        fullHTMLExplanation = json.optString("FullHTML");
        soundURL = json.optString("Sound");

        JSONArray array = json.optJSONArray("SimpleExplanations");
        for (int i = 0; array != null && i < array.length(); i++) {
            simpleExplanations.add(array.optString(i));
        }
        array = json.optJSONArray("Links");
        for (int i = 0; array != null && i < array.length(); i++) {
            links.add(new Link(array.optJSONObject(i)));
        }
        array = json.optJSONArray("AdvancedLinks");
        for (int i = 0; array != null && i < array.length(); i++) {
            advancedLinks.add(new AdvancedLink(array.optJSONObject(i)));
        }
    }

    public int getEntryID() {
        return entryID;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The 1-based index of the stressed letter, 0 for none.
     */
    public int getAccent() {
        return accent;
    }

    public Dictionary getSource() {
        return source;
    }

    public ArrayList<String> getSimpleExplanations() {
        return simpleExplanations;
    }

    public boolean hasFullHTML() {
        return !fullHTMLExplanation.isEmpty();
    }

    public String getFullHTMLExplanation() {
        return fullHTMLExplanation;
    }

    public boolean hasLinks() {
        return !links.isEmpty();
    }

    /**
     * A new list each call, so that a caller may add to it.
     */
    public ArrayList<Link> getLinks() {
        return new ArrayList<>(links);
    }

    public boolean hasAdvancedLinks() {
        return !advancedLinks.isEmpty();
    }

    /**
     * A new list each call: DetailedWordActivity appends the simple links to it on every page load.
     */
    public ArrayList<AdvancedLink> getAdvancedLinks() {
        return new ArrayList<>(advancedLinks);
    }

    public boolean hasSound() {
        return !soundURL.isEmpty();
    }

    public String getSoundURL() {
        return soundURL;
    }
}
