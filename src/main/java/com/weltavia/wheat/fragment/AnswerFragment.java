/*
 * Runs the main quiz screen: it fetches a question from the server on a worker thread, posts the
 * outcome to the main-thread `handler` as a `what` code, and turns the parsed model into an
 * `AnswerSubFragment` page. `setDataByModel` puts the newest question at index 0 of the view
 * pager. `createFragmentByDatabase` appends questions already answered, read from `WordManager` in
 * pages, to its right. When an option is tapped, `dbModel` is completed, stored locally and
 * submitted through `answerQuestion`, and the server's reply builds the next page the same way.
 * The same screen also carries a search box that sends words to `DictionaryManager`, plus
 * dictionary, level and restart popups and a row of toolbar icons. `initView` caches the views
 * that `initValues` and `initListeners` later use. `cat_id`, `level`, `word_id` and `dbModel` are
 * shared between the load, display and answer paths.
 */
package com.weltavia.wheat.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.EdgeEffectCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albetia.utils.tools.ScreenUtils;
import com.albetia.utils.ui.frag.HHBaseDataFragment;
import com.albetia.utils.view.CircleImageView;
import com.weltavia.wheat.R;
import com.weltavia.wheat.ShareSdk.MyShareSdk;
import com.weltavia.wheat.activity.CommentActivity;
import com.weltavia.wheat.activity.DictionaryActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.activity.SettingActivity;
import com.weltavia.wheat.activity.TipsActivity;
import com.weltavia.wheat.activity.UserInfoActivity;
import com.weltavia.wheat.activity.VocabularyActivity;
import com.weltavia.wheat.adapter.DictionaryNewListAdapter;
import com.weltavia.wheat.adapter.LevelListAdapter;
import com.weltavia.wheat.app.WordWheatApplication;
import com.weltavia.wheat.barcode.qrcode.ScanQRCodeActivity;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.GetPostUtil;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.db.WordManager;
import com.weltavia.wheat.imp.OnOptionDialogClickListener;
import com.weltavia.wheat.model.AnswerDefaultNewInterfaceModel;
import com.weltavia.wheat.model.AnswerNewInterfaceModel;
import com.weltavia.wheat.model.AnswerOptionsListModel;
import com.weltavia.wheat.model.AnswerProgressNewInterfaceModel;
import com.weltavia.wheat.model.AnswerQuestionInfoNewInterfaceModel;
import com.weltavia.wheat.model.ClassModel;
import com.weltavia.wheat.model.DBWordModel;
import com.weltavia.wheat.model.DictionaryModel;
import com.weltavia.wheat.model.DictionaryNewIconModel;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.MessageCountModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.PushQuestionModel;
import com.weltavia.wheat.model.TipsModel;
import com.weltavia.wheat.utils.CodeCompareUtils;
import com.weltavia.wheat.utils.DialogUtils;
import com.weltavia.wheat.utils.DictionaryManager;
import com.weltavia.wheat.utils.ImageLoaderUtils;
import com.weltavia.wheat.utils.ImageLoadingUtils;
import com.weltavia.wheat.utils.LinksFragmentPagerAdapter;
import com.weltavia.wheat.utils.Logger;
import com.weltavia.wheat.utils.NetUtils;
import com.weltavia.wheat.utils.SearchHistory;
import com.weltavia.wheat.utils.ToastUtils;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.utils.VoicePlayManager;
import com.weltavia.wheat.view.CursorLinearLayout;
import com.weltavia.wheat.view.LinksLeftViewPager;
import com.weltavia.wheat.view.LoadingLayout;
import com.weltavia.wheat.view.PullToChangeView;
import com.weltavia.wheat.view.wheelview.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 答题主界面
 * 
 */
