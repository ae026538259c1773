/*
 * Callback for taps on SearchResultAdapter word results or suggestion strings.
 */
package norraTro;

import model.Word;

public interface OnSearchResultClickListener {
    void onSearchResultClick(Word word);
    void onSuggestionClick(String suggestion);
}
