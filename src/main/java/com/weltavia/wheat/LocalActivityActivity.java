/*
 * A two-page intro pager, each page a full-screen background image with one button. The button on
 * the first page moves the pager to the second page. The button on the second page opens
 * MainActivity when TryStartToast.isLogin reports a login, otherwise ActivityLoginActivity, and
 * closes this screen either way.
 */
package com.weltavia.wheat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltavia.wheat.utils.TryStartToast;

public class LocalActivityActivity extends Activity {
    ViewPager pager;
    /**
     * Page backgrounds; getCount uses this length, so bts must have at least as many entries.
     */
    int[] ids = {R.mipmap.activity_1, R.mipmap.activity_2};
    /**
     * Button images, indexed by the same page position as ids.
     */
    int[] bts = {R.mipmap.activity_bt1, R.mipmap.activity_bt2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_activity_activity_layout);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new LocalPagerAdapter());

    }
    class LocalPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return ids.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the inflated page view itself as the page key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh layout; both buttons exist in it, but only one is shown per
            // page.
            View view = View.inflate(LocalActivityActivity.this, R.layout.local_activity_item_layout, null);
            view.setBackgroundResource(ids[position]);
            ImageView bt1 = (ImageView) view.findViewById(R.id.bt1);
            ImageView bt2 = (ImageView) view.findViewById(R.id.bt2);
            // Position 0 shows only bt1; any other position shows only bt2, so with two pages the
            // second page always carries the login-check button.
            if (position == 0) {
                bt2.setVisibility(View.GONE);
                bt1.setVisibility(View.VISIBLE);
            } else {
                bt1.setVisibility(View.GONE);
                bt2.setVisibility(View.VISIBLE);
            }
            // Both buttons get the same image for the page, so whichever is visible shows
            // bts[position].
            bt1.setImageResource(bts[position]);
            bt2.setImageResource(bts[position]);
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Always jumps to page 1, the second page.
                    pager.setCurrentItem(1);
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches call finish, so the intro never stays on the back stack after
                    // the second-page button.
                    if (TryStartToast.isLogin(LocalActivityActivity.this)) {
                        Intent i = new Intent(LocalActivityActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        Intent i = new Intent(LocalActivityActivity.this, ActivityLoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            });
            // The page must be added to the container before returning it; destroyItem removes the
            // same view when the pager drops the page.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
