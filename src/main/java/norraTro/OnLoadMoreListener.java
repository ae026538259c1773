/*
 * Callback that SearchResultAdapter fires when a downward scroll nears the end.
 */
package norraTro;

public interface OnLoadMoreListener {
    void onLoadMore();
}
