/*
 * Shows a mixed list of links in two row layouts. A plain Link appears as a single text card with
 * its linkto value. An AdvancedLink appears as a card with a category and an expression.
 * getItemViewType picks the layout from each element's runtime class, onCreateViewHolder inflates
 * the matching holder, and onBindViewHolder casts back by holder type. Both holders apply
 * MainActivity.custom_font at size 16 and hand the tapped element to the OnLinkClickListener given
 * through setmClickListener.
 */
package norraTro;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import az.altunkitab.zenmetra.R;

import zenmetra.MainActivity;

import java.util.ArrayList;

import model.AdvancedLink;
import model.Link;

import tools.CustomTextView;

public class LinksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Link> links;
    private OnLinkClickListener mClickListener;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; the two values
     * must stay distinct.
     */
    private static final int SIMPLE = 0;
    private static final int ADVANCED = 1;

    public LinksAdapter(ArrayList<Link> links) {
        this.links = links;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder = null;

        // Each layout gets its own holder class, and onBindViewHolder later tells the rows apart
        // by that class.
        if (viewType == SIMPLE) {
            View contactView = inflater.inflate(R.layout.activity_suggestion_item, parent, false);
            viewHolder = new SimpleLinkViewHolder(contactView);
        } else if (viewType == ADVANCED) {
            View contactView = inflater.inflate(R.layout.activity_advanced_link_item, parent, false);
            viewHolder = new AdvancedLinkViewHolder(contactView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Dispatch is on the holder's class. This matches the element because getItemViewType
        // chose the holder from that same element's class.
        if (viewHolder instanceof AdvancedLinkViewHolder) {

            // The cast holds because an AdvancedLinkViewHolder is created only for positions whose
            // element is an AdvancedLink.
            AdvancedLink link = (AdvancedLink) links.get(position);

            AdvancedLinkViewHolder advancedLinkViewHolder = (AdvancedLinkViewHolder) viewHolder;
            advancedLinkViewHolder.categoryTextView.setText(link.getCategory());
            advancedLinkViewHolder.titleTextView.setText(link.getExpression());

        } else if (viewHolder instanceof SimpleLinkViewHolder) {
            ((SimpleLinkViewHolder) viewHolder).linkTextView.setText(links.get(position).getLinkto());
        }
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not an AdvancedLink, a null entry included, falls back to the simple
        // layout.
        if(links.get(position) instanceof AdvancedLink ) {
            return ADVANCED;
        } else {
            return SIMPLE;
        }
    }

    public void setmClickListener(OnLinkClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    public class AdvancedLinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CustomTextView categoryTextView;
        private CardView linkItem;
        private CustomTextView titleTextView;

        public AdvancedLinkViewHolder(View itemView) {
            super(itemView);

            linkItem = (CardView) itemView.findViewById(R.id.link_item_cardview);

            categoryTextView = (CustomTextView) itemView.findViewById(R.id.activity_link_category);
            // Font and size are set once when the holder is built, not on each bind, because they
            // do not depend on the row's data.
            categoryTextView.setTypeface(MainActivity.custom_font);
            categoryTextView.setTextSize(16);

            titleTextView = (CustomTextView) itemView.findViewById(R.id.activity_link_title);
            titleTextView.setTypeface(MainActivity.custom_font);
            titleTextView.setTextSize(16);

            linkItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
                // The element itself is passed, so the listener receives the AdvancedLink instance
                // and can cast it back.
                mClickListener.onLinkClick(links.get(getAdapterPosition()));
        }
    }

    public class SimpleLinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CustomTextView linkTextView;
        private CardView linkItem;

        public SimpleLinkViewHolder(View itemView) {
            super(itemView);

            linkItem = (CardView) itemView.findViewById(R.id.suggestion_item_cardview);

            linkTextView = (CustomTextView) itemView.findViewById(R.id.activity_suggestion_title);
            linkTextView.setTypeface(MainActivity.custom_font);
            linkTextView.setTextSize(16);

            linkItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
             // The element at the holder's current position is reported, whichever Link the
             // recycled card now shows.
             mClickListener.onLinkClick(links.get(getAdapterPosition()));
        }
    }

}
