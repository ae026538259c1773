package model;

import org.json.JSONObject;

/**
 * A related word of an entry; tapping it searches linkto.
 */
public class Link {
    private String linkto;

    public Link(JSONObject json) {
        linkto = json.optString("Linkto");
    }

    public String getLinkto() {
        return linkto;
    }
}
