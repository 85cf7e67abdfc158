/*
 * Feeds an array of SpinnerItem to a spinner. ArrayAdapter inflates or recycles each row, and then
 * the row's text is overwritten with the item's title, both in the closed spinner and in its
 * drop-down list.
 */
package air.ru.sportbox.sportboxmobile.ui.adapters;

import air.ru.sportbox.sportboxmobile.dao.SpinnerItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The tournament spinner's adapter: each row (the given layout, a TextView) shows the item's
 * title; getItem returns the SpinnerItem.
 */
public class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {

    public SpinnerAdapter(Context context, int resource, SpinnerItem[] items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setTitle(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setTitle(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Casts the row to TextView, so the resource given to the constructor must have a TextView as
     * its root; the title set here replaces the text ArrayAdapter put there.
     */
    private View setTitle(View view, int position) {
        ((TextView) view).setText(getItem(position).getTitle());
        return view;
    }
}
