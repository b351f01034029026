package com.weltavia.wheat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.weltavia.wheat.R;

import java.util.List;

/**
 * 等级选择列表: one row per level ("1" to "100"). Levels inside [lowest, highest], the range the
 * server allows, show in the normal colour; the rest are greyed out. The click handler in
 * AnswerFragment makes the same check and only toasts for a grey level.
 */
public class LevelListAdapter extends SimpleBaseAdapter<String> {

    private static final int COLOR_VALID = Color.parseColor("#5d740d");
    private static final int COLOR_INVALID = Color.parseColor("#bbbbbb");

    int lowestLevel;
    int highestLevel;

    public LevelListAdapter(Context context, List<String> list, int lowestLevel, int highestLevel) {
        super(context, list);
        this.lowestLevel = lowestLevel;
        this.highestLevel = highestLevel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView levelTv;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_level_list, null);
            levelTv = (TextView) convertView.findViewById(R.id.tv_level);
            convertView.setTag(levelTv);
        } else {
            levelTv = (TextView) convertView.getTag();
        }
        String level = list.get(position);
        levelTv.setText(level);
        levelTv.setTextColor(isValid(level) ? COLOR_VALID : COLOR_INVALID);
        return convertView;
    }

    private boolean isValid(String level) {
        try {
            int value = Integer.parseInt(level);
            return value >= lowestLevel && value <= highestLevel;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
