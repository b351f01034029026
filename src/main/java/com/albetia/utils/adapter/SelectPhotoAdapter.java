/*
 * Lays out each photo in code as a square frame holding a center-cropped ImageView and a 24 dp
 * round badge in the top-right corner. The thumbnail is loaded through the shared HHImageUtils
 * instance that has no cache directory, at thumbSize in both dimensions and with memory caching
 * on. A mode of 0 hides the badge. In every other mode a selected photo gets a green badge with a
 * check mark and a dark overlay, and an unselected one gets an empty translucent badge.
 */
package com.albetia.utils.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetia.hhbaseutils.HHImageUtils;
import com.albetia.utils.model.SystemPhotoModel;
import com.albetia.utils.tools.DensityUtils;
import com.albetia.utils.tools.ScreenUtils;

import java.util.List;

/**
 * 功能描述：选择系统图片的适配器<br/>
 * 每个条目是一张正方形的缩略图；多选模式下右上角显示选中标记，选中的图片变暗
 */
public class SelectPhotoAdapter extends SimpleBaseAdapter<SystemPhotoModel> {
    /**
     * 单选模式（与 BaseSelectPhotoActivity.SELECT_MODE_SINGLE 相同）
     */
    private static final int SELECT_MODE_SINGLE = 0;
    /**
     * Only compared with 0, so any other value behaves as multi-select.
     */
    private final int selectMode;
    private final int thumbSize;

    /**
     * @param context    上下文
     * @param list       图片列表
     * @param selectMode 选择模式：0单选，1多选
     */
    public SelectPhotoAdapter(Context context, List<SystemPhotoModel> list, int selectMode) {
        super(context, list);
        this.selectMode = selectMode;
        // 一行三张，缩略图按屏幕宽度的三分之一解码
        this.thumbSize = Math.max(1, ScreenUtils.getScreenWidth(context) / 3);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A convertView without a ViewHolder tag is not one built here, so it is rebuilt.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            SquareFrameLayout layout = new SquareFrameLayout(context);
            holder.photoImageView = new ImageView(context);
            holder.photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.photoImageView.setBackgroundColor(Color.LTGRAY);
            layout.addView(holder.photoImageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.selectTextView = new TextView(context);
            holder.selectTextView.setGravity(Gravity.CENTER);
            holder.selectTextView.setTextColor(Color.WHITE);
            holder.selectTextView.setTextSize(14);
            int size = DensityUtils.dip2px(context, 24);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
            params.topMargin = params.rightMargin = DensityUtils.dip2px(context, 4);
            layout.addView(holder.selectTextView, params);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SystemPhotoModel model = list.get(position);
        // getFilePath is a local path, so loadImage decodes the file directly and tags the
        // ImageView with the request key.
        HHImageUtils.getInstance(null).loadImage(0, model.getFilePath(), null, holder.photoImageView,
                thumbSize, thumbSize, false, false, 0, 0, null, true);
        if (selectMode == SELECT_MODE_SINGLE) {
            holder.selectTextView.setVisibility(View.GONE);
            // The filter is cleared explicitly because the holder may come from a recycled view
            // that showed a selected photo.
            holder.photoImageView.clearColorFilter();
        } else {
            holder.selectTextView.setVisibility(View.VISIBLE);
            // A new drawable is made on each bind, since its color depends on the model's
            // selection state.
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setStroke(DensityUtils.dip2px(context, 1), Color.WHITE);
            if (model.isSelect()) {
                background.setColor(Color.parseColor("#FF4CAF50"));
                holder.selectTextView.setText("\u2713");
                holder.photoImageView.setColorFilter(Color.parseColor("#66000000"));
            } else {
                background.setColor(Color.parseColor("#66000000"));
                holder.selectTextView.setText("");
                holder.photoImageView.clearColorFilter();
            }
            holder.selectTextView.setBackgroundDrawable(background);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView photoImageView;
        TextView selectTextView;
    }

    /**
     * 高度等于宽度的布局
     */
    private static class SquareFrameLayout extends FrameLayout {

        public SquareFrameLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec makes the measured height equal the width,
            // so each cell is square.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
