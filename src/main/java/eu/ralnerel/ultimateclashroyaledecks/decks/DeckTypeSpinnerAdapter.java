/*
 * Spinner adapter that shows each deck type string in the deck_type_spinner_item layout, both in
 * the closed spinner and in its drop-down list. Each created view keeps a TypeViewHolder in its
 * tag, so a recycled view reuses its label without another lookup.
 */
package eu.ralnerel.ultimateclashroyaledecks.decks;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.ralnerel.ultimateclashroyaledecks.R;

import java.util.List;

public final class DeckTypeSpinnerAdapter extends ArrayAdapter<String> {
    private List<String> items;
    private Context context;

    public DeckTypeSpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        TypeViewHolder holder;

        // Drop-down rows are inflated without a parent and keep the layout's own text colour.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.deck_type_spinner_item, null);
            holder = new TypeViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.tw_type);
            convertView.setTag(holder);
        }else{
            holder = (TypeViewHolder) convertView.getTag();
        }

        String text = items.get(position);
        holder.label.setText(text);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.deck_type_spinner_item, parent, false);
            holder = new TypeViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.tw_type);
            // White text is set only when the view is created; recycled views keep it through the
            // label held in their tag.
            holder.label.setTextColor(Color.parseColor("#ffffff"));
            convertView.setTag(holder);
        } else {
            holder = (TypeViewHolder) convertView.getTag();
        }

        String text = items.get(position);
        holder.label.setText(text);

        return convertView;
    }

    final class TypeViewHolder {
        TextView label;
    }
}
