/*
 * Pager adapter for the guide screens: each page inflates a layout and shows an image decoded from
 * the file path at that position in the list. Only the last page makes its button visible. A click
 * opens the main screen when the user is logged in, and otherwise opens the login screen and
 * finishes the hosting activity.
 */
package com.weltavia.wheat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltavia.wheat.activity.ActivityLoginActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.R;
import com.weltavia.wheat.utils.TryStartToast;

import java.util.List;

/**
 * 引导页图片适配器, 最后一页显示进入按钮
 */
public class ActivityPagerAdapter extends PagerAdapter {
    List<String> list;
    Context context;

    public ActivityPagerAdapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated page view is its own key, because instantiateItem returns it.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.activity_pager_item, null);

        // Decodes the file at full size each time a page is created; an undecodable path yields
        // null, which leaves the image view empty.
        Bitmap bm = BitmapFactory.decodeFile(list.get(position));
        ImageView iv = (ImageView) view.findViewById(R.id.img);
        View goTv = view.findViewById(R.id.ok);
        // With 3 paths only position 2 shows the button, while the other pages keep the layout's
        // initial visibility.
        if (position == list.size() - 1) {
            goTv.setVisibility(View.VISIBLE);
        }
        goTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The logged-in branch starts MainActivity without finishing the current screen.
                if (TryStartToast.isLogin(context)) {
                    Intent i = new Intent(context, MainActivity.class);
                    context.startActivity(i);
                } else {
                    // The finish call below casts the context, so this branch needs the adapter's
                    // context to be an Activity.
                    Intent i = new Intent(context, ActivityLoginActivity.class);
                    context.startActivity(i);
                    ((Activity) context).finish();
                }
            }
        });
        iv.setImageBitmap(bm);
        container.addView(view);
        return view;
    }
}
