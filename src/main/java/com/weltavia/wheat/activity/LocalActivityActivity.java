/*
 * Shows two full-screen image pages in a ViewPager, each with one button. The button on the first
 * page moves to the second page. The button on the second page opens MainActivity when
 * TryStartToast.isLogin passes and ActivityLoginActivity otherwise, closing this screen either
 * way.
 */
package com.weltavia.wheat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltavia.wheat.R;
import com.weltavia.wheat.utils.TryStartToast;

public class LocalActivityActivity extends Activity
{
    ViewPager pager;
    
    /**
     * Page backgrounds. getCount uses this array's length, and bts is indexed by the same
     * position, so both arrays need the same length.
     */
    int[] ids =  new int[]{R.mipmap.activity_1,R.mipmap.activity_2};
    
    int[] bts =  new int[]{R.mipmap.activity_bt1,R.mipmap.activity_bt2};
    
    class LocalPagerAdapter extends PagerAdapter
    {
        
        @Override
        public int getCount()
        {
            return ids.length;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            View view = View.inflate(LocalActivityActivity.this, R.layout.local_activity_item_layout, null);
            view.setBackgroundResource(ids[position]);
            ImageView bt1 = (ImageView)view.findViewById(R.id.bt1);
            ImageView bt2 = (ImageView)view.findViewById(R.id.bt2);
            // Only one button shows per page: bt1 on the first page and bt2 on every later one.
            // Both get the same image from bts.
            if(position == 0)
            {
                bt2.setVisibility(View.GONE);
                bt1.setVisibility(View.VISIBLE);
            }
            else
            {
                bt1.setVisibility(View.GONE);
                bt2.setVisibility(View.VISIBLE);
            }
            bt1.setImageResource(bts[position]);
            bt2.setImageResource(bts[position]);
            bt1.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Index 1 is the second and last page here.
                    pager.setCurrentItem(1);
                }
            });
            bt2.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    if(TryStartToast.isLogin(LocalActivityActivity.this))
                    {
                        Intent i = new Intent(LocalActivityActivity.this,MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                    else
                    {
                        Intent i = new Intent(LocalActivityActivity.this,ActivityLoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                   
                }
            });
            container.addView(view);
            return view;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the page view that instantiateItem added and returned.
            container.removeView((View)object);
        }
        
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_activity_activity_layout);
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(new LocalPagerAdapter());
    }
    
}
