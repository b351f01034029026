/*
 * Text span that, when tapped, opens its link in WebviewActivity under the "content_url" extra,
 * and draws the linked text in green_text without an underline.
 */
package com.weltavia.wheat.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.WebviewActivity;

public class LinkClickableSpan extends ClickableSpan {

    String mLink;
    Context mContext;

    public LinkClickableSpan(Context context, String link) {
        this.mContext = context;
        this.mLink = link;
    }

    @Override
    public void onClick(View view) {
        if ((mLink.contains("http://"))||(mLink.contains("https://"))||(mLink.contains("ftp://"))){

        }else {
            mLink = "http://" + mLink;
        }
        Log.d("LinkClickableSpan","地址包含是: "+ mLink);

        Intent intent = new Intent(mContext, WebviewActivity.class);
        intent.putExtra("content_url", mLink);
        mContext.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mContext.getResources().getColor(R.color.green_text));
        ds.setUnderlineText(false);
    }

}
