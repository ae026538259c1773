/*
 * Lists dictionaries as cards, each showing a title beside the same placeholder book image. A tap
 * on a card looks up the dictionary at the holder's current adapter position. It passes that
 * dictionary's id to the OnDictionaryClickListener given through setListener, the same callback
 * type that DetailedWordAdapter uses for its source links.
 */
package norraTro;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import az.altunkitab.zenmetra.R;

import java.util.List;

import model.Dictionary;

import tools.CustomTextView;

public class DictionaryAdapter extends RecyclerView.Adapter<DictionaryAdapter.ViewHolder> {

    /**
     * Kept by reference; the adapter never changes it and reads it on every bind and count.
     */
    private List<Dictionary> mResults;
    private OnDictionaryClickListener listener;

    public void setListener(OnDictionaryClickListener listener) {
        this.listener = listener;
    }

    public DictionaryAdapter(List<Dictionary> results) {
        this.mResults = results;
    }

    @Override
    public DictionaryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contactView = inflater.inflate(R.layout.activity_book_list_item, parent, false);

        DictionaryAdapter.ViewHolder viewHolder = new DictionaryAdapter.ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DictionaryAdapter.ViewHolder viewHolder, int position) {
        Dictionary result = mResults.get(position);

        CustomTextView titleTextView = viewHolder.titleTextView;
        titleTextView.setText(result.getTitle());

        ImageView bookImageView = viewHolder.bookImageView;
        // Every row gets the same drawable; nothing from the Dictionary chooses the picture.
        bookImageView.setImageResource(R.drawable.sample_book);

    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CustomTextView titleTextView;
        public ImageView bookImageView;
        public CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleTextView = (CustomTextView) itemView.findViewById(R.id.book_list_item_title);
            bookImageView = (ImageView) itemView.findViewById(R.id.book_list_item_image);
            cardView = (CardView) itemView.findViewById(R.id.dictionary_item_cardview);
            // The whole card, not only the title, is the tap target.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the holder's position at the moment of the click, so a
            // recycled holder reports the dictionary it currently shows.
            listener.onDictionaryLinkClick(mResults.get(getAdapterPosition()).getId());
        }
    }
}
