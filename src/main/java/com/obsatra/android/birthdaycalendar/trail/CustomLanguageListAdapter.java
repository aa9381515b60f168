/*
 * Lists languages by native name and narrows them as the user types. The constructor copies the
 * given list twice: originalList is the fixed source every search scans, filteredList is what the
 * adapter shows. The filter builds a new match list in performFiltering, and publishResults swaps
 * it into filteredList and calls notifyDataSetChanged, so the shown rows change only when results
 * are published.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomLanguageListAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<LanguageObj> originalList;
    private List<LanguageObj> filteredList;
    private LayoutInflater inflater;

    public CustomLanguageListAdapter(Context context, List<LanguageObj> list) {
        this.context = context;
        // Both lists are copies, so later changes to the caller's list are not seen here.
        this.originalList = new ArrayList<>(list);
        this.filteredList = new ArrayList<>(list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps a row's views in the row's tag so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        TextView title;
        ImageView icon;
        TextView description;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // Inflated with no parent, so layout parameters from the XML root are not applied.
            convertView = inflater.inflate(R.layout.lang_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LanguageObj item = filteredList.get(position);
        viewHolder.title.setText(item.nativeName);
        // Only the native name is shown; the description view is hidden on every row.
        viewHolder.description.setVisibility(View.GONE);
        convertView.setPadding(24, 24, 24, 24);

        // Stripes follow the position in the filtered list, so they stay alternating after a
        // search.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.list_selector_even);
        } else {
            convertView.setBackgroundResource(R.drawable.list_selector_odd);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<LanguageObj> filtered = new ArrayList<>();

            // A null or empty query restores the full list.
            if (charSequence == null || charSequence.length() == 0) {
                filtered.addAll(originalList);
            } else {
                // The query and every field go through the same normalize, so matching ignores
                // case and accents.
                String query = normalize(charSequence.toString());

                for (LanguageObj obj : originalList) {
                    // A language matches when its name, native name or code contains the query
                    // anywhere.
                    if (normalize(obj.name).contains(query) ||
                            normalize(obj.nativeName).contains(query) ||
                            normalize(obj.code).contains(query)) {
                        filtered.add(obj);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filtered;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            filteredList.clear();
            filteredList.addAll((List<LanguageObj>) results.values);
            notifyDataSetChanged();
        }
    };

    private String normalize(String input) {
        // NFD splits an accented letter into its base letter and a combining mark; the marks are
        // removed and the rest is lower-cased with the root locale, so "Français" becomes
        // "francais" and the query "FRAN" finds it.
        return Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.ROOT);
    }
}
