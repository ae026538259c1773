package model;

import org.json.JSONObject;

/**
 * A related word shown with its category (e.g. a synonym) and the expression it stands in.
 */
public class AdvancedLink extends Link {
    private String category;
    private String expression;

    public AdvancedLink(JSONObject json) {
        super(json);
        category = json.optString("Category");
        expression = json.optString("Expression");
    }

    public String getCategory() {
        return category;
    }

    public String getExpression() {
        return expression;
    }
}
