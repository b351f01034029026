package com.weltavia.wheat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.weltavia.wheat.R;
import com.weltavia.wheat.model.TipsInfo;
import com.weltavia.wheat.model.TipsModel;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.TipsImageUtils;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.util.List;

/**
 * 小贴士列表: one row per tip title, with the cached tips' right-hand icon. A "[:speaker:]"
 * marker in a title is drawn as the cached speaker icon. Tapping a row (handled by
 * TipsActivity) opens the tip's url.
 */
public class TipsAdapter extends SimpleBaseAdapter<TipsInfo> {

    private static final String SPEAKER_MARK = "[:speaker:]";

    String rightIconUrl;
    String speakerIconUrl;

    public TipsAdapter(Context context, List<TipsInfo> list) {
        super(context, list);
        // The icons come with the same cached tips answer as the list.
        TipsModel tipsModel = UserInfoUtils.getCacheTipsInfo(context);
        if (tipsModel != null) {
            rightIconUrl = tipsModel.getRight_icon();
            speakerIconUrl = tipsModel.getSpeaker_icon();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_tips_list, null);
            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.tv_tips_title);
            holder.rightIv = (ImageView) convertView.findViewById(R.id.iv_tips_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TipsInfo info = list.get(position);
        String title = info.getTitle() == null ? "" : info.getTitle();
        if (title.contains(SPEAKER_MARK) && !TextUtils.isEmpty(speakerIconUrl)) {
            // The icon is sized to the text height.
            holder.titleTv.setText(TipsImageUtils.loadingImageWithTipsInUIThread(title, speakerIconUrl,
                    holder.titleTv.getTextSize()));
        } else {
            holder.titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(rightIconUrl)) {
            holder.rightIv.setVisibility(View.VISIBLE);
            ImageLoaderUtils.getinstance(context).getImage(holder.rightIv, rightIconUrl, null, 0);
        } else {
            holder.rightIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView titleTv;
        ImageView rightIv;
    }
}
