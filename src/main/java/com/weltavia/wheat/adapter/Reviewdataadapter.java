/*
 * Shows a numbered list of Word entries, padded with blank rows to at least seven, with
 * alternating backgrounds and a delete button on filled rows. The data comes from a constructor or
 * from setdata, and deleteAll empties it; both of these refresh the list. The delete button passes
 * the Word remembered in the row's ViewHolder, together with a ReviewBean carrying the current
 * list, to the ItemDeleteClick set by setdeleteClickListner.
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
import com.weltavia.wheat.model.ReviewBean;
import com.weltavia.wheat.model.Word;

import java.util.ArrayList;
import java.util.List;

public class Reviewdataadapter extends BaseAdapter {
    private int realdatasize;
    private LayoutInflater inflater;
    private List<Word> data;
    private Context context;
    ItemDeleteClick itemdeleteclick;


    public Reviewdataadapter(Context context, List<Word> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;

    }

    /**
     * Starts with an empty list, so seven blank rows show until setdata supplies words.
     */
    public Reviewdataadapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        data = new ArrayList<Word>();

    }

    @Override
    public int getCount() {

        // Example: 0 words gives 7 rows, 9 words gives 9 rows.
        return data.size() >= 7 ? data.size() : 7;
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
        // Both colours are set on every bind, so recycled rows match their new position.
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#e2e5c9"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#ebedd7"));
        }
        if (data != null) {
            // Positions at or beyond data.size() fall to the padding branch.
            if (position < data.size()) {

                viewholder.notebook_delete.setVisibility(View.VISIBLE);
                viewholder.notebook_delete.setText(R.string.comment_item_delete);
                // The click reads holder.word, which is reassigned on each bind. So a recycled row
                // reports the word it currently shows, not the one it was first built for.
                final ViewHolder holder = viewholder;
                viewholder.notebook_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Word> towdata = new ArrayList<Word>();
                        towdata = data;
                        // The bean handed to the listener carries the adapter's current data list
                        // alongside the clicked word.
                        ReviewBean review = new ReviewBean();
                        review.setList(towdata);
                        // Taps are ignored until setdeleteClickListner has supplied a listener.
                        if (itemdeleteclick != null) {
                            itemdeleteclick.clickdelte(holder.word, review);
                        }
                    }
                });
                viewholder.tv_notebook_word.setText(data.get(position).getWord() + "");
                viewholder.tv_number_notebook.setText((position + 1) + "");
                viewholder.word = data.get(position);
            } else {
                // Padding rows hide the button but keep its space, and lose any listener left over
                // from a previous bind.
                viewholder.notebook_delete.setVisibility(View.INVISIBLE);
                viewholder.notebook_delete.setOnClickListener(null);
                viewholder.tv_notebook_word.setText("");
                viewholder.tv_number_notebook.setText("");
            }
        }


        return convertView;
    }

    @Override
    public Object getItem(int position) {

        // Only positions below data.size() have an entry; padding positions must not be passed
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

    class ViewHolder {
        TextView notebook_delete;
        TextView tv_notebook_word;
        TextView tv_number_notebook;
        Word word;
    }

    public interface ItemDeleteClick {
        void clickdelte(Word word, ReviewBean review);
    }


    public void setdata(List<Word> bean) {
        // A null argument is ignored, keeping the current list and skipping the refresh.
        if (bean != null) {
            data = bean;
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the held list in place. That list is the same object given to the constructor or
     * setdata, so the caller's list empties too. The refresh then shows seven blank rows.
     */
    public void deleteAll() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }
}