public class AnswerFragment extends HHBaseDataFragment implements
		View.OnClickListener, SearchHistory.SearchListener, AnswerDataManager.ActivityCallBack,
		LoadingLayout.OnClickCallbackListener {

	/**
	 * Argument key read in `initView`. When it is true, `autoPlayVoice` skips one automatic
	 * playback and then clears the flag.
	 */
	public static final String EXTRA_START_WITH_CHANGE_LANGUAGE = "extra_start_with_change_language";

	public static final String ANSWERID = "answerid";
	public static final String ANSWERNAME = "answername";
	private final String TAG = AnswerFragment.class.getName();
	private Dialog dialog;
	/**
	 * `what` codes that worker threads put on messages for `handler`, which switches on them in
	 * `handleMessage`.
	 */
	private final int NET_ERROR = 0x00;// 网络错误
	private final int GET_ERROR = 0x01;// 获取错误
	private final int GET_DATA = 0x02;// 获取正常数据
	private final int ANSWER = 0x03;// 回答问题
	private final int RESTART = 0x04;// 重开

	/**
	 * The server result code is compared as a string, so "200" matches and a numeric 200 would
	 * not.
	 */
	private final String CODE_SUCC = "200";// 200成功

	/**
	 * Request code for `SettingActivity`. Its result re-applies the display options and re-selects
	 * the current page.
	 */
	private static final int SETTINGSTATUS = 0x0a;

	/**
	 * Right-edge over-scroll effect of the pager, read by reflection in `initView`. It stays null
	 * if reflection fails, and `onPageScrolled` then never jumps to the dictionary.
	 */
	private EdgeEffectCompat rightEdge;

	/**
	 * Request code for `VocabularyActivity`. `RESULT_OK` means the list was cleared, so the
	 * counter is set to "0" and the question set is restarted.
	 */
	private static final int REQUEST_CODE_VOCABULARY_CLEAR = 11;// 清除生字本后，计数器清零
	private static final int REQUEST_CODE_USERINFO_AVATAR = 12;

	private TextView tipTextView;// 提示信息

	/**
	 * "-2" is the fallback used when no category is stored. `setDataByModel` overwrites it with
	 * the server's progress category.
	 */
	private String cat_id = "-2";// 分类id

	private String cat_name = "";// 分类名

	private String word_id = "";// 单词ID

	private String options_id = "";// 选填项ID

	private String best_level = "";// 最好等级

	/**
	 * Empty means no level chosen yet. Otherwise it holds a number string from 1 to 100;
	 * `showLevelWindow` parses it and `getDefaultAnswer(false, true)` sends it.
	 */
	private String level = "";// 当前等级

	private PopupWindow popupWindow;
	ObjectAnimator showAnim;
	ObjectAnimator hideAnim;

	private TextView bestTextView;
	private TextView levelTextView;
	// 这两个textView用于popupWindow显示
	private TextView selectTextView;
	private TextView resetTextView;
	private LinearLayout llSelectTextView;
	private TextView shareTextView;

	private View top_view;// 生字本bar图
	private TextView tv_vocublary_number;

	/**
	 * Holds "1" to "100", filled in `initValues` and shown by the level picker.
	 */
	private List<String> levelList;

	// 控件
	private LoadingLayout loadinglayout;// 网络错误

	private View wordTextView;
	private EditText edit_search_content;// 查询内容编辑框
	private LinearLayout ll_word_search;
	// 查询 icon
	private ImageView iamge_search;
	// 单词释义
	private String word;
	// 首页搜索栏内容
	private String text;
	private LinksLeftViewPager mvpMain;
	private ParseModel data;
	private AnswerDefaultNewInterfaceModel answerDefaultModel;
	private AnswerNewInterfaceModel answerNewModel;
	private List<AnswerOptionsListModel> optionsListModels;
	/**
	 * Record for the question currently shown at index 0. `setDataByModel` fills it, then
	 * `onAnswerClicked` adds the chosen position and inserts it into `WordManager`.
	 */
	private DBWordModel dbModel;
	private WordManager manager;
	// 评论按钮
	private ImageView image_answer_tocomment;
	// 上拉进入评论展示界面
	private PullToChangeView ll_answer_pull_to_change_comment;

	private String map3_path = "";
	/**
	 * Bounds parsed from the server progress. The level picker accepts only values between them,
	 * both ends included.
	 */
	private int lowest_level = 0;// 最低等级
	private int highest_level = 0;// 最高等级
	private ImageView iv_ic_dic;// 词典图标
	private LinearLayout llChooseDic;// 点击选择词典，展示数据
	private View dicPopupView;// 点击后展示的悬浮View
	int mShowMorePopupWindowWidth;
	int mShowMorePopupWindowHeight;
	private boolean dicPopupWindowIsShow = false;
	private PopupWindow dicPopupWindow;// 点击后展示的悬浮弹窗
	private ListView lvChooseDic;// 词典数据
	private DictionaryNewListAdapter dictionaryListAdapter;
	private TextView tv_category;
	public TextView noticeView;
	private PopupWindow progressWindow;
	private ImageView image_clear_content;
	private ImageView answer_arrow;
	/**
	 * True while the dictionary popup is open. `showDicListPopup` sets it and the popup's dismiss
	 * listener clears it.
	 */
	private boolean isShowPop = false;
	/**
	 * Set once a database page is found to have no following page. It stops `onPageSelected` from
	 * asking for more.
	 */
	private boolean isReachBottom;
	SearchHistory searchHistory;

	boolean first = true;

	/**
	 * Search history shared with `SearchHistory`. It is loaded from preferences in
	 * `initHistoryList` and saved back as JSON in `onDestroyView`.
	 */
	List<String> historyList = new ArrayList<String>();

	public boolean isStartWithChangeLanguage = false;

	/**
	 * 是否是由设置页面返回触发的更新
	 */
	private boolean isUpdateBySettingChanged = false;

	/** 清空生字本后返回时为 true */
	private boolean vocabularyFlag = false;

	/**
	 * Option id of the last answer submitted. A restart resets it to "-1".
	 */
	String currentId = "-1";

	/**
	 * Receives dictionary-list updates from `DictionaryManager` and hops to the UI thread before
	 * touching views. It is unregistered in `onDestroyView`.
	 */
	private DictionaryManager.DictionaryManagerCallback mDictionaryManagerCallback = new DictionaryManager.DictionaryManagerCallback() {

		@Override
		public void onDictionaryDataUpdate() {
			// With no activity the fragment is detached, so there is no view to update and the
			// update is dropped.
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The first update creates the adapter from the manager's list. Later updates
					// only refresh the existing adapter, which shares that list.
					if (dictionaryListAdapter == null) {
						setDataForDicList(DictionaryManager.getInstance()
								.getDictionaryList());
					} else {
						dictionaryListAdapter.notifyDataSetChanged();
					}
					updateCurrentSelectDicImage();
				}
			});
		}

	};

	/**
	 * Inflates the screen and caches its views. `getArguments()` must not be null here because the
	 * flag is read from it directly, so the fragment has to be created with arguments.
	 */
	@Override
	protected void initView(LayoutInflater layoutInflater, Bundle savedInstanceState) {

		View view = View.inflate(context, R.layout.fragment_answer, null);
		isStartWithChangeLanguage = getArguments().getBoolean(
				EXTRA_START_WITH_CHANGE_LANGUAGE, false);
		language = UserInfoUtils.getUserInfo(getActivity(), "language");

		// Registers this fragment in a static field of `AnswerDataManager`. The manager reports
		// earned points through `callBack(int)`.
		AnswerDataManager.call = this;
		// mvp显示题目界面
		mvpMain = (LinksLeftViewPager) getView(view, R.id.vpMain);
		loadinglayout = (LoadingLayout) getView(view, R.id.loaddinglayout);
		tipTextView = (TextView) getView(view, R.id.tv_answer_hint);
		edit_search_content = (EditText) getView(view,
				R.id.edit_search_content);
		((CursorLinearLayout) view).setRectView(edit_search_content);
		iamge_search = (ImageView) getView(view, R.id.iamge_search_notebook);
		tv_category = (TextView) getView(view, R.id.answer_category_tv);
		image_clear_content = (ImageView) getView(view,
				R.id.image_clear_content);
		image_clear_content.setVisibility(View.GONE);

		answer_arrow = (ImageView) getView(view, R.id.iv_answer_arrow);
		top_view = View.inflate(context, R.layout.fragment_answer_head, null);
		tv_vocublary_number = (TextView) getView(top_view,
				R.id.tv_vocublary_number);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		tv_vocublary_number.setText("0");
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		backBaseTextView.setVisibility(View.GONE);
		top_view.setLayoutParams(rl);
		// Index 0 places the vocabulary counter before every other child of the header.
		topHeaderLayout.addView(top_view, 0);

		image_answer_tocomment = (ImageView) getView(view,
				R.id.image_answer_tocomment);
		ll_answer_pull_to_change_comment = (PullToChangeView) getView(view,
				R.id.ll_answer_pull_to_change_comment);
		bestTextView = (TextView) getView(view, R.id.tv_answer_best);
		levelTextView = (TextView) getView(view, R.id.tv_answer_level);
		selectTextView = (TextView) getView(view, R.id.tv_answer_select);
		resetTextView = (TextView) getView(view, R.id.tv_answer_reset);

		addViewToContainer(view);

		// 选择词典
		llChooseDic = (LinearLayout) getView(view, R.id.ll_dic_choose);
		iv_ic_dic = (ImageView) getView(view, R.id.iv_ic_dic);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_dic_new);
		iv_ic_dic.setImageBitmap(bitmap);
		// 词典数据
		ll_word_search = (LinearLayout) getView(view, R.id.ll_word_search);
		dicPopupView = View.inflate(context, R.layout.layout_choose_dic, null);
		lvChooseDic = (ListView) getView(dicPopupView, R.id.lv_choose_dic);

		llSelectTextView = (LinearLayout) getView(view, R.id.ll_answer_select);

		// When the box becomes empty, the saved `search_text` is removed from `MainActivity`'s
		// preferences, so `onResume` does not restore an old query. This requires the host to be
		// `MainActivity`.
		edit_search_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (android.text.TextUtils.isEmpty(s)) {
					((MainActivity) getActivity()).sp.edit()
							.remove("search_text").commit();
				}
			}
		});
		
		// Reads the private `mRightEdge` field declared on the pager's own runtime class.
		// `getDeclaredField` does not search superclasses and throws if the field is absent; the
		// catch then leaves `rightEdge` null.
		try {
			Field mLeftEdge = this.mvpMain.getClass()
					.getDeclaredField("mLeftEdge");
			Field mRightEdge = this.mvpMain.getClass()
					.getDeclaredField("mRightEdge");
			if(mLeftEdge!=null&&mRightEdge!=null){
				mRightEdge.setAccessible(true);
				this.rightEdge = (EdgeEffectCompat) mRightEdge.get(this.mvpMain);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Runs after `initView`. It registers the notice receiver (unregistered in `onDestroy`),
	 * restores the category with its defaults, rebuilds the toolbar icons and starts the first
	 * load. It then loads search history, schedules the dictionary list and requests the message
	 * count.
	 */
	@Override
	protected void initValues() {

		initNoticeBroadReceiver();
		language = UserInfoUtils.getUserInfo(context, "language");

		cat_name = UserInfoUtils.getUserInfo(context, "cat_name");
		if (TextUtils.isEmpty(cat_name)) {
			cat_name = getString(R.string.all);
		}

		// Placeholder texts shown until the first server progress arrives.
		bestTextView.setText(String.format(getString(R.string.format_best_level), ""));
		levelTextView.setText(String.format(getString(R.string.format_current_level), "", "100"));
		cat_id = UserInfoUtils.getUserInfo(context, "cat_id");
		if (TextUtils.isEmpty(cat_id)) {
			cat_id = "-2";
		}
		// The icon builders insert at fixed indexes 0 to 5, and each index equals the child count
		// at that moment. Calling them in another order would pass an index beyond the child
		// count, which `ViewGroup.addView` rejects.
		moreBaseLayout.removeAllViews();
		createComment();
		createTips();
		createZhEnSwitch();
		createTwoBar();
		createSetting();
		createUserCenter();

		levelList = new ArrayList<String>();
		// Builds "1" to "100" inclusive, matching the "100" maximum shown in the level text.
		for (int i = 1; i < 101; i++) {
			levelList.add("" + i);
		}

		manager = new WordManager(context);
		
		// A question pushed on a cold start is shown on this first load.
		PushQuestionModel push = (PushQuestionModel) getActivity().getIntent().getSerializableExtra("push_info");
		// When the activity was opened from a push whose type is 1, that word is loaded by id
		// instead of the default question.
		if (((MainActivity) getActivity()).intoType == 1 && push != null && push.type == 1) {
			getWorldById(push.word_id);
		} else {
			getDefaultAnswer(false, false);
		}
		initHistoryList();
		getDicList();
		getMessageCount();
	}

	/**
	 * 个人头像
	 */
	CircleImageView headImageView;

	/**
	 * A logged-in user with a stored avatar gets the image loaded at 24dp and centred; everyone
	 * else gets the default icon. A tap opens `UserInfoActivity` for a result, and `RESULT_OK`
	 * makes `onActivityResult` reload the avatar.
	 */
	private void createUserCenter() {
		View avatarView = View.inflate(context, R.layout.fragment_answer_avatar, null);
		headImageView = (CircleImageView) avatarView.findViewById(R.id.avatar);
		if(TryStartToast.isLogin(context)){
			String avatar = UserInfoUtils.getUserImage(context);
			if(TextUtils.isEmpty(avatar)){
				headImageView.setImageResource(R.mipmap.icon_avatar);
			}else{
				headImageView.setScaleType(ImageView.ScaleType.CENTER);
				ViewGroup.LayoutParams params = headImageView.getLayoutParams();
				params.width = DensityUtil.dip2px(context, 24);
				params.height = DensityUtil.dip2px(context, 24);
				headImageView.setLayoutParams(params);
				ImageLoaderUtils.getinstance(context).getImage(headImageView, avatar, null, 1);
			}
		}else{
			headImageView.setImageResource(R.mipmap.icon_avatar);
		}
		
		
		headImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				startActivityForResult(intent, REQUEST_CODE_USERINFO_AVATAR);
				getActivity().overridePendingTransition(R.anim.base_window_in_right,
						R.anim.base_window_in_right);
			}
		});
		
		// Index 5 is the last slot, added after the five other icons.
		moreBaseLayout.addView(avatarView, 5);
	}

	/**
	 * 设置
	 */
	private void createSetting() {
		View view = View.inflate(context, R.layout.fragment_avatar_head, null);
		CircleImageView settingView = (CircleImageView) view.findViewById(R.id.avatar);
		settingView.setImageResource(R.mipmap.icon_setting);
		settingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SettingActivity.class);
				startActivityForResult(intent, SETTINGSTATUS);
				getActivity().overridePendingTransition(R.anim.base_window_in_right,
						R.anim.base_window_in_right);

			}
		});

		moreBaseLayout.addView(view, 4);
	}

	/**
	 * 中英文切换
	 */
	private void createZhEnSwitch() {
		// The icon reflects the current language value. A tap records the switch, then asks the
		// application to change language: "2" switches to English and any other value, including
		// "0" and "1", switches to Chinese.
		View zheView = View
				.inflate(context, R.layout.fragment_change_zh_en, null);
		final CircleImageView zh_enView = (CircleImageView) zheView
				.findViewById(R.id.avatar);
		if ("1".equals(language)) {
			zh_enView.setImageResource(R.mipmap.icon_en);
		} else {
			zh_enView.setImageResource(R.mipmap.icon_zh);
		}
		zh_enView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoUtils.updateLocalSwitchLangInfo(context, "1");
				if ("2".equals(language)) {
					((WordWheatApplication) getActivity()
							.getApplicationContext()).switchLuag("english");
				} else {
					((WordWheatApplication) getActivity()
							.getApplicationContext()).switchLuag("chinese");
				}
			}
		});

		// Index 2 follows the comment and tips icons added at 0 and 1.
		moreBaseLayout.addView(zheView, 2);
	}

	/**
	 * 特别提示
	 */
	private void createTips() {
		View iconTipsView = View.inflate(context, R.layout.fragment_answer_tips,
				null);
		CircleImageView changeToComment = (CircleImageView) iconTipsView
				.findViewById(R.id.avatar);
		changeToComment.setImageResource(R.mipmap.icontips);
		changeToComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TipsActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.base_window_in_right,
						R.anim.base_window_in_right);

			}
		});

		moreBaseLayout.addView(iconTipsView, 1);
	}

	/**
	 * 跳转到评论列表
	 */
	private void createComment() {
		// Builds the comment entry with a count badge. A tap logs the action only for logged-in
		// users, opens `CommentActivity` and zeroes the shared counts, so `onResume` hides the
		// badge on return.
		View llChangeToComment = View.inflate(context,
				R.layout.fragment_change_to_comment, null);
		noticeView = (TextView) getView(llChangeToComment, R.id.new_notice);
		noticeView.setVisibility(View.GONE);
		CircleImageView changeToComment = (CircleImageView) llChangeToComment
				.findViewById(R.id.avatar);
		changeToComment.setImageResource(R.mipmap.chang_to_comment);
		changeToComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TryStartToast.isLogin(context)) {
					AnswerDataManager.doForWheat(context, "Comment-lists");
				}
				getActivity().startActivity(
						new Intent(context, CommentActivity.class));
				getActivity().overridePendingTransition(R.anim.base_window_in_right,
						R.anim.base_window_in_right);
				if (messageCountModel != null) {
					messageCountModel.setTotal(0);
					messageCountModel.setComment(0);
					messageCountModel.setParise(0);
				}
			}
		});
		moreBaseLayout.addView(llChangeToComment, 0);
	}

	/**
	 * 扫码入口（默认隐藏）
	 */
	private void createTwoBar() {
		// The scan icon is still added at index 3, so the settings and avatar icons keep indexes 4
		// and 5. It is hidden right after insertion.
		View twoBarView = View.inflate(context,
				R.layout.fragment_two_bar, null);
		ImageView changeToComment = (ImageView) twoBarView
				.findViewById(R.id.two_bar);
		changeToComment.setImageResource(R.mipmap.two_bar_icon);
		changeToComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,
						ScanQRCodeActivity.class);
				startActivity(i);
				getActivity().overridePendingTransition(
						R.anim.base_window_in_right,
						R.anim.base_window_in_right);

			}
		});

		moreBaseLayout.addView(twoBarView, 3);
		twoBarView.setVisibility(View.GONE);
	}



	/**
	 * For settings, `isUpdateBySettingChanged` is true during `changeFragment`, so the flag is
	 * checked before any delayed playback is posted and voice stays silent. Resetting it
	 * afterwards is enough.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case SETTINGSTATUS:
				isUpdateBySettingChanged = true;
				initViewCategory_today();
				changeFragment(mvpMain.getCurrentItem());
				isUpdateBySettingChanged = false;
				break;
			case REQUEST_CODE_VOCABULARY_CLEAR:
				if (resultCode == Activity.RESULT_OK) {
					vocabularyFlag = true;
					tv_vocublary_number.setText("0");
					// The server set is restarted. `vocabularyFlag` keeps `onResume` from
					// overriding the loading state in the meantime.
					restartQuestion();
				}
				break;
			case REQUEST_CODE_USERINFO_AVATAR:
				if (resultCode == Activity.RESULT_OK) {
					String avatar = UserInfoUtils.getUserImage(context);
					ImageLoaderUtils.getinstance(context).getImage(headImageView, avatar, null, 1);
				}

				break;
			default:
				break;
		}

	}

	/**
	 * Wires the click, key, focus and page listeners. Both the header counter and the back text
	 * open the vocabulary screen for a result, passing the category and the counter text shown
	 * now.
	 */
	@Override
	protected void initListeners() {

		loadinglayout.setonClickCallbackListener(this);
		iamge_search.setOnClickListener(this);

		image_answer_tocomment.setOnClickListener(this);

		ll_answer_pull_to_change_comment.setOnClickListener(this);
		ll_answer_pull_to_change_comment
				.setOnFooterRefreshListener(new PullToChangeView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh() {
						ll_answer_pull_to_change_comment
								.onFooterRefreshComplete();
						getActivity().startActivity(
								new Intent(context, CommentActivity.class));
						getActivity().overridePendingTransition(
								R.anim.base_window_in_right,
								R.anim.base_window_in_right);
					}
				});

		moreBaseTextView.setOnClickListener(this);

		selectTextView.setOnClickListener(this);
		resetTextView.setOnClickListener(this);

		backBaseTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入生字本
				Intent intent = new Intent(getActivity(), VocabularyActivity.class);
				intent.putExtra("catid", "" + cat_id);
				intent.putExtra("catname", "" + cat_name);
				intent.putExtra("currentVocabulary", tv_vocublary_number.getText());
				startActivityForResult(intent, REQUEST_CODE_VOCABULARY_CLEAR);
			}

		});

		top_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (TryStartToast.isLogin(context)) {
					AnswerDataManager.doForWheat(getActivity(), "Vocabulary-getuservocabulary");
				}
				Intent intent = new Intent(getActivity(), VocabularyActivity.class);
				intent.putExtra("catid", "" + cat_id);
				intent.putExtra("catname", "" + cat_name);
				intent.putExtra("currentVocabulary", tv_vocublary_number.getText());
				startActivityForResult(intent, REQUEST_CODE_VOCABULARY_CLEAR);
			}
		});

		llChooseDic.setOnClickListener(this);

		// 文本框编辑后，点击搜索键
		edit_search_content.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Only the key-down of Enter starts a search, so one press searches once.
				// Returning true consumes that event.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					flag = true;
					searchWord();
					// The history popup is created lazily on the first search and hidden at once,
					// so it does not cover the results.
					if (searchHistory == null) {
						searchHistory = new SearchHistory(ll_word_search, historyList, getActivity());
						searchHistory.setSearchListener(AnswerFragment.this);
						searchHistory.hidePop();
					}
				}
				return flag;
			}
		});

		edit_search_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCursor();
				// A tap on the box creates the history helper if needed and shows the soft
				// keyboard. Focus alone does not always raise it.
				if (searchHistory == null) {
					searchHistory = new SearchHistory(ll_word_search, historyList, getActivity());
					searchHistory.setSearchListener(AnswerFragment.this);
				}

				final InputMethodManager inputManager = (InputMethodManager) edit_search_content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edit_search_content, 0);
			}

		});
		mvpMain.addOnPageChangeListener(new mOnPageChangeListener());

		/**
		 * 编辑框清除内容
		 */
		image_clear_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_search_content.requestFocus();
				edit_search_content.setFocusable(true);
				edit_search_content.setCursorVisible(true);
				edit_search_content.setText("");
			}
		});

		edit_search_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Uses the trimmed length, so a box holding only spaces hides the clear button.
				int len = s.toString().trim().length();
				if (len > 0) {
					image_clear_content.setVisibility(View.VISIBLE);
				} else {
					image_clear_content.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		edit_search_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!TextUtils.isEmpty(edit_search_content.getText())) {
					}
					final InputMethodManager inputManager = (InputMethodManager) edit_search_content
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(edit_search_content, 0);
					setCursor();
				}
			}

		});

	}

	/**
	 * History is stored as a JSON string array under `ask_history`. It is appended to
	 * `historyList`, and an empty or null result adds nothing.
	 */
	private void initHistoryList() {
		String text = getActivity().getSharedPreferences("search_history",
				Context.MODE_PRIVATE).getString("ask_history", "");
		if (!TextUtils.isEmpty(text)) {
			Gson gson = new Gson();
			List<String> tempList = gson.fromJson(text,
					new TypeToken<List<String>>() {
					}.getType());
			if (tempList != null) {
				historyList.addAll(tempList);
			}
		}
	}

	/**
	 * 初始创建ViewPage
	 */
	private void initViewPage() {
		initViewPage(null);
	}

	/**
	 * Rebuilds the pager from scratch. The old adapter and list are cleared, the optional new
	 * question goes first at index 0, database history follows, and a new adapter is shown from
	 * page 0.
	 */
	private void initViewPage(Fragment addFragment) {
		if (mFragmentList != null) {
			mLinksFragmentPagerAdapter.clear();
			mFragmentList.clear();
			mLinksFragmentPagerAdapter.notifyDataSetChanged();
		}
		isReachBottom = false;
		mFragmentList = new ArrayList<Fragment>();
		if (addFragment != null) {
			mFragmentList.add(addFragment);
		}

		createFragmentByDatabase();

		mLinksFragmentPagerAdapter = new LinksFragmentPagerAdapter(
				getChildFragmentManager());
		mLinksFragmentPagerAdapter.setFragmentList(mFragmentList);
		mvpMain.setAdapter(mLinksFragmentPagerAdapter);

		changeFragment(0);

	}

	private ArrayList<Fragment> mFragmentList;
	private LinksFragmentPagerAdapter mLinksFragmentPagerAdapter;
	private List<DBWordModel> list;
	private String language = "0";

	/**
	 * 分页从数据库读取Fragment
	 */
	private void createFragmentByDatabase() {
		// Page number derived from pages already held, assuming ten rows per page. Example: with
		// one new question the size is 1, so 1/10+1 = page 1; after ten history rows the size is
		// 11, so the next call asks for page 2.
		int startPage = (mFragmentList == null) ? 1 : (mFragmentList.size() / 10) + 1;
		list = manager.getWordListByUser(UserInfoUtils.getUserID(context),
				UserInfoUtils.getUserInfo(context, "cat_id"),
				startPage);
		// Reads the following page only to learn whether more rows exist.
		List<DBWordModel> MoreList = manager.getWordListByUser(UserInfoUtils.getUserID(context),
				UserInfoUtils.getUserInfo(context, "cat_id"),
				startPage + 1);
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); ++i) {
				DBWordModel model = list.get(i);
				boolean isAllowLeft = true;
				// The last row of the final page may not move further left, and paging stops
				// there.
				if (i == list.size() - 1 && (MoreList == null || MoreList.size() == 0)) {
					isAllowLeft = false;
					isReachBottom = true;
					Logger.i(TAG, "createFragmentByDatabase, moreList.size(): "
							+ (MoreList == null ? 0 : MoreList.size()));
				}
				// History pages use type 2: they may move right toward newer pages, and left only
				// as decided above.
				mFragmentList.add(generaterSubFragment(
						2,
						null,
						null,
						false,
						isAllowLeft, true, model));
			}
		}
		if (mLinksFragmentPagerAdapter != null) {
			mLinksFragmentPagerAdapter.notifyDataSetChanged();
		}
	}

	private void createFragmentByNewData(AnswerSubFragment newFragment) {
		initViewPage(newFragment);
	}

	/**
	 * Retry path from the loading layout. It rebuilds the pager from local history, then requests
	 * a fresh default question.
	 */
	@Override
	protected void onReloadData() {
		initViewPage();
		getDefaultAnswer(false, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		onFirstLoadSuccess();
		// 首页搜索栏
		text = ((MainActivity) getActivity()).sp.getString("search_text", "");
		edit_search_content.setText(text);

		String class_id = UserInfoUtils.getUserInfo(context, "cat_id");
		String class_name = UserInfoUtils.getUserInfo(context, "cat_name");

		// A different non-empty category stored elsewhere is adopted. The level is reset so the
		// category request starts from the server's level.
		if (!(TextUtils.isEmpty(class_id)) && !class_id.equals(cat_id)) {
			cat_id = class_id;
			cat_name = class_name;
			changeTitle();
			showAnim();
			level = "";
			getDefaultAnswer(true, false);
		} else if (vocabularyFlag) {
			// same category with vocabulary clear
		} else {
			if (NetUtils.isNetworkAvailable(context)) {
				loadinglayout.onLoadSuccess(loadinglayout, mvpMain);
			} else {
				loadinglayout.onLoadFailed(loadinglayout, mvpMain);
			}
		}
		// Starts page analytics for this screen; the matching end call is in `onPause`.
		MobclickAgent.onPageStart("MainScreen");
		hideDicListPopup();
		// check暂停状态
		stopTimer = false;
		if (messageCountModel != null && messageCountModel.getTotal() > 0) {
			noticeView.setVisibility(View.VISIBLE);
			noticeView.setText("" + messageCountModel.getTotal());
		} else {
			noticeView.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the score tip and category label according to two stored switches. It then moves each
	 * so that one alone is centred, and both together are placed side by side with the tip on the
	 * right.
	 */
	private void initViewCategory_today() {

		// 初始化分类和计分界面
		if (!(UserInfoUtils.getUserBooleanInfo(context, "check_today", false))) {
			tipTextView.setVisibility(View.INVISIBLE);
		} else {
			tipTextView.setVisibility(View.VISIBLE);
		}
		if (!(UserInfoUtils.getUserBooleanInfo(context, "check_chtegory", false))) {
			tv_category.setVisibility(View.INVISIBLE);
		} else {
			tv_category.setVisibility(View.VISIBLE);
		}

		if (tipTextView.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_category
					.getLayoutParams();
			// A rule value of 0 removes `CENTER_HORIZONTAL` from the category label.
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_category
					.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		}
		if (tv_category.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipTextView
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipTextView
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		}

	}

	/**
	 * The title is the fixed prefix plus the stored category name, or the "all" string when no
	 * name is stored.
	 */
	private void changeTitle() {
		String class_name = UserInfoUtils.getUserInfo(context, "cat_name");
		if (TextUtils.isEmpty(class_name)) {
			class_name = getString(R.string.string_current_calssify)
					+ getString(R.string.all);
			tv_category.setText(class_name);
		} else {
			class_name = getString(R.string.string_current_calssify)
					+ class_name;
			tv_category.setText(class_name);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
		hideDicListPopup();
		// Stops the tip reminder while hidden. `run` records that it stopped instead of
		// rescheduling.
		stopTimer = true;
		vocabularyFlag = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in `initNoticeBroadReceiver` called from `initValues`.
		getActivity().unregisterReceiver(noticeReceiver);
	}

	/**
	 * `setCurrentItem` on the page already shown does not fire `onPageSelected`, so voice is
	 * started here for that case. Otherwise the page listener plays it. `mFragmentList` must
	 * already be built.
	 */
	private void changeFragment(int index) {
		if (mvpMain.getCurrentItem() == index && mFragmentList.size() > index) {
			AnswerSubFragment fragment = (AnswerSubFragment) mFragmentList
					.get(index);
			autoPlayVoice(fragment);
		}
		mvpMain.setCurrentItem(index);
	}

	private void changeToLeftFragment() {
		mvpMain.getCurrentItem();
	}

	private void changeToRightFragment() {
		// Moves one page toward index 0, where the newest question sits. It does nothing on the
		// first page.
		int current = mvpMain.getCurrentItem();
		if (current > 0) {
			changeFragment(current - 1);
		}
	}

	/**
	 * Returns to index 0, the question still waiting for an answer.
	 */
	private void changeToTopFragment() {
		changeFragment(0);
	}

	/**
	 * Views tagged "share" go to sharing; untagged views are dispatched by id.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() == null) {
			switch (v.getId()) {
				case R.id.ll_dic_choose:
					chooseDic();
					break;
				case R.id.iamge_search_notebook:
					if (TryStartToast.isLogin(context)) {
						AnswerDataManager.doForWheat(getActivity(),
								"paraphrase-word");
					}
					searchWord();
					break;
				case R.id.tv_answer_select:
					showLevelWindow();
					break;
				case R.id.tv_answer_reset:
					showRestartDialog();
					break;
				case R.id.ll_answer_pull_to_change_comment:
				case R.id.image_answer_tocomment:
					getActivity().startActivity(
							new Intent(context, CommentActivity.class));
					getActivity().overridePendingTransition(
							R.anim.base_window_in_right,
							R.anim.base_window_in_right);
					break;
				case R.id.tv_base_top_more:
					Intent intent = new Intent(context, UserInfoActivity.class);
					startActivity(intent);
				default:
					break;
			}
		} else if (v.getTag().equals("share")) {
			// 分享模块
			MyShareSdk.shareInfo(context);

		}

	}

	/**
	 * Reads and trims the box. Example: "  apple " is searched as "apple", written back and the
	 * cursor placed after the fifth character.
	 */
	private void searchWord() {
		word = edit_search_content.getText().toString().trim();
		searchWord(word);
	}

	private void searchWord(String searWord) {
		DictionaryManager.getInstance().searchWord(context, searWord);
		edit_search_content.setText(searWord);
		edit_search_content.setSelection(searWord.length());
		// Moving focus to the container takes it off the box, so its cursor stops blinking after
		// the search.
		containerBaseLayout.requestFocus();
	}

	/**
	 * Toggles the dictionary popup using `isShowPop`.
	 */
	private void chooseDic() {
		if (!isShowPop) {
			showDicListPopup(dicPopupView);
		} else {
			hideDicListPopup();
		}
	}

	/**
	 * 关闭词典弹窗
	 */
	private void hideDicListPopup() {

		// Dismissing runs the popup's dismiss listener, which clears `isShowPop`. The reference is
		// dropped so a new popup is built on the next open.
		if (dicPopupWindow != null) {
			dicPopupWindow.dismiss();
			dicPopupWindow = null;
		}
	}

	static class ViewHolder {
		ImageView dic_icon;
	}

	// 箭头动画
	private void setAnimation() {
		if (isShowPop == true) {
			// Zero duration makes the arrow snap to 180 degrees while open and back to 0 when
			// closed.
			ObjectAnimator.ofFloat(answer_arrow, "rotation", 0.0F, 180.0F)
					.setDuration(0).start();
		} else {
			ObjectAnimator.ofFloat(answer_arrow, "rotation", 180.0F, 0.0F)
					.setDuration(0).start();
		}

	}

	/**
	 * 显示词典选择弹窗
	 * 
	 * @param view
	 *            布局
	 */
	private void showDicListPopup(View view) {

		// The popup is 20 pixels wider than the dictionary selector and drops below the search
		// row.
		int width = llChooseDic.getWidth();
		width = width + 20;
		dicPopupWindow = new PopupWindow(view, width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 下面的属性可以保证点击无焦点后自动关闭
		dicPopupWindow.setFocusable(true);
		dicPopupWindow.setTouchable(true);
		// 注意 千万别把背景设置为null
		dicPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 点击外部关闭
		dicPopupWindow.setOutsideTouchable(true);

		PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				isShowPop = false;
				setAnimation();

				// 延迟恢复点击，避免关闭弹窗的点击再次打开弹窗
				Handler mHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							case 1:
								llChooseDic.setOnClickListener(AnswerFragment.this);
								break;
							default:
								break;
						}
					}

				};
				mHandler.sendEmptyMessageDelayed(1, 100);
			}
		};

		dicPopupWindow.setOnDismissListener(dismissListener);

		// Applies the settings made above before the popup is shown.
		dicPopupWindow.update();
		dicPopupWindow.showAsDropDown(ll_word_search);

		isShowPop = true;

		setAnimation();

		// Removed while open so that a tap on the selector only dismisses the popup through the
		// outside touch. The dismiss listener restores it.
		llChooseDic.setOnClickListener(null);

	}

	/**
	 * Loads the dictionary list one second later. Results arrive through
	 * `mDictionaryManagerCallback`.
	 */
	private void getDicList() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initDicList();
			}
		}, 1000);
	}

	private void initDicList() {
		DictionaryManager.getInstance().initialGetDictionaryList(
				mDictionaryManagerCallback);

	}

	/**
	 * 显示词典列表
	 */
	private void setDataForDicList(
			final List<DictionaryNewIconModel> dictionaryIconModelList) {
		// Binds the list. A tap updates the icon, stores the choice by name, repeats the current
		// search with the new dictionary if the box is not empty, and closes the popup.
		dictionaryListAdapter = new DictionaryNewListAdapter(context,
				dictionaryIconModelList);
		lvChooseDic.setAdapter(dictionaryListAdapter);
		lvChooseDic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				DictionaryNewIconModel model = dictionaryIconModelList
						.get(position);
				updateCurrentSelectDicImage(model);

				DictionaryManager.getInstance().updateCurrentCheckDic(
						model.name);
				word = edit_search_content.getText().toString().trim();
				if (!TextUtils.isEmpty(word)) {
					searchWord();
				}
				hideDicListPopup();
			}
		});
		dictionaryListAdapter.notifyDataSetChanged();
	}

	private void updateCurrentSelectDicImage() {
		DictionaryNewIconModel selectDic = DictionaryManager.getInstance()
				.getCurrentDic();
		updateCurrentSelectDicImage(selectDic);
	}

	/**
	 * Prefers the decoded bitmap, then the icon address with the default icon as placeholder. If
	 * neither exists, the current image stays.
	 */
	private void updateCurrentSelectDicImage(DictionaryNewIconModel selectDic) {
		if (selectDic != null && selectDic.dictionaryIcon != null) {
			iv_ic_dic.setImageBitmap(selectDic.dictionaryIcon);
		} else if (selectDic != null && selectDic.model != null && selectDic.model.icon != null) {
			ImageLoadingUtils.getImage(iv_ic_dic, selectDic.model.icon,
					R.mipmap.ic_dic_new);
		}

	}

	/**
	 * Called by `SearchHistory` when an entry is picked. The entry is put in the box and searched.
	 */
	@Override
	public void search(String text) {
		edit_search_content.setText(text);
		searchWord();
	}

	int myScore = 0;

	/**
	 * Adds points reported by `AnswerDataManager`. `setDataByModel` resets the total to the
	 * server's value on each load or answer.
	 */
	@Override
	public void callBack(int score) {
		myScore += score;
		tipTextView.setText(String.format(getString(R.string.answer_tip_text),
				myScore + ""));

	}

	@Override
	public void onLoadFailedCallback() {
		onReloadData();
	}

	/**
	 * 重新提醒
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			if (stopTimer) {
				hasStop = true;
			} else {
				handler.removeCallbacks(clickRun);
				if (showAnim != null) {
					showAnim.cancel();
				}
				if (hideAnim != null) {
					hideAnim.cancel();
				}
				// Cancelling `hideAnim` fires its end listener, which sets the tip invisible.
				// `showTip` is called afterwards and makes it visible again.
				showTip();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideTip();
					}
				}, 2000);
				handler.postDelayed(this, 10000);

			}

		}
	};
	/**
	 * Chooses the request by flags: neither gives the default question (logged as an action for
	 * logged-in users), the category flag wins over the level flag, otherwise the stored level is
	 * sent. The parsed model is written before the message is sent, so the handler reads a
	 * complete value.
	 */
	private void getDefaultAnswer(final boolean ischangeCategory,
			final boolean ischangeLevel) {

		loadinglayout.onLoadding(loadinglayout, mvpMain);
		new Thread(new Runnable() {

			@Override
			public void run() {
				ParseModel model;
				if (!ischangeCategory && !ischangeLevel) {
					if (TryStartToast.isLogin(context)) {
						AnswerDataManager.doForWheat(getActivity(),
								"Question-index");
					}
					model = AnswerDataManager
							.getDefaultQuestion(getActivity());
				} else if (ischangeCategory) {
					model = AnswerDataManager.getDefaultQuestionByChangeCategory(getActivity(), cat_id);
				} else {
					model = AnswerDataManager.getDefaultQuestionByChangeLevel(getActivity(), level);
				}

				Message msg = handler.obtainMessage();
				if (model != null) {
					// "200" parses the result as question data. Codes that `CodeCompareUtils`
					// treats as above zero become `GET_ERROR` with the server's error model. A
					// null model or any other code becomes `NET_ERROR`.
					if (model.getCode() != null
							&& model.getCode().equals(CODE_SUCC)) {
						msg.what = GET_DATA;
						answerDefaultModel = ModelUtil.getModel(
								AnswerDefaultNewInterfaceModel.class,
								model.getResult(), false);
					} else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
						ErrorModel errorModel = ModelUtil.getModel(
								ErrorModel.class, model.getResult(), false);
						msg.what = GET_ERROR;
						msg.obj = errorModel;

					} else {
						msg.what = NET_ERROR;
					}
				} else {
					msg.what = NET_ERROR;
				}
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}

		}).start();
	}

	private int pageIndex = 1;

	/**
	 * 学员答题
	 * 
	 */
	private void answerQuestion(final String op) {
		((AnswerSubFragment) mLinksFragmentPagerAdapter.getItem(mvpMain
				.getCurrentItem())).showProgress();
		final String user_id = UserInfoUtils.getUserID(context);
		TryStartToast.getTouristId(context);
		// 以请求标识去重，避免同一题目重复提交；标识只算一次，移除时不受之后换题的影响
		final String answerKey = "http://wheat.example/V3/Question/answer" + user_id + cat_id + word_id;
		// A tap on the same word while its request is in flight finds the key already present and
		// sends nothing.
		if (!GetPostUtil.urls.contains(answerKey)) {
			GetPostUtil.urls.add(answerKey);
			new Thread(new Runnable() {
				@Override
				public void run() {
					ParseModel model = AnswerDataManager.answerQuestion(
							getActivity(), cat_id, word_id, op);

					Message msg = handler.obtainMessage();
					if (model != null) {
						if (model.getCode() != null
								&& model.getCode().equals(CODE_SUCC)) {
							answerNewModel = ModelUtil.getModel(
									AnswerNewInterfaceModel.class,
									model.getResult(), false);
							// With double play on, `ANSWER` is sent only after the answer's voice
							// finishes, and the key is removed in that callback. The `return`
							// skips the common removal below.
							boolean isDoublePlay = UserInfoUtils.getUserBooleanInfo(context, "check_double_play",
									false);
							if (isDoublePlay) {
								final AnswerSubFragment fragment = (AnswerSubFragment) mFragmentList
										.get(mvpMain.getCurrentItem());
								// 播放两遍答案读音
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										fragment.playWordVoice(new VoicePlayManager.VoicePlayCallback() {
											@Override
											public void onVoicePlayCallback(boolean flag) {
												Message msg = handler
														.obtainMessage();
												msg.what = ANSWER;
												GetPostUtil.urls.remove(answerKey);
												handler.sendMessage(msg);
											}
										});
									}
								});
								return;
							}
							msg.what = ANSWER;
						} else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
							ErrorModel errorModel = ModelUtil.getModel(
									ErrorModel.class, model.getResult(), false);
							msg.what = GET_ERROR;
							msg.obj = errorModel;
							msg.arg1 = 1;
						} else {
							msg.what = NET_ERROR;
							msg.arg1 = 1;
						}
					} else {
						msg.what = NET_ERROR;
						msg.arg1 = 1;
					}
					GetPostUtil.urls.remove(answerKey);
					handler.sendMessage(msg);
				}
			}).start();
		}
	}



	/**
	 * 重新开始
	 */
	private void restartQuestion() {
		if (TryStartToast.isLogin(context)) {
			AnswerDataManager.doForWheat(context, "Question-restart");
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ParseModel model = AnswerDataManager.restartQuestion(context, cat_id);
				Message msg = handler.obtainMessage();
				if (model != null) {
					if (CODE_SUCC.equals(model.getCode())) {
						msg.what = RESTART;
					} else {
						msg.what = NET_ERROR;
						msg.arg1 = 1;
					}
				} else {
					msg.what = NET_ERROR;
					msg.arg1 = 1;
				}

				handler.sendMessage(msg);
			}
		}).start();
	}

	private int posi = 0;
	/**
	 * Handles worker results on the looper of the thread that created the fragment. It drops
	 * messages once the fragment is no longer added, then closes any open dialog and progress
	 * before dispatching.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			if ( !isAdded()) {
				return;
			}

			super.handleMessage(msg);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Closes the spinner shown by `answerQuestion` on the current page, if any pages
			// exist.
			if (mLinksFragmentPagerAdapter != null
					&& mLinksFragmentPagerAdapter.getCount() > 0)
				((AnswerSubFragment) mLinksFragmentPagerAdapter
						.getItem(mvpMain.getCurrentItem())).closeProgress();
			dismissProgressDialog();

			switch (msg.what) {
				case NET_ERROR:
					loadinglayout.onLoadFailed(loadinglayout, mvpMain);
					Log.i(TAG,
							"handleMessage: ----------------NET_ERROR------------------------------------------");
					break;
				case GET_ERROR:
					loadinglayout.onLoadFailed(loadinglayout, mvpMain);
					break;
				case GET_DATA:
					initViewCategory_today();
					loadinglayout.onLoadSuccess(loadinglayout, mvpMain);
					// A visitor who is not logged in and has no stored visitor id takes the
					// server's `user_id`, then push binding runs for it.
					if (!TryStartToast.isLogin(context) && TextUtils.isEmpty(UserInfoUtils.getUserInfo(getActivity(), "tourist_id"))) {
						TryStartToast.saveTouristId(context, answerDefaultModel.getUser_id());
						((WordWheatApplication) getActivity().getApplication()).bindPushId();
					}
					// The cache sync runs in the background after each successful question load.
					syncServerInfoToLocalCache();
					setDataByModel(answerDefaultModel, null);
					break;
				case ANSWER:

					setDataByModel(null, answerNewModel);
					break;
				case RESTART:
					// Clears the cached vocabulary info, resets the answered id and reloads the
					// default question for a fresh start.
					UserInfoUtils.restartCacheVacabularyInfo(context);
					currentId = "-1";
					showAnim();
					getDefaultAnswer(false, false);
					break;
			}
		}

	};

	/**
	 * 展示题目，初始化数据
	 * 
	 * @param defaultModel
	 *            首次获取的题目数据，答题后为null
	 * @param newAnswerModel
	 *            答题后返回的题目数据，首次获取时为null
	 */
	private void setDataByModel(AnswerDefaultNewInterfaceModel defaultModel,
								AnswerNewInterfaceModel newAnswerModel) {
		if (!isAdded()) {
			return;
		}
		String fragmentLastWord = null;
		String fragmentLastAnswerWord = null;
		boolean fragmentLastCorrect = false;

		dbModel = new DBWordModel();
		AnswerProgressNewInterfaceModel modelProgress;
		AnswerQuestionInfoNewInterfaceModel questionModel;
		String answerid;
		int fragmentType;
		int answerposition = -1;
		if (newAnswerModel == null) {
			modelProgress = defaultModel.getProgress();
			if(modelProgress!=null){
				tv_vocublary_number.setText(modelProgress.getVocabulary());
				// Level bounds come as strings and are parsed for the level picker's range check.
				lowest_level = Integer.parseInt(modelProgress.getLowest_level());
				highest_level = Integer.parseInt(modelProgress.getHighest_level());
				UserInfoUtils.saveUserInfo(context, "class_radio",
						modelProgress.getTop_cat_id());
				UserInfoUtils.saveUserInfo(context, "cat_id", modelProgress.getCat_id());
				UserInfoUtils.saveUserInfo(context, "cat_name", modelProgress.getCat_name());
			}
			tipTextView.setText(String.format(
					getString(R.string.answer_tip_text),
					defaultModel.getToday_rice()));
			// The score counter restarts from the server's figure, so earlier `callBack` sums are
			// dropped.
			myScore = Integer.valueOf(defaultModel.getToday_rice());
			questionModel = defaultModel.getQuestion();
			if (questionModel != null) {
				answerid = questionModel.getId();
			} else {
				answerid = "";
			}
			changeTitle();
			fragmentType = 0;
		} else {
			modelProgress = newAnswerModel.getProgress();

			questionModel = newAnswerModel.getQuestion();

			answerid = questionModel.getId();
			fragmentType = 1;

			fragmentLastWord = newAnswerModel.getWord();
			fragmentLastAnswerWord = newAnswerModel.getAnswer();

			UserInfoUtils.saveUserInfo(context, "class_radio",
					modelProgress.getTop_cat_id());
			UserInfoUtils.saveUserInfo(context, "cat_id", modelProgress.getCat_id());
			UserInfoUtils.saveUserInfo(context, "cat_name", modelProgress.getCat_name());

			// Compared before `cat_id` is overwritten below, so the title is refreshed only when
			// the server moved the user to another category.
			if (!modelProgress.getCat_id().equals(cat_id)) {
				changeTitle();
			}

			tv_vocublary_number.setText(modelProgress.getVocabulary());

			// A bonus notice is shown only when the value is non-empty and not "0".
			if (!TextUtils.isEmpty(newAnswerModel.getScholarship())
					&& !newAnswerModel.getScholarship().equals("0")) {
				ToastUtils.getInstance().showToast(context,
						newAnswerModel.getScholarship_text());
			}
			tipTextView.setText(String.format(
					getString(R.string.answer_tip_text),
					newAnswerModel.getToday_rice()));
			myScore = Integer.valueOf(newAnswerModel.getToday_rice());

			// Only the exact string "false" counts as wrong; any other value counts as correct.
			if (newAnswerModel.getIs_correct().equals("false")) {
				fragmentLastCorrect = false;
			} else {
				fragmentLastCorrect = true;
			}
		}

		// From here on, the local category and level follow the server's progress data, when
		// present, not the user's last choice.
		if (modelProgress != null) {
			cat_id = modelProgress.getCat_id();
			best_level = modelProgress.getBest_level();
			bestTextView.setText(String.format(getString(R.string.format_best_level), best_level));
			levelTextView.setText(String.format(getString(R.string.format_current_level), modelProgress.getLevel(), "100"));
			level = modelProgress.getLevel();
		}
		selectTextView.setText(R.string.select_level);
		resetTextView.setText(R.string.reset_level);

		// Without a question, only the header texts are updated and no page is built.
		if (questionModel == null) {
			return;
		}
		word_id = questionModel.getId();

		optionsListModels = questionModel.getOptions();

		dbModel.setUser_id(UserInfoUtils.getUserID(context));
		// Category fields come from user info, which the progress branch above has just saved.
		dbModel.setCat_id(UserInfoUtils.getUserInfo(context, "cat_id"));
		dbModel.setCat_name(UserInfoUtils.getUserInfo(context, "cat_name"));

		dbModel.setWord_id(questionModel.getId());

		dbModel.setWord(questionModel.getWord());
		if(newAnswerModel == null){
			dbModel.setLast_word_id("0");
		}
		dbModel.setHas_song(Integer.valueOf(questionModel.getHas_song()));
		dbModel.setMp3(questionModel.getMp3());

		String options_id = "";
		String options_content = "";
		if (optionsListModels != null && optionsListModels.size() > 0) {
			for (int i = 0; i < optionsListModels.size(); ++i) {
				// Each id is prefixed with a comma and the leading comma is cut off afterwards.
				// Example: ids 12, 7, 30 give "12,7,30", and contents a, b, c give "a=b=c".
				options_id = options_id + "," + optionsListModels.get(i).getId();
				if ( i == 0 ) {
					options_content = optionsListModels.get(i).getContent();
				} else {
					options_content = options_content + "=" + optionsListModels.get(i).getContent();
				}

				// The right answer is the option whose id equals the question id, stored as a
				// 1-based position. Example: question id "7" among ids 12, 7, 30 gives 2. With no
				// match it stays -1.
				if (optionsListModels.get(i).getId().equals(answerid)) {// 保存正确答案
					answerposition = i+1;
				}

			}
			if(options_id.length()>0){
				options_id = options_id.trim().substring(1);
			}
		}
		dbModel.setOptions_id(options_id);

		dbModel.setRightanswerid("" + answerposition);
		dbModel.setOptions_content(options_content);
		dbModel.setBest_level(best_level);
		dbModel.setLevel(level);

		// The new question is rebuilt into a fresh pager at index 0. The two flags passed here are
		// ignored for types 0 and 1.
		createFragmentByNewData(generaterSubFragment(fragmentType,
				fragmentLastWord,
				fragmentLastAnswerWord,
				fragmentLastCorrect,
				false,
				false, dbModel));
	}

	/**
	 * Packs the word, options, answer position and audio into the page's arguments. Type 0 is a
	 * fresh question, type 1 follows an answer, and any other type is a history entry that uses
	 * the given flags and stored choice.
	 */
	private AnswerSubFragment generaterSubFragment(int fragmentType,
										String fragmentLastWord,
										String fragmentLastAnswerWord,
										boolean fragmentLastCorrect,
										boolean allowLeft,
										boolean allowRight,
										DBWordModel model) {
		AnswerSubFragment fragment = new AnswerSubFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("DATA_TYPE", fragmentType);
		bundle.putString("WORD_CONTENT", model.getWord());
		bundle.putString("WORD_OPTION_CONTENT", model.getOptions_content());
		bundle.putString("WORD_OPTION_ID", model.getOptions_id());
		bundle.putString("RIGHT_ANSWER_ID", model.getRightanswerid());
		bundle.putString("MP3_PATH", model.getMp3());
		bundle.putInt("HAS_SONG", model.getHas_song());

		if (fragmentType == 0) {
			// This runs before `initViewPage` clears the previous adapter, so left movement is
			// allowed whenever the previous pager had pages. On the first launch there is no
			// adapter, so it is false.
			if (mLinksFragmentPagerAdapter != null
					&& mLinksFragmentPagerAdapter.getCount() > 0) {
				bundle.putBoolean("ALLOW_LEFT_FLAG", true);
			} else {
				bundle.putBoolean("ALLOW_LEFT_FLAG", false);
			}
			bundle.putBoolean("ALLOW_RIGHT_FLAG", false);
		} else if (fragmentType == 1) {
			bundle.putString("LAST_WORD", fragmentLastWord);
			bundle.putString("LAST_ANSWER_WORD", fragmentLastAnswerWord);
			bundle.putBoolean("LAST_ANSWER_CORRECT", fragmentLastCorrect);
			bundle.putBoolean("ALLOW_LEFT_FLAG", true);
			bundle.putBoolean("ALLOW_RIGHT_FLAG", false);
		} else {
			bundle.putString("MY_ANSWER_ID", model.getMyanswerid());
			bundle.putBoolean("ALLOW_LEFT_FLAG", allowLeft);
			bundle.putBoolean("ALLOW_RIGHT_FLAG", allowRight);
		}
		fragment.setArguments(bundle);

		fragment.registerItemClickCallback(mAnswerSubCallback);

		return fragment;
	}

	AnswerSubFragment.OnAnswerSubClickListener mAnswerSubCallback = new AnswerSubFragment.OnAnswerSubClickListener() {

		@Override
		public void onAnswerClicked(int position, String id, View v) {
			// Stores the chosen 1-based position and saves the record locally before the request,
			// so history keeps the answer even if submission fails.
			dbModel.setMyanswerid(position + "");
			manager.insert(dbModel);
			wordTextView = v;
			currentId = id;
			answerQuestion(id);
		}

		@Override
		public void onWordSearch(String word) {
			searchWord(word);
		}

		@Override
		public void onDirectionClicked(boolean isLeftOrRight) {
			if (isLeftOrRight) {
				changeToLeftFragment();
			} else {
				changeToRightFragment();
			}
		}

		@Override
		public void onGoOnAnswerClicked() {
			changeToTopFragment();

		}

		@Override
		public void voiceClickedShowProgress() {

		}

		@Override
		public void voiceClickCloseProgress() {
			if (progressWindow != null) {
			}
		}
	};

	/**
	 * 显示圆形的进度
	 */
	private void showProgress() {
		// Reuses one popup, measured once, and dismisses any earlier showing before showing it
		// again below the search row.
		if (progressWindow != null) {
			progressWindow.dismiss();
		}

		if (progressWindow == null) {

			View loadding = View.inflate(context, R.layout.popup_answer, null);

			progressWindow = new PopupWindow(loadding,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置悬浮窗背景
			progressWindow.setBackgroundDrawable(new BitmapDrawable());
			progressWindow.setOutsideTouchable(false);
			progressWindow.setTouchable(true);
			progressWindow.setFocusable(true);

			loadding.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			mShowMorePopupWindowWidth = loadding.getMeasuredWidth();
			mShowMorePopupWindowHeight = loadding.getMeasuredHeight();

		}

		progressWindow.showAsDropDown(ll_word_search, DensityUtil.dip2px(context, 16), DensityUtil.dip2px(context, 12));
	}

	/**
	 * Ends a short manual tip display and restarts the 10-second reminder.
	 */
	private Runnable clickRun = new Runnable() {
		@Override
		public void run() {
			hideTip();
			// 重新计时
			handler.postDelayed(run, 10000);

		}
	};

	/**
	 * Level picker sized to a quarter of the screen width and a third of its height, dropping
	 * below the select/reset row.
	 */
	private void showLevelWindow() {
		View view = View.inflate(context, R.layout.window_level_select, null);
		popupWindow = new PopupWindow(view);

		ListView listView = (ListView) getView(view, R.id.lv_string);
		listView.setBackgroundResource(R.drawable.shape_lv_bg);
		listView.setAdapter(new LevelListAdapter(context, levelList, lowest_level, highest_level));
		listView.setTag("level");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 过滤无效等级
				int levelValue = Integer.parseInt(levelList.get(position));
				// The range check includes both ends. Example: with bounds 3 and 8, picking "5"
				// loads level 5 while "9" only shows a toast.
				if (levelValue <= highest_level && levelValue >= lowest_level) {
					level = levelList.get(position);
					popupWindow.dismiss();
					showAnim();
					getDefaultAnswer(false, true);

				} else {
					ToastUtils.getInstance().showToast(context, R.string.category_invalid);
				}
			
			}
		});

		// 设置弹出窗体的宽和高
		int width = ScreenUtils.getScreenWidth(context) / 4;
		int height = ScreenUtils.getScreenHeight(context) / 3;
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lParams = getActivity().getWindow()
						.getAttributes();
				lParams.alpha = 1f;
				getActivity().getWindow().setAttributes(lParams);
			}
		});
		// 设置背景透明度
		WindowManager.LayoutParams lParams = getActivity().getWindow().getAttributes();
		lParams.alpha = 1f;
		getActivity().getWindow().setAttributes(lParams);
		popupWindow.showAsDropDown(llSelectTextView);

		// 设置默认选中
		if (!(level.isEmpty())) {
			// Scrolls to the current level. Example: level "5" selects row 4, because rows are
			// 0-based and start at "1".
			listView.setSelection(Integer.parseInt(level) - 1);
		}

	}

	private void showAnim() {
	}

	/**
	 * A confirmation dialog; only the confirm button restarts.
	 */
	private void showRestartDialog() {
		DialogUtils
				.showOptionDialogNoContent(context,
						getString(R.string.hint_restart_check),
						new OnOptionDialogClickListener() {
							@Override
							public void onClick(Dialog dialog, View view) {
								// 确认信息
								restartQuestion();
								dialog.dismiss();
							}
						}, new OnOptionDialogClickListener() {
							@Override
							public void onClick(Dialog dialog, View view) {

								dialog.dismiss();
							}
						}, true);
	}

	/**
	 * Opens the dictionary for `text`, the value restored in `onResume`, not the box's current
	 * content. Clearing the global flag stops further scroll callbacks from opening it again.
	 */
	private void JumpToNext() {
		if (!text.isEmpty()) {
			Intent intent = new Intent(getContext(), DictionaryActivity.class);
			intent.putExtra("word", text);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, 0);
			ConstantParam.ANSWER_SLIDE_END_STATUS = false;

		}
	}

	/**
	 * Saves history in the same JSON form `initHistoryList` reads, and detaches the dictionary
	 * callback so it stops touching this view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		SharedPreferences sp = getActivity().getSharedPreferences("search_history", Context.MODE_PRIVATE);
		Gson gson = new Gson();
		String text = gson.toJson(historyList);
		sp.edit().putString("ask_history", text).commit();
		DictionaryManager.getInstance().unregisterCallback(
				mDictionaryManagerCallback);
	}

	private class mOnPageChangeListener implements LinksLeftViewPager.OnPageChangeListener {

		public mOnPageChangeListener() {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
			// 右边缘效果未结束时跳转到词典页
			if (rightEdge != null && !rightEdge.isFinished()
					&& ConstantParam.ANSWER_SLIDE_END_STATUS) {
				JumpToNext();
			}
		}

		@Override
		public void onPageSelected(int position) {
			AnswerSubFragment fragment = (AnswerSubFragment) mFragmentList.get(position);
			autoPlayVoice(fragment);
			/** 最后一页时，需要继续读新数据 */
			if (position == mFragmentList.size() - 1 && !isReachBottom) {
				createFragmentByDatabase();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	/**
	 * 用于判断进入后台后是否还存在checkTimer
	 */
	boolean stopTimer;
	/**
	 * 标记是否调用了stop方法
	 */
	boolean hasStop;

	/**
	 * Refreshes the page's voice icon. With auto play on and no settings refresh, it plays after
	 * 300 ms if the page is still attached. A pending language-change flag takes the place of one
	 * playback and is cleared in both branches, so it only affects the first selection.
	 */
	private void autoPlayVoice(final AnswerSubFragment fragment) {
		fragment.updateVoicePlayImage();
		boolean isAuto = UserInfoUtils.getUserBooleanInfo(context, "auto_play_voice", false);
		if (isAuto && !isUpdateBySettingChanged) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 延迟播放（判断页面是否存在）
					if (fragment.getActivity() != null) {
						if (isStartWithChangeLanguage) {
							isStartWithChangeLanguage = false;
						} else {
							fragment.playWordVoice();
						}

					}
				}
			}, 300);
		} else if ( isStartWithChangeLanguage ) {
			isStartWithChangeLanguage = false;
		}
	}

	private void showAnserTimer(){
		handler.postDelayed(run, 10000);
		
	}
	
	/**
	 * Shows the tip at once for 2 seconds. It cancels both timers and fades first so an earlier
	 * cycle cannot hide it early; `clickRun` then restarts the reminder.
	 */
	private void showAndHideSecond(){
		handler.removeCallbacks(run);
		handler.removeCallbacks(clickRun);

		if (showAnim != null) {
			showAnim.cancel();
		}
		if (hideAnim != null) {
			hideAnim.cancel();
		}
		showTip();

		handler.postDelayed(clickRun, 2000);

	}
	/**
	 * One-second fade-in. The animator is created once and restarted from the beginning if it is
	 * still running.
	 */
	private void showTip() {

		tipTextView.setVisibility(View.VISIBLE);
		if (showAnim == null) {
			showAnim = ObjectAnimator.ofFloat(tipTextView, "alpha", 0f, 1f);
			showAnim.setDuration(1000);
			showAnim.start();
		} else {
			if (showAnim.isRunning()) {
				showAnim.cancel();
			}
			showAnim.start();

		}
	}

	private void hideTip() {

		// One-second fade-out. The listener, attached on first creation, sets the tip invisible
		// whenever the fade ends, including after `cancel`.
		if (hideAnim == null) {
			hideAnim = ObjectAnimator.ofFloat(tipTextView, "alpha", 1f, 0f);
			hideAnim.setDuration(1000);
			hideAnim.start();
			hideAnim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					tipTextView.setVisibility(View.INVISIBLE);

				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}
			});

		} else {
			if (hideAnim.isRunning()) {
				hideAnim.cancel();
			}
			hideAnim.start();

		}

	}
	/**
	 * `isCursorVisible` exists only from API 16, hence the version check; older devices always set
	 * the cursor visible.
	 */
	private void setCursor() {
		edit_search_content.requestFocus();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

			if(!edit_search_content.isCursorVisible()){
				edit_search_content.setCursorVisible(true);
			}
		}else{
			edit_search_content.setCursorVisible(true);
		}
	}

	public void setSearchText(String text) {
		edit_search_content.setText(text);
	}

	/**
	 * 同步服务器的分类、词典、提示信息到本地缓存
	 */
	public void syncServerInfoToLocalCache() {
		Logger.i(TAG, "syncServerInfoToLocalCache");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each request sends the stored server time of its cache, or "0" when its cache is
				// missing.
				String server_time = "0";
				ClassModel cacheModel = UserInfoUtils
						.getCacheClassInfo(context);
				if (cacheModel != null) {
					server_time = cacheModel.getServer_time();
				}
				ParseModel model = AnswerDataManager.getClassList(context,
						server_time);
				if (model != null) {
					if (model.getCode().equals(CODE_SUCC)) {
						Logger.i(TAG, "result==" + model.getResult());
						String cacheClassStringInfo = UserInfoUtils.getCacheClassStringInfo(context);
						if (!model.getResult().equals(cacheClassStringInfo)) {
							UserInfoUtils.saveCacheClassInfo(context, model.getResult());
							Intent intent = new Intent();
							intent.setAction("BROADCAST_ACTION_SYNC_INFO_CLASS");
							context.sendBroadcast(intent);
						}
					} else {
						Logger.e(TAG,
								"syncLocalCacheInfo error: " + model.getCode());
					}
				} else {
					Logger.e(TAG, "syncLocalCacheInfo net error.");
				}

				server_time = "0";
				DictionaryModel dictionaryCacheModel = UserInfoUtils
						.getCacheDictionaryInfo(context);
				if (dictionaryCacheModel != null) {
					server_time = dictionaryCacheModel.getServer_time();
				}
				model = AnswerDataManager.getDictionaryList(context,
						server_time);
				if (model != null) {
					if (model.getCode().equals(CODE_SUCC)) {
						Logger.i(TAG, "result==" + model.getResult());
						String dictionaryStringInfo = UserInfoUtils.getDictionaryStringInfo(context);
						if(!model.getResult().equals(dictionaryStringInfo)){
							UserInfoUtils.saveCacheDictionaryInfo(context, model.getResult());
							Intent intent = new Intent();
							intent.setAction("BROADCAST_ACTION_SYNC_INFO_DICTIONARY");
							context.sendBroadcast(intent);
						}
					} else {
						Logger.e(TAG,
								"syncLocalCacheInfo error: " + model.getCode());
					}
				} else {
					Logger.e(TAG, "syncLocalCacheInfo net error.");
				}

				server_time = "0";
				TipsModel tipsModel = UserInfoUtils.getCacheTipsInfo(context);
				if (tipsModel != null) {
					server_time = tipsModel.getServer_time();
				}
				model = AnswerDataManager.getTipsList(context, server_time);
				if (model != null) {
					if (model.getCode().equals(CODE_SUCC)) {
						Logger.i(TAG, "result==" + model.getResult());
						String tipsStringInfo = UserInfoUtils.getTipsStringInfo(context);
						if (!model.getResult().equals(tipsStringInfo)) {
							UserInfoUtils.saveCacheTipsInfo(context, model.getResult());
						}
					} else {
						Logger.e(TAG,
								"syncLocalCacheInfo error: " + model.getCode());
					}
				} else {
					Logger.e(TAG, "syncLocalCacheInfo net error.");
				}
			}
		}).start();
	}

	/**
	 * Loads one word by id with the same result mapping as `getDefaultAnswer`. It is used for a
	 * question opened from a push.
	 */
	public void getWorldById(final String id) {
		loadinglayout.onLoadding(loadinglayout, mvpMain);
		new Thread(new Runnable() {

			@Override
			public void run() {
				ParseModel model = AnswerDataManager.getWorldById(
						getActivity(), id);
				Message msg = handler.obtainMessage();
				if (model != null) {
					if (model.getCode() != null
							&& model.getCode().equals(CODE_SUCC)) {
						msg.what = GET_DATA;
						answerDefaultModel = ModelUtil.getModel(
								AnswerDefaultNewInterfaceModel.class,
								model.getResult(), false);
					} else if (CodeCompareUtils.isMoreThanZero(model.getCode())) {
						ErrorModel errorModel = ModelUtil.getModel(
								ErrorModel.class, model.getResult(), false);
						msg.what = GET_ERROR;
						msg.obj = errorModel;

					} else {
						msg.what = NET_ERROR;
					}
				} else {
					msg.what = NET_ERROR;
				}
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Static, so its counts are shared by every instance. `createComment` zeroes it, and
	 * `onResume` and the receiver redraw the badge from it.
	 */
	public static MessageCountModel messageCountModel;

	 private void getMessageCount() {
		 new AsyncTask<Void, Void, Void>() {

			 @Override
			 protected Void doInBackground(Void... params) {
				// 等待页面关联到Activity
				int cnt = 0;
				// Waits for the fragment to attach, polling every 500 ms up to 100 times, which is
				// 50 seconds in all.
				while (cnt < 100 && getActivity() == null) {
					++cnt;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				ParseModel model = AnswerDataManager.getMessageCount(getActivity().getApplicationContext());

				if (model != null && "200".equals(model.getCode())) {
					Gson gson = new Gson();
					try {
						// A parse failure is swallowed, leaving the earlier counts in place.
						messageCountModel = gson.fromJson(model.getResult(),
								MessageCountModel.class);
					} catch (Exception e) {
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// The badge changes only when counts exist: it shows the total if above zero and
				// is hidden otherwise.
				if (messageCountModel != null) {
					if (messageCountModel.getTotal() > 0) {
						noticeView.setVisibility(View.VISIBLE);
						noticeView.setText("" + messageCountModel.getTotal());
					} else {
						noticeView.setVisibility(View.GONE);
					}
				}
			}
		}.execute();
	}

	BroadcastReceiver noticeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores the intent's contents and redraws the badge from the static counts.
			if (messageCountModel != null && messageCountModel.getTotal() > 0) {
				noticeView.setVisibility(View.VISIBLE);
				noticeView.setText("" + messageCountModel.getTotal());
			} else {
				noticeView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Listens for the "new_notice" action on the host activity. It must be matched by the
	 * unregister call in `onDestroy`.
	 */
	private void initNoticeBroadReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("new_notice");
		getActivity().registerReceiver(noticeReceiver, filter);
	}

}
