/*
 * Shows a numbered list of Word entries, padded with blank rows so that at least seven rows
 * appear. getView alternates two background colours by position. Rows inside the data get the
 * word, a one-based number and a visible delete button, which hands that Word to the
 * ItemDeleteClick set through setdeleteClickListner. Padding rows get empty text, a hidden button
 * and no click listener.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.model.Word;

import java.util.List;

public class NoteBookAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Word> data;
    private Context context;
    ItemDeleteClick itemdeleteclick;
    private int realdatasize;

    public NoteBookAdapter(Context context, List<Word> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // always show at least 7 rows
        int count = 7;
        // Example: with 3 words the count stays 7, realdatasize becomes 3, and positions 3 to 6
        // are padding. With 10 words the count is 10.
        if (data.size() < 7) {
            realdatasize = data.size();
        } else {
            count = data.size();
        }
        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_notebook, null);
            viewholder = new ViewHolder();
            viewholder.notebook_delete = (TextView) convertView.findViewById(R.id.notebook_delete);
            viewholder.tv_notebook_word = (TextView) convertView.findViewById(R.id.tv_notebook_word);
            viewholder.tv_number_notebook = (TextView) convertView.findViewById(R.id.tv_number_notebook);

            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Both colours are set on every bind, so a recycled row never keeps the colour from its
        // previous position.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#e2e5c9"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#ebedd7"));
        }

        // Positions at or beyond data.size() are padding rows.
        if (position < data.size()) {
            viewholder.notebook_delete.setVisibility(View.VISIBLE);
            viewholder.notebook_delete.setText(R.string.comment_item_delete);

            viewholder.notebook_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener looks up data with the position captured at bind time, when it
                    // is clicked.
                    itemdeleteclick.clickdelte(data.get(position));
                }
            });
            viewholder.tv_notebook_word.setText(data.get(position).getWord() + "");
            viewholder.tv_number_notebook.setText((position + 1) + "");
        } else {
            // INVISIBLE keeps the button's space, so padding rows keep the same layout as filled
            // rows.
            viewholder.notebook_delete.setVisibility(View.INVISIBLE);
            // The listener is removed so that a recycled row that once held a word cannot fire a
            // delete from a padding position.
            viewholder.notebook_delete.setOnClickListener(null);
            viewholder.tv_notebook_word.setText("");
            viewholder.tv_number_notebook.setText("");
        }

        return convertView;
    }

    class ViewHolder {
        TextView notebook_delete;
        TextView tv_notebook_word;
        TextView tv_number_notebook;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below data.size() have an entry, so padding positions must not be passed
        // here.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setdeleteClickListner(ItemDeleteClick itemdeleteclick) {
        this.itemdeleteclick = itemdeleteclick;
    }

    public interface ItemDeleteClick {
        void clickdelte(Word pack);
    }

}
