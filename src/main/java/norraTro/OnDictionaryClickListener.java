/*
 * Callback taking a dictionary id, fired by DetailedWordAdapter and DictionaryAdapter.
 */
package norraTro;

public interface OnDictionaryClickListener {
    void onDictionaryLinkClick(int id);
}
