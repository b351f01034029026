/*
 * Home screen: a bottom RadioGroup switches among five fragments kept in list, with buttonslist
 * holding the tab button for each index. initValues fills both lists in the same order, and
 * showFragmentItem pauses and hides the current fragment, shows the chosen one (adding it the
 * first time it is used) and recolours the two buttons, using currentFrag as the shared index. At
 * startup the activity sets the media volume to half and checks for an app update after one
 * second. It also makes the volume keys control the music stream, asks for a second back press
 * within three seconds before closing, and hides the keyboard on a tap below the focused text
 * field.
 */
package com.weltavia.wheat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.albetia.utils.model.VersionModel;
import com.albetia.utils.tools.AppUtils;
import com.albetia.utils.tools.VersionUtils;
import com.albetia.utils.ui.BaseActivity;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.fragment.AnswerFragment;
import com.weltavia.wheat.fragment.ClassGridFragment;
import com.weltavia.wheat.fragment.RKListFragment;
import com.weltavia.wheat.fragment.RankingListFragment;
import com.weltavia.wheat.fragment.ReviewFragment;
import com.weltavia.wheat.model.CheckVersionModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *	首页
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	
	public AudioManager audioMgr;
	public SharedPreferences sp;
	private RadioGroup radioGroup;
	public List<Fragment> list;
	/**
	 * Index into both list and buttonslist of the fragment on screen; it starts at 0, so the first
	 * showFragmentItem call recolours button 0 before showing index 1.
	 */
	private int currentFrag = 0;
	private FragmentManager manager;
	private List<RadioButton> buttonslist;
	public RadioButton classRadioButton;
	public RadioButton answerRadioButton;
	public RadioButton liangCangRadioButton;
	public RadioButton rb_main_notebook;
	public RadioButton rb_main_pk;
	public RadioButton rb_main_userinfo;
	
	private Boolean isclick = false;
	private Boolean isbootclick = true;
	/**
	 * Mirrors the index that onCheckedChanged last chose, for code outside this activity to read.
	 */
	public int visibleposition = 1;
	/**
	 * When true, the next checked-change callback is ignored and the flag is cleared, so a tab
	 * change can happen without switching fragments.
	 */
	private boolean isChangeToLoginToast = false;

	@Override
	protected void initView() {
		sp = getSharedPreferences("activity_config", MODE_PRIVATE);
		View view = View.inflate(context, R.layout.activity_main, null);
		radioGroup = (RadioGroup) getView(view, R.id.rg_main_group);
		classRadioButton = (RadioButton) getView(view, R.id.rb_main_class);
		answerRadioButton = (RadioButton) getView(view, R.id.rb_main_answer);
		liangCangRadioButton = (RadioButton) getView(view, R.id.rb_main_liang_cang);
		rb_main_notebook = (RadioButton) getView(view, R.id.rb_main_notebook);
		rb_main_pk = (RadioButton) getView(view, R.id.rb_main_pk);
		rb_main_userinfo = (RadioButton) getView(view, R.id.rb_main_userinfo);
		
		containerBaseLayout.addView(view);
		setVol();
	}
	
	private void showclasshideanswer(){
		
		classRadioButton.setVisibility(View.VISIBLE);
		// Checking the button fires onCheckedChanged, which switches to the class fragment; the
		// check is skipped when it is already selected.
		if(!classRadioButton.isChecked()){
			classRadioButton.setChecked(true);
		}
		answerRadioButton.setVisibility(View.GONE);
		
	}
	private void showanswerhideclass(){
		
		answerRadioButton.setVisibility(View.VISIBLE);
		if(!answerRadioButton.isChecked())
		answerRadioButton.setChecked(true);
		classRadioButton.setVisibility(View.GONE);
	}
	
    @Override
    protected void initValues() {
    	String language = UserInfoUtils.getUserInfo(context, "language");
    	// Only the value "1" uses the string resources; any other value, including none saved,
    	// shows the English labels.
    	if("1".equals(language)){
    		classRadioButton.setText(R.string.main_bottom_class);
    		liangCangRadioButton.setText(R.string.main_bottom_user);
    		answerRadioButton.setText(R.string.main_bottom_answer);
    	}else{
    		classRadioButton.setText("Category");
    		liangCangRadioButton.setText("Ranking");
    		answerRadioButton.setText("Quiz");
    	}
    	list = new ArrayList<Fragment>();
		// The fragment list and the button list must keep the same index order, because
		// showFragmentItem and onCheckedChanged address both with one index.
		list.add(0, new ClassGridFragment());
		list.add(1, new AnswerFragment());
		list.add(2, new RKListFragment());
		list.add(3, new ReviewFragment());
		list.add(4, new RankingListFragment());
		buttonslist = new ArrayList<RadioButton>();
		buttonslist.add(0, classRadioButton);
		buttonslist.add(1, answerRadioButton);
		buttonslist.add(2, rb_main_pk);
		buttonslist.add(3, rb_main_notebook);
		buttonslist.add(4, liangCangRadioButton);
		manager = getSupportFragmentManager();
		showFragmentItem(1);
		answerRadioButton.setChecked(true);
        topBaseLayout.setVisibility(View.GONE);
        getNewVersion();
    }
    
    @Override
    protected void initListeners() {
    	radioGroup.setOnCheckedChangeListener(this);
    }
    
    public void showclass(){
    	isclick = true;
    	Drawable d1 = getResources().getDrawable(R.drawable.selector_main_index_class);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its minimum size first.
		d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
		classRadioButton.setCompoundDrawables(null, d1, null, null);
		classRadioButton.setTextColor(Color.parseColor("#a3cf06"));
		classRadioButton.setText(R.string.main_bottom_class);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Puts the audio mode back to normal whenever the screen leaves the foreground.
        audioMgr.setMode(AudioManager.MODE_NORMAL);
        MobclickAgent.onPause(this);
    }
    
    /**
     * 获取新版本号
     */
    private void getNewVersion() {
    	Handler handler = new Handler();
    	// The update check runs one second after startup instead of during initialisation.
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				newVsrsion();
				
			}
		}, 1000);
    	
    }
    private void newVsrsion() {
		// 开始更新版本
		new VersionUtils(context, ConstantParam.BASE_CACHR_DIR + ".apk", false) {

			@Override
			public VersionModel getNewVersionInfo() {
				// The numeric version code is turned into a string by appending "".
				String version = AppUtils.getVerCode(context,
						"com.weltavia.wheat") + "";
				String uid = UserInfoUtils.getUserInfo(context, "id");
				ParseModel updateInfo = UserDataManager
						.checkUpdate(uid, version);
				CheckVersionModel model = null;
				if (updateInfo != null) {
					model = ModelUtil.getModel(CheckVersionModel.class,
							updateInfo.getResult(), false);
				}
				VersionModel vmodel = new VersionModel();
				// A null response or a failed parse leaves an empty VersionModel, which is what
				// VersionUtils receives in that case.
				if (model != null) {
					vmodel.setAddress(model.getUpdate_url());
					vmodel.setEditionNum(model.getApp_version());
					vmodel.setUpdateContent(model.getUpdate_content());
				}
				return vmodel;
			}
		}.getNewVersion();
		
	}
	
    private void showFragmentItem(int posi){
		// Hiding and showing fragments does not run their lifecycle callbacks, so onPause and
		// onResume are called directly when a tab changes.
		list.get(currentFrag).onPause();
		buttonslist.get(currentFrag).setTextColor(Color.parseColor("#ffffff"));
		Fragment fragment = list.get(posi);
		FragmentTransaction ft = manager.beginTransaction();
		if (fragment.isAdded()) {
			fragment.onResume();
		} else {
			ft.add(R.id.fl_main_content, fragment);
		}
		ft.show(fragment);
		ft.hide(list.get(currentFrag));
		ft.commit();
		// The selected tab text turns green (#a3cf06) and the one it replaces turns white.
		buttonslist.get(posi).setTextColor(Color.parseColor("#a3cf06"));
		currentFrag = posi;
    }
    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The flag absorbs only one callback, so the following tab change is handled normally.
		if(isChangeToLoginToast){
			isChangeToLoginToast = false;
			return;
		}
		switch (checkedId) {
		case R.id.rb_main_class:
		    visibleposition = 0;
			showFragmentItem(0);
			break;
		case R.id.rb_main_answer:
		    visibleposition = 1;
			showFragmentItem(1);
			break;
		case R.id.rb_main_pk:
		    visibleposition = 2;
			showFragmentItem(2);
			break;
		case R.id.rb_main_notebook:
		    visibleposition = 3;
			showFragmentItem(3);
			break;
		case R.id.rb_main_liang_cang:
            visibleposition = 4;
			showFragmentItem(4);
			break;

		default:
			break;
		}
	}
    
    public void checkHomeFragment(){
    	// Checking the answer tab goes through onCheckedChanged, which shows fragment 1.
    	answerRadioButton.setChecked(true);
    }
    
	/**
	 * Both overrides are empty and skip super, so no view or fragment state is written when the
	 * activity is stopped.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState){
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

   /**
    * Without super, saved view state is not put back into the widgets.
    */
   @Override	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}
    
   
    private long exitTime;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// 监听该键盘操作 condition to watch return键
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			dialog();
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}


    /**退出软件*/
    protected void dialog() {
		long nowTime = System.currentTimeMillis();
		
		// exitTime starts at 0, so the first press shows the toast; a second press within 3000 ms
		// of that toast finishes the activity, and a later one shows the toast again and restarts
		// the window.
		if( (nowTime - exitTime) > 3000 ){
			Toast toast = Toast.makeText(MainActivity.this,
					R.string.eixt_soft, Toast.LENGTH_SHORT);
			toast.show();
			exitTime = nowTime;
			
		} else {
			finish();
		}
	}
	
	// 获取音频管理器并设置默认音量
	private void setVol(){
		
		audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		initDefaultVoice();
	}
	
	// 监听键盘的音量键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		if( (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ||
				(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {

			// Volume keys always change the music stream, with the volume panel and a feedback
			// sound, and are consumed here.
			audioMgr.adjustSuggestedStreamVolume(
					keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
							AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	// 设置默认的音量
	private void initDefaultVoice() {
		
		int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Integer division rounds down, so a maximum of 15 gives 7; flags 0 changes the volume
		// without showing any UI.
		audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2,
				0);
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        View v = getCurrentFocus();
        // 点击键盘以外的区域，关闭输入法
        if (isShouldHideInputSpecial(v, ev)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The touch is consumed only if the keyboard really closed; focus then moves to the
            // container so the field no longer holds it.
            if (imm != null &&
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
                containerBaseLayout.requestFocus();
                return true;
            }
        }
        // Otherwise the window dispatches the touch normally, and onTouchEvent runs only when no
        // view handled it.
        if (!getWindow().superDispatchTouchEvent(ev)) {
            result = onTouchEvent(ev);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 判断是否点击的是输入框
     *
     * @param v     点击到的控件
     * @param event 触摸事件
     * @return true 为不是输入框
     */
    public boolean isShouldHideInputSpecial(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Only the bottom edge is compared: for a field at top 300 with height 100, bottom is
            // 400, so a tap at y 450 returns true and a tap at y 350 returns false.
            int left = l[0], top = l[1], bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // 保留点击EditText的事件
            return event.getY() > bottom;
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the saved search text from the activity_config preferences so it is not carried
        // into the next launch.
        sp.edit().remove("search_text").commit();
    }
}
