/*
 * Subclasses ArrayAdapter so that the closed spinner view and each drop-down row get
 * MainActivity.custom_font, read at each call, as their typeface.
 */
package tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import zenmetra.MainActivity;

import java.util.List;

/**
 * Spinner adapter that shows its options, and their drop-down rows, in the app's font.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Context context, int resource, List<String> options) {
        super(context, resource, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs a row layout resource whose root is a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(MainActivity.custom_font);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(MainActivity.custom_font);
        return view;
    }
}
