package model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the server URLs: a word search by source and page, one entry, one dictionary, or the
 * dictionaries of the user that a token names.
 */
public class Request {
    private static final String SERVER = "http://api.dictionary.example/";
    public static final String LOGIN_URL = SERVER + "login";

    private String word;
    private int sourceID;
    private boolean detailed;
    private int page = 1;
    private String token;
    private int dictionaryID;

    /**
     * A search for word in the source (0 all, -1 the user's own), or with detailed the entry
     * whose id word is.
     */
    public Request(String word, int sourceID, boolean detailed) {
        this.word = word;
        this.sourceID = sourceID;
        this.detailed = detailed;
    }

    public Request(String entryID, String token, boolean detailed, int page, int sourceID) {
        this(entryID, sourceID, detailed);
        this.token = token;
        this.page = page;
    }

    public Request(int dictionaryID) {
        this.dictionaryID = dictionaryID;
    }

    public Request(String token) {
        this.token = token;
    }

    public String getUrl() {
        if (word == null) {
            return token == null ? SERVER + "dictionaries/" + dictionaryID : SERVER + "user/dictionaries?token=" + encode(token);
        }
        String url = SERVER + (detailed ? "entry?id=" : "search?word=") + encode(word) + "&source=" + sourceID + "&page=" + page;
        return token == null ? url : url + "&token=" + encode(token);
    }

    public String getDictionariesURL() {
        return SERVER + "dictionaries";
    }

    /**
     * The value in the UTF-8 form that URLs and posted forms take.
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setSourceID(int sourceID) {
        this.sourceID = sourceID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPage() {
        return page;
    }

    public void nextPage() {
        page++;
    }

    public void previousPage() {
        page--;
    }
}
