/*
 * Shows vocabulary statistics for one category and plots them as a line chart. getDicWord runs on
 * a worker thread on every resume and every onLoad, calling the logged-in or visitor endpoint. It
 * stores a parsed VocabularyModel in a field and posts GET_DATA or GET_ERROR to the handler. On
 * the main thread, the handler shows an optional event toast, then setView fills the numbers and
 * percentage and setChartView builds the curve. The share button in the title bar uses the same
 * model once it has loaded.
 */
package com.weltavia.wheat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.albetia.utils.tools.DensityUtils;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.VocabularyCurveDataModel;
import com.weltavia.wheat.model.VocabularyModel;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.ChartView;
import com.weltavia.wheat.view.SwipeBackImageActivity;
import com.weltavia.wheat.wheelview.DensityUtil;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VocabularyActivity extends SwipeBackImageActivity implements
		View.OnClickListener {
	private TextView tv_vocabulary_mynumber;
	private TextView tv_vocabulary_catnubmer;
	private TextView tv_vocabulary_percent;
	private TextView tv_vocabulary_totalnumber;
	private TextView tv_my_catnumber;
	private TextView tv_vocabulary_desc;
	private ChartView chartview;
	private TextView shareTextView;
	/**
	 * Written by the worker thread before its message is posted and read on the main thread
	 * afterwards. It is null until the first success and is kept when a later refresh fails.
	 */
	private VocabularyModel vocabularyModel;
	private String cat_id = "";
	private String cat_name = "";
	/**
	 * Message what codes posted by getDicWord and handled by the handler.
	 */
	private final int GET_DATA = 1;
	private final int GET_ERROR = -1;
	private String[] yvalue = { "40", "80", "120", "160" };

	@Override
	protected void initView() {
		super.initView();
		initTopView();
		View view = View.inflate(context, R.layout.activity_vocabulary, null);
		tv_vocabulary_mynumber = getView(view, R.id.tv_vocabulary_mynumber);
		tv_vocabulary_catnubmer = getView(view, R.id.tv_vocabulary_catnubmer);
		tv_vocabulary_percent = getView(view, R.id.tv_vocabulary_percent);
		tv_vocabulary_totalnumber = getView(view, R.id.tv_vocabulary_totalnumber);
		tv_my_catnumber = getView(view, R.id.tv_my_catnumber);

		tv_vocabulary_desc = getView(view, R.id.tv_vocabulary_desc);
		chartview = getView(view, R.id.chartview);
		containerBaseLayout.addView(view);
		shareTextView = new TextView(context);
		Drawable d = getResources().getDrawable(R.mipmap.new_share_icon);
		// setCompoundDrawables draws with the drawable's own bounds, so an explicit 18dp square is
		// set first.
		d.setBounds(0, 0, DensityUtils.dip2px(context, 18), DensityUtils.dip2px(context, 18));// 设置边界
		shareTextView.setCompoundDrawables(d, null, null, null);// 画在左边
		shareTextView.setPadding(0, 0, DensityUtils.dip2px(context, 10), 0);
		shareTextView.setTag("share");
		// Replaces whatever the base class put in the more area with the share icon alone.
		moreBaseLayout.removeAllViews();
		moreBaseLayout.addView(shareTextView, 0);

	}

	@Override
	protected void initValues() {
		// An absent extra leaves null here, and getDicWord's cat_id + "" then sends the text
		// "null".
		cat_id = getIntent().getStringExtra("catid");
		cat_name = getIntent().getStringExtra("catname");
	}

	@Override
	protected void initListeners() {
		shareTextView.setOnClickListener(this);
	}

	private void initTopView() {
		titleBaseTextView.setText(R.string.vocabulary_my_cat_num);
		backBaseTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back,
				0, 0, 0);
	}

	@Override
	protected void onImageSelectFinish(String uploadPath, Intent data) {
		
	}

	/**
	 * Chooses the endpoint by login state: a logged-in user sends the token, a visitor sends the
	 * stored tourist_id.
	 */
	private void getDicWord() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String token = UserInfoUtils.getUserInfo(context, "token");
				ParseModel parseModel = null;
				if (UserInfoUtils.isLogin(VocabularyActivity.this)) {
					parseModel = AnswerDataManager
							.getDicWord(VocabularyActivity.this, cat_id + "", token);
				} else {
					parseModel = AnswerDataManager.getVisiterDicWord(VocabularyActivity.this,
							cat_id+"", UserInfoUtils.getUserInfo(VocabularyActivity.this, "tourist_id"));
				}
				Message msg = handler.obtainMessage();
				// A null response or any code other than "200" becomes GET_ERROR, and the previous
				// model is left untouched.
				if (parseModel != null && parseModel.getCode().equals("200")) {
					vocabularyModel = ModelUtil.getModel(VocabularyModel.class,
							parseModel.getResult(), false);
					msg.what = GET_DATA;
				} else {
					msg.what = GET_ERROR;
				}
				// The handler only renders when arg1 is 0.
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}).start();

	}
 
	/**
	 * Runs on the main thread because it was created there together with the activity, so view
	 * updates here are allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA:
				if (msg.arg1 == 0) {
					// A non-empty event text shows a toast carrying the reward value from getRice.
					if (!TextUtils.isEmpty(vocabularyModel.getEvent_text())) {
						ToastUtils.getInstance().showToast(
								VocabularyActivity.this,
								vocabularyModel.getEvent_text(), true,
								AnswerDataManager.call,
								vocabularyModel.getRice());
					}
					onFirstLoadSuccess();
					setView();
				}
				break;
			case GET_ERROR:
				// With no data loaded yet, the base failure state is shown; after an earlier
				// success, the old figures stay and only a network error toast appears.
				if (vocabularyModel == null) {
					onFirstLoadDataFailed();
				} else {
					ToastUtils.getInstance().showToast(VocabularyActivity.this, R.string.net_error);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches every time the screen returns to the foreground, so the figures stay current.
		getDicWord();
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		getDicWord();
	}
	private void setView() {
		tv_my_catnumber.setText(R.string.vocabulary_my_cat_num);
		tv_vocabulary_mynumber.setText(vocabularyModel.getUser_vocabulary().getTotal() +
				"");
		tv_vocabulary_catnubmer.setText(String.format(
				getString(R.string.vocabulary_vocabulary_cat_num), cat_name,
				vocabularyModel.getUser_vocabulary().getCategory_word_num()));
		tv_vocabulary_totalnumber.setText(vocabularyModel.getUser_vocabulary()
				.getTotal() +
				"");
		// Percentage is category divided by category_word_num, with at least two fraction digits
		// and half-up rounding. For example, 37 / 120 = 0.30833 is formatted as 30.83%. A zero
		// word count gives Infinity or NaN instead of an exception.
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMinimumFractionDigits(2);
		nf.setRoundingMode(RoundingMode.HALF_UP);
		String percent = nf.format(Double.valueOf(vocabularyModel
				.getUser_vocabulary().getCategory())
				/ Double.valueOf(vocabularyModel.getUser_vocabulary()
						.getCategory_word_num()));
		tv_vocabulary_percent.setText(String.format(
				getString(R.string.vocabulary_percent), percent));
		setChartView();
	}

	/**
	 * 绘图
	 */
	private void setChartView() {
		chartview.setLeftTextSize(DensityUtils.dip2px(context, 10));
		chartview.setChartLineColor(Color.parseColor("#5d740d"));
		chartview.setyTextWidth(DensityUtils.dip2px(context, 10));
		chartview.setChartLeftPadding(DensityUtils.dip2px(context, 16));
		chartview.setChartRightPadding(DensityUtils.dip2px(context, 16));
		chartview.setyTextpaddingleft(DensityUtils.dip2px(context, 18));
		List<ChartView.ChartData> chartDatas2 = new ArrayList<ChartView.ChartData>();
		ArrayList<Integer> temp = new ArrayList<Integer>();
		// Collects every curve value to find the maximum; an empty curve list makes
		// Collections.max throw NoSuchElementException.
		for (int i = 0; i < vocabularyModel.getVocabulary_curve_data().size(); i++) {
			temp.add(Integer.valueOf(((VocabularyCurveDataModel) vocabularyModel.getVocabulary_curve_data()
					.get(i)).getVocabulary()));
		}
		int med = (int) Collections.max(temp);
		// Adds 20% headroom using integer division. For example, a maximum of 100 gives med 120,
		// and the labels below become 20, 40, 60, 80, 100, 120.
		med = med+med/5;
		int k = 0;
		String[] yvalue = { med / 6 + "", med * 2 / 6 + "", med * 3 / 6 + "",
				med * 4 / 6 + "", med * 5 / 6 + "", med * 6 / 6 + "" };
		// Walks the list from last to first while k counts up from 0, so the last list entry is
		// plotted at position 0.
		for (int i = vocabularyModel.getVocabulary_curve_data().size() - 1; i >= 0; i--) {
			VocabularyCurveDataModel curveData = (VocabularyCurveDataModel) vocabularyModel
					.getVocabulary_curve_data().get(i);
			float percentfloat;
			// The first plotted point uses value / med. Later non-zero points subtract 2 first:
			// with med 120 and value 60 they pass 1 - 0.4833 instead of 1 - 0.5. Zero values are
			// not shifted.
			if (i == vocabularyModel.getVocabulary_curve_data().size() - 1) {
				percentfloat = Float.valueOf(curveData.getVocabulary()) / ((float) med);
				// The label joins characters 4-5 and 6-7 of the date with a hyphen, so each date
				// must have at least 8 characters or substring throws.
				chartDatas2.add(new ChartView.ChartData(1 - percentfloat, "a", curveData.getDate()
						.substring(4, 6)
						+ "-"
						+ curveData.getDate().substring(6, 8), 0, 0));
			} else {
				if (Float.valueOf(curveData.getVocabulary()) != 0) {
					percentfloat = (Float.valueOf(curveData.getVocabulary()) - 2) / ((float) med);
				} else {
					percentfloat = Float.valueOf(curveData.getVocabulary())
							/ ((float) med);
				}
				chartDatas2.add(new ChartView.ChartData(1 - percentfloat, "a", curveData.getDate()
						.substring(4, 6)
						+ "-"
						+ curveData.getDate().substring(6, 8), k, 0));
			}
			k++;
		}
		/**
		 * 设置透明背景
		 */
		chartview.setZOrderOnTop(true);
		chartview.getHolder().setFormat(PixelFormat.TRANSPARENT);
		chartview.setYMaxValue(100);
		chartview.setYMinValue(0);
		chartview.setLines(1);
		chartview.setBottomTextSize(DensityUtil.dip2px(context, 10));
		chartview.setYvalue(yvalue);
		chartview.setData(chartDatas2);
		chartview.startChart();

	}

	@Override
	public void onClick(View v) {
		// Sharing does nothing until a model has loaded; the shared text embeds the user's total
		// word count.
		if(v == shareTextView && vocabularyModel != null){
			MyShareSdk myShareSdk = new MyShareSdk();
			myShareSdk.setTitle(getString(R.string.share_vocabu_title));
			myShareSdk.setText(String.format(getString(R.string.share_vocabu_content), vocabularyModel.getUser_vocabulary().getTotal()));
			myShareSdk.setImageUrl(context,R.mipmap.share_logo);
			myShareSdk.setUrl("http://app.company.example/apps");
			myShareSdk.setSiteUrl("http://app.company.example/apps");
			myShareSdk.setTitleUrl("http://app.company.example/apps");
			myShareSdk.show(context);
		}

	}
}
