/*
 * Backs a search list in one of two modes, chosen by the constructor: suggestion strings, or Word
 * results with endless scrolling. In word mode, a scroll listener on the given RecyclerView calls
 * the OnLoadMoreListener once when the user scrolls down to within 10 items of the end. After that
 * it stays quiet until resetLoading is called. A null entry in the word list is shown as a
 * progress row. Tapping a word or a suggestion reports it to the OnSearchResultClickListener.
 */
package norraTro;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import az.altunkitab.zenmetra.R;

import zenmetra.MainActivity;

import java.util.ArrayList;

import model.Word;

import tools.CustomTextView;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    private static final int VIEW_TYPE_SUGGESTION = 2;
    private ArrayList<Word> words;
    private ArrayList<String> suggestions;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnSearchResultClickListener mClickListener;
    /**
     * Gate for load-more requests. While true, one request may fire; it is then cleared, and only
     * resetLoading sets it back, so the caller calls that once the new results have been handled.
     */
    private boolean isNotLoading = true;
    /**
     * Read only in the SuggestionsViewHolder constructor, so it affects rows created after
     * setSmall.
     */
    private boolean isSmall = false;
    /**
     * Scroll snapshot values, written and read only inside onScrolled.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    private RecyclerView recyclerView;

    /**
     * Suggestion mode: words stays null, so every position is a suggestion row and no scroll
     * listener is attached.
     */
    public SearchResultAdapter(ArrayList<String> suggestions) {
        this.suggestions = suggestions;
    }

    public SearchResultAdapter(ArrayList<Word> results, RecyclerView recyclerView) {
        this.words = results;
        this.recyclerView = recyclerView;

        // The cast needs a LinearLayoutManager, or a subclass of it, to be set on the RecyclerView
        // before this constructor runs.
        final LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls are checked, so scrolling back up never requests more.
                if (dy > 0) {

                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    // Example: with 8 children on screen, the first visible at position 32 and 50
                    // items in total, 8 + 32 + 10 = 50 ≥ 50, so a request fires. With the first
                    // visible at 31, the sum is 49 and nothing happens.
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Request more results when within 10 items of the end
                    if (isNotLoading && (visibleItemCount + pastVisiblesItems + 10) >= totalItemCount) {

                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }

                        // Cleared even when no listener is set, so no further request fires until
                        // resetLoading is called.
                        isNotLoading = false;
                    }

                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    public void setOnSearchResultClickListener(OnSearchResultClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public void setSmall() {
        isSmall = true;
    }

    public void resetLoading() {
        this.isNotLoading = true;
    }

    @Override
    public int getItemViewType(int position) {

        if (this.words != null) {
            // A null entry stands for the loading row, and any other entry is a word row.
            return this.words.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        } else {
            // Suggestion mode is chosen only when words is null; otherwise word mode takes
            // precedence.
            return VIEW_TYPE_SUGGESTION;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // With the constructors shown, at most one of suggestions and words is set, so checking
        // suggestions first picks the same mode as getItemViewType.
        if (this.suggestions != null) {
            View contactView = inflater.inflate(R.layout.activity_suggestion_item, parent, false);
            viewHolder = new SearchResultAdapter.SuggestionsViewHolder(contactView);
        } else if (this.words != null) {
            if (viewType == VIEW_TYPE_ITEM) {
                View contactView = inflater.inflate(R.layout.activity_main_search_result_item, parent, false);
                viewHolder = new SearchResultAdapter.WordViewHolder(contactView);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View contactView = inflater.inflate(R.layout.activity_main_search_result_loading, parent, false);
                viewHolder = new SearchResultAdapter.LoadingViewHolder(contactView);
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        // word stays null in suggestion mode and for the loading row; it is dereferenced only in
        // the WordViewHolder branch.
        Word word = null;
        if (this.words != null) {
            word = this.words.get(position);
        }

        if (viewHolder instanceof SearchResultAdapter.LoadingViewHolder) {
            SearchResultAdapter.LoadingViewHolder loadingViewHolder = (SearchResultAdapter.LoadingViewHolder) viewHolder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        } else if (viewHolder instanceof SearchResultAdapter.WordViewHolder) {

            SearchResultAdapter.WordViewHolder wordViewHolder = (SearchResultAdapter.WordViewHolder) viewHolder;
            // accent is a 1-based character index into the title, and 0 means none. For example,
            // accent 3 on "sample" sets the span from 2 to 3 and colours "m" red.
            int accent = word.getAccent();

            if (accent != 0) {
                Spannable spannable = new SpannableString(word.getTitle());
                spannable.setSpan(new ForegroundColorSpan(Color.RED), accent - 1,
                        accent, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordViewHolder.wordTextView.setText(spannable);
            } else {
                wordViewHolder.wordTextView.setText(word.getTitle());
            }

            wordViewHolder.sourceTextView.setText(word.getSource().getTitle());

            // The anonymous listener captures the Word bound now. It is replaced on every bind, so
            // a recycled card always reports the word it currently shows.
            final Word click = word;
            wordViewHolder.searchResultItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onSearchResultClick(click);
                }
            });

        } else if (viewHolder instanceof SearchResultAdapter.SuggestionsViewHolder) {
            SearchResultAdapter.SuggestionsViewHolder suggestionsViewHolder = (SearchResultAdapter.SuggestionsViewHolder) viewHolder;
            suggestionsViewHolder.wordTextView.setText(suggestions.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Words take precedence over suggestions, and with neither list set the list is empty.
        return words == null ? suggestions == null ? 0 : suggestions.size() : words.size();
    }

    public class WordViewHolder extends RecyclerView.ViewHolder {
        private CustomTextView sourceTextView;
        private CardView searchResultItem;
        private CustomTextView wordTextView;

        public WordViewHolder(View itemView) {
            super(itemView);

            searchResultItem = (CardView) itemView.findViewById(R.id.search_result_item_cardview);
            wordTextView = (CustomTextView) itemView.findViewById(R.id.search_result_item_body);
            sourceTextView = (CustomTextView) itemView.findViewById(R.id.search_result_source);
        }

    }

    /**
     * Static because it uses no adapter state, unlike the other holders.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.search_item_progressbar);
        }
    }

    public class SuggestionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CustomTextView wordTextView;
        private CardView suggestionItem;

        public SuggestionsViewHolder(View itemView) {
            super(itemView);

            suggestionItem = (CardView) itemView.findViewById(R.id.suggestion_item_cardview);

            wordTextView = (CustomTextView) itemView.findViewById(R.id.activity_suggestion_title);
            wordTextView.setTypeface(MainActivity.custom_font);
            // isSmall is read when the holder is built, so setSmall must be called before the list
            // creates its rows.
            if (isSmall) {
                wordTextView.setTextSize(16);
            }

            suggestionItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition picks the suggestion this recycled holder currently shows.
            mClickListener.onSuggestionClick(suggestions.get(getAdapterPosition()));
        }
    }

}
