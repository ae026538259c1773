/*
 * Shows each plain explanation of one word as its own row, with the word's title, the explanation
 * text and a link naming the word's source. The explanations are taken from the word once, in the
 * constructor. A tap on the source link passes the source's id to the listener given through
 * setDictionaryClickListener, so that listener has to be set before any link is tapped.
 */
package norraTro;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import az.altunkitab.zenmetra.R;

import java.util.ArrayList;

import model.Word;

import tools.CustomTextView;

public class DetailedWordAdapter extends RecyclerView.Adapter<DetailedWordAdapter.ViewHolder> {

    private Word detailedWord;
    private ArrayList<String> simpleExplanations;
    private OnDictionaryClickListener listener;
    /**
     * Explanation count captured at construction; it is used only to decide whether titles get
     * numbered.
     */
    private int size;

    public DetailedWordAdapter(Word detailedWord) {
        this.detailedWord = detailedWord;
        simpleExplanations = detailedWord.getSimpleExplanations();
        size = this.simpleExplanations.size();
    }

    @Override
    public DetailedWordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contactView = inflater.inflate(R.layout.activity_detailed_word_list_item, parent, false);

        DetailedWordAdapter.ViewHolder viewHolder = new DetailedWordAdapter.ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DetailedWordAdapter.ViewHolder viewHolder, final int position) {
        String body = this.simpleExplanations.get(position);
        String title = this.detailedWord.getTitle();
        // With two or more explanations, each title gets a superscript index counted from 1. For
        // example, three explanations give title¹, title², title³, while a single explanation
        // keeps the bare title.
        if (size > 1) {
            title += "<sup><small>" + (position + 1) + "</small></sup>";
        }
        // Html.fromHtml turns the sup and small tags into styled text, so the word's title itself
        // is also read as HTML.
        viewHolder.title.setText(Html.fromHtml(title));
        viewHolder.body.setText(body);
        viewHolder.link.setText(this.detailedWord.getSource().getTitle());
    }

    @Override
    public int getItemCount() {
        return simpleExplanations.size();
    }

    public void setDictionaryClickListener(OnDictionaryClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CustomTextView title;
        public CustomTextView body;
        public CustomTextView link;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (CustomTextView) itemView.findViewById(R.id.activity_detailed_word_list_title);
            body = (CustomTextView) itemView.findViewById(R.id.activity_detailed_word_list_body);
            link = (CustomTextView) itemView.findViewById(R.id.activity_detailed_word_list_link);
            link.setOnClickListener(this);

        }



        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_detailed_word_list_link:
                    // The row position plays no part here: every row links to the same source, the
                    // one belonging to the single word.
                    listener.onDictionaryLinkClick(detailedWord.getSource().getId());
                    break;
            }
        }
    }
}
