/*
 * Shows similar words from a SimilarModel as one run of positions: the important list first, then
 * the others list, capped at totalCount. Each row's String is handed to
 * DictionaryActivity.dealClick together with the TextView. Important entries are bolded, and every
 * row is a single line ellipsized at the end. The two view types keep important and other rows
 * apart when rows are recycled.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.DictionaryActivity;
import com.weltavia.wheat.model.SimilarModel;
import com.weltavia.wheat.view.GridViewForScrollView;

public class DictionarySimilarListAdapter extends BaseAdapter {

    /**
     * 显示条数的限制。
     */
    public static final int LIMIT_COUNT_MAX = 9;
    /**
     * 显示的总条数的限制。
     */
    public static final int TOTAL_COUNT_MAX = Short.MAX_VALUE;

    public static final int TYPE_IMPORTANT = 0;
    public static final int TYPE_OTHERS = 1;
    /**
     * Must match the two distinct values getItemViewType returns, 0 and 1, since list views need
     * each type in the range [0, count).
     */
    public static final int TYPE_COUNT_SUM = 2;

    private Context context;
    private SimilarModel similarList;
    /**
     * Row cap read by getCount. A new value from setTotalCount takes effect the next time the list
     * asks for the count.
     */
    private int totalCount = TOTAL_COUNT_MAX;
    private GridViewForScrollView gv;


    public DictionarySimilarListAdapter(GridViewForScrollView gv, Context context, SimilarModel mSpeech) {
        super();
        this.context = context;
        this.similarList = mSpeech;
        this.gv = gv;
    }

    /**
     * The count sums both lists, skipping null ones, then clamps to totalCount. With 3 important,
     * 10 others and totalCount 9, the list shows 9 rows.
     */
    @Override
    public int getCount() {
        int count = 0;

        if (similarList != null) {
            if (similarList.getImportant() != null) {
                count += similarList.getImportant().size();
            }

            if (similarList.getOthers() != null) {
                count += similarList.getOthers().size();
            }
            if (count > totalCount) {
                count = totalCount;
            }
        }
        return count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Positions below important.size() index the important list. The rest are offset by that size:
     * with 3 important entries, position 5 maps to others.get(2). If important is null, positions
     * index others directly.
     */
    @Override
    public Object getItem(int position) {
        if (similarList != null) {
            int start = 0;
            if (similarList.getImportant() != null) {
                if (position < similarList.getImportant().size()) {
                    return similarList.getImportant().get(position);
                }

                start += similarList.getImportant().size();
            }

            if (similarList.getOthers() != null) {
                return similarList.getOthers().get(position - start);
            }
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT_SUM;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same split as getItem, so a position's type always agrees with the list its
        // item came from.
        if (similarList != null){
            if (similarList.getImportant() != null) {
                if (position < similarList.getImportant().size()) {
                    return TYPE_IMPORTANT;
                }
            }

            return TYPE_OTHERS;
        }
        return TYPE_OTHERS;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_dictionary_text, null);
            holder = new ViewHolder();
            holder.translate = (TextView) convertView.findViewById(R.id.show_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast assumes both lists hold Strings.
        final String translate = (String) getItem(position);
        if (context instanceof DictionaryActivity) {
            ((DictionaryActivity) context).dealClick(holder.translate, translate);
        }
        // Bold is set only here, but AbsListView recycles rows only within the same view type, so
        // a bold row is never reused for an "others" position.
        if (getItemViewType(position) == TYPE_IMPORTANT) {
            holder.translate.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Long entries stay on one line and are cut with an ellipsis at the end.
        holder.translate.setSingleLine();
        holder.translate.setEllipsize(TextUtils.TruncateAt.END);
        return convertView;
    }

    class ViewHolder {
        TextView translate;
    }

}
