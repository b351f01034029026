/*
 * Binds a list of MusicListItemModel entries to ListView rows, one row per entry, and reuses
 * inflated rows through a ViewHolder stored in each row's tag. getView fills the icon, name, song
 * count and artist from the entry at the given position. It also wires the row's start button to
 * an optional ItemStartClick callback, which the owner sets through setItemStartClick. The
 * constructor's list is held by reference, and getCount reads its current size on every call.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.model.MusicListItemModel;
import com.weltavia.wheat.utils.ImageLoaderUtils;

import java.util.List;

public class MusicListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MusicListItemModel> data;
    private Context context;
    /**
     * Callback for the start button. It stays null until setItemStartClick is called, and while it
     * is null, taps on the button do nothing.
     */
    ItemStartClick mItemStartClick;

    public MusicListAdapter(Context context, List<MusicListItemModel> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. The holder saved with
            // setTag lets later binds skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.listview_item_music_list, null);
            viewholder = new ViewHolder();
            viewholder.iv_music_icon = (ImageView) convertView.findViewById(R.id.iv_music_icon);
            viewholder.tv_music_name = (TextView) convertView.findViewById(R.id.tv_music_name);
            viewholder.tv_make_score = (TextView) convertView.findViewById(R.id.tv_make_score);
            viewholder.tv_music_author = (TextView) convertView.findViewById(R.id.tv_music_author);
            viewholder.tv_song_num = (TextView) convertView.findViewById(R.id.tv_song_num);
            viewholder.tv_start_song = (TextView) convertView.findViewById(R.id.tv_start_song);

            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        final MusicListItemModel listItemModel = (MusicListItemModel) getItem(position);
        // The icon is requested through the image loader, which is obtained with the application
        // context rather than the caller's context.
        ImageLoaderUtils.getinstance(context.getApplicationContext()).getImage(viewholder.iv_music_icon, listItemModel.getThumb(), null, 1);
        viewholder.tv_music_name.setText(listItemModel.getName());
        // The song count is inserted into the format string resource, so the wording around the
        // number comes from resources.
        viewholder.tv_song_num.setText(String.format(context.getString(R.string.music_song_num_format), listItemModel.getSing_num()));
        viewholder.tv_music_author.setText(listItemModel.getArtist());

        // A new listener is set on every bind. Because it captures this bind's entry, a recycled
        // row reports the entry it shows now, not the one it was first built for.
        viewholder.tv_start_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemStartClick != null) {
                    mItemStartClick.click(listItemModel);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_music_icon;
        TextView tv_music_name, tv_make_score;
        TextView tv_music_author, tv_song_num, tv_start_song;

    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    public void setItemStartClick(ItemStartClick itemStartClick) {
        this.mItemStartClick = itemStartClick;
    }

    public interface ItemStartClick {
        void click(MusicListItemModel info);
    }

}
