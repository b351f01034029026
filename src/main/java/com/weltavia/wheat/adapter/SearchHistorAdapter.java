package com.weltavia.wheat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.weltavia.wheat.R;

import java.util.List;

/**
 * 搜索历史下拉列表: each row shows a past search and a delete button. Tapping the text reports
 * textClick(position); the delete button removes the entry from the shared list, refreshes and
 * then reports delete(), so the owner can close the popup once the list is empty.
 */
public class SearchHistorAdapter extends SimpleBaseAdapter<String> {

    /**
     * Set by the owner of the popup after construction.
     */
    public DeleteListener listener;

    public interface DeleteListener {
        void delete();

        void textClick(int position);
    }

    public SearchHistorAdapter(List<String> list, Context context) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_search_history, null);
            holder = new ViewHolder();
            holder.textTv = (TextView) convertView.findViewById(R.id.tv_history_text);
            holder.deleteView = convertView.findViewById(R.id.iv_history_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textTv.setText(list.get(position));
        holder.textTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.textClick(position);
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row may be stale if the list changed since it was bound.
                if (position < list.size()) {
                    list.remove(position);
                }
                notifyDataSetChanged();
                if (listener != null) {
                    listener.delete();
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView textTv;
        View deleteView;
    }
}
