/*
 * Turns one message string into a Spannable with smiley images through the shared IMSmilyCache
 * singleton, using a smiley size read from a dimension resource. Results are kept per instance in
 * a map keyed by the message. Each return is a new SpannableString copy, so callers cannot change
 * the cached span.
 */
package com.weltavia.wheat.Smileyutils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.weltavia.wheat.R;

import java.util.HashMap;
import java.util.Map;

public class SmilyContentUtils {
	private TextView content;
	IMSmilyCache smilyManager;
	int defaultSmilySize = 0;
	private Context context;
	private String msgString;

	public SmilyContentUtils(Context _context, String contentString, TextView _content) {
		this.context = _context;
		this.content = _content;
		this.msgString = contentString;
	}

	public Spannable setSmilyContent() {
		return setSmilyContentWithLenth(0);
	}


	private Map<String, Spannable> mSmilyContentCache = new HashMap<String, Spannable>();

	private int contentWidth;


	/**
	 * A nonzero lenth only lowers contentWidth, and it does so again on every call; it does not
	 * change the span built.
	 */
	public Spannable setSmilyContentWithLenth(int lenth) {
		// Must run first, because smilyManager is null and defaultSmilySize is 0 until it does.
		initSmilyManager(context);
		if (lenth != 0) {
			contentWidth -= lenth;
		}
		// When msgString is null or the view has no paint, the span goes straight onto the
		// TextView and callers get an empty span. A cached span is returned as a copy.
		if (msgString != null && content.getPaint() != null) {

			Spannable value = mSmilyContentCache.get(msgString);
			if (value != null) {
				return new SpannableString(value);
			} else {
				CharSequence tmpSpan = smilyManager.getSmilySpan(context, String.valueOf(msgString), defaultSmilySize, false);
				// The result is wrapped into a new SpannableString, so the cached value is kept
				// apart from the span that IMSmilyCache holds in its own map.
				SpannableString tmpSpannable = new SpannableString(tmpSpan);
				mSmilyContentCache.put(msgString, tmpSpannable);
				return new SpannableString(tmpSpannable);
			}

		} else {
			// When msgString is null, the lookup uses HashMap's null key. getSmilySpan treats null
			// content as empty and returns an empty span.
			Spannable value = mSmilyContentCache.get(msgString);
			if (value != null) {
				return new SpannableString(value);
			} else {
				Spannable tmpSpan = smilyManager.getSmilySpan(context, msgString, defaultSmilySize, false);
				mSmilyContentCache.put(msgString, tmpSpan);
				content.setText(tmpSpan);
				return new SpannableString("");
			}
		}

	}


	/**
	 * Runs once per instance, since later calls find smilyManager set. defaultSmilySize and
	 * contentWidth therefore come from the first context given. The float dimension is truncated
	 * by the int cast. contentWidth is the screen width minus four margin dimensions.
	 */
	private void initSmilyManager(Context context) {
		if (smilyManager == null) {
			smilyManager = IMSmilyCache.getInstance();
			defaultSmilySize = (int) context.getResources().getDimension(R.dimen.aliwx_smily_column_width);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			contentWidth = dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.aliwx_column_up_unit_margin) - context.getResources().getDimensionPixelSize(R.dimen.content_margin)
					- context.getResources().getDimensionPixelSize(R.dimen.conversation_header_size) - context.getResources().getDimensionPixelSize(R.dimen.content_right_margin);

		}
	}
}
