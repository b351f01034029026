/*
 * Hosts the app's five tab pages behind a bottom RadioGroup, keeping the pages in `list` and their
 * buttons in `buttonslist` under the same index. A tab change goes through onCheckedChanged to
 * showFragmentItem, which hides the page at `currentFrag` and shows the chosen one in one
 * transaction. It also starts a delayed update check and routes volume keys to VoicePlayManager.
 * The back key must be pressed twice within three seconds to exit, and touches below a focused
 * EditText hide the keyboard. New intents can switch to the quiz tab for a pushed question or to
 * the music tab at a given position.
 */
package com.weltavia.wheat.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albetia.utils.model.VersionModel;
import com.albetia.utils.tools.AppUtils;
import com.albetia.utils.tools.VersionUtils;
import com.albetia.utils.ui.BaseActivity;
import com.weltavia.wheat.R;
import com.weltavia.wheat.Smileyutils.IMSmilyCache;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.fragment.AnswerFragment;
import com.weltavia.wheat.fragment.ClassGridFragment;
import com.weltavia.wheat.fragment.MusicFragment;
import com.weltavia.wheat.fragment.RankingListFragment;
import com.weltavia.wheat.fragment.ReviewFragment;
import com.weltavia.wheat.model.CheckVersionModelNew;
import com.weltavia.wheat.model.MyGsonBuilder;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.PushQuestionModel;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.utils.VoicePlayManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private FragmentManager manager;
    /**
     * Index into both `list` and `buttonslist`; it starts at 0, so the first showFragmentItem call
     * treats the class tab as the page to hide and recolour.
     */
    private int currentFrag = 0;// 当前显示的fragment的位置
    private RadioGroup radioGroup;
    private List<RadioButton> buttonslist;
    public RadioButton classRadioButton, answerRadioButton, liangCangRadioButton, rb_main_ksong, rb_main_notebook;
    /**
     * Set to the tapped tab's index in onCheckedChanged; it starts at 1 to match the quiz tab
     * shown by default.
     */
    public int visibleposition = 1;

    /**
     * Time of the back press that last showed the exit toast; it starts at 0, so the first press
     * is always more than 3000 ms later and only shows the toast.
     */
    private long exitTime;
    public SharedPreferences sp;

    /**
     * While true, the next checked-change event is swallowed and the flag is cleared, so the tab
     * does not switch for that one event.
     */
    private boolean isChangeToLoginToast = false;

    public static final String EXTRA_START_WITH_CHANGE_LANGUAGE = "extra_start_with_change_language";
    public boolean isStartWithChangeLanguage = false;

    /**
     * Overwritten by dealNotificaiton on every new intent; an intent without the extra resets it
     * to 0.
     */
    public int intoType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, so the voice singleton is given no reference to this
        // activity.
        VoicePlayManager.getInstance().initVoice(this.getApplicationContext());

        IMSmilyCache mSmileyManager = IMSmilyCache.getInstance();
        mSmileyManager.prepare(this);

        JPushInterface.init(this.getApplicationContext());

        // The quiz tab has no view yet; it reads intoType and shows a pushed question on its first load.
        intoType = getIntent().getIntExtra("into_type", 0);
    }

    @Override
    protected void initView() {
        // Same preferences file from which onDestroy removes "search_text".
        sp = getSharedPreferences("activity_config", MODE_PRIVATE);
        View view = View.inflate(context, R.layout.activity_main, null);
        radioGroup = getView(view, R.id.rg_main_group);
        classRadioButton = getView(view, R.id.rb_main_class);
        answerRadioButton = getView(view, R.id.rb_main_answer);
        liangCangRadioButton = getView(view, R.id.rb_main_liang_cang);
        rb_main_ksong = getView(view, R.id.rb_main_music);
        rb_main_notebook = getView(view, R.id.rb_main_notebook);

        // The inflated layout goes into the base class container, and the base title bar is hidden
        // below.
        containerBaseLayout.addView(view);

        isStartWithChangeLanguage = getIntent().getBooleanExtra(EXTRA_START_WITH_CHANGE_LANGUAGE, false);
        topBaseLayout.setVisibility(View.GONE);
    }

    public List<Fragment> list;

    @Override
    protected void initValues() {
        // Indices here must match `buttonslist` and the case numbers in onCheckedChanged; for
        // example rb_main_liang_cang passes 4, which shows RankingListFragment and colours
        // liangCangRadioButton.
        list = new ArrayList<Fragment>();
        list.add(0, new ClassGridFragment());
        list.add(1, getAnswerFragment());
        list.add(2, new MusicFragment());
        list.add(3, new ReviewFragment());
        list.add(4, new RankingListFragment());

        buttonslist = new ArrayList<RadioButton>();
        buttonslist.add(0, classRadioButton);
        buttonslist.add(1, answerRadioButton);
        buttonslist.add(2, rb_main_ksong);
        buttonslist.add(3, rb_main_notebook);
        buttonslist.add(4, liangCangRadioButton);
        // 获取fragment管理
        manager = this.getSupportFragmentManager();
        // 默认显示答题fragment.
        showFragmentItem(1);
        answerRadioButton.setChecked(true);
        getNewVersion();
    }

    /**
     * Builds the quiz page with EXTRA_START_WITH_CHANGE_LANGUAGE set to true in its arguments.
     */
    private AnswerFragment getAnswerFragment() {
        AnswerFragment answerFragment = new AnswerFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_START_WITH_CHANGE_LANGUAGE, true);

        answerFragment.setArguments(args);
        return answerFragment;
    }

    @Override
    protected void initListeners() {
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Restores the class tab's top icon, green text and label; setCompoundDrawables draws nothing
     * unless bounds are set, hence setBounds with the drawable's minimum size.
     */
    public void showclass() {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.selector_main_index_class);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        classRadioButton.setCompoundDrawables(null, drawable, null, null);
        classRadioButton.setTextColor(Color.parseColor("#a3cf06"));
        classRadioButton.setText(R.string.main_bottom_class);
    }

    /**
     * Resumes the analytics session, which onPause closes again.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        // Puts the shared audio state back when the activity leaves the foreground.
        VoicePlayManager.getInstance().initialAudioManagerState();
        MobclickAgent.onPause(this);
    }

    /* 更新 */
    private void getNewVersion() {
        // The Handler is created on the calling thread's looper, and the check runs 1000 ms after
        // initValues.
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                newVsrsion();
            }
        }, 1000);
    }

    /* 更新 */
    private void newVsrsion() {
        // Anonymous VersionUtils whose getNewVersionInfo supplies the server's answer; the
        // download target is the cache directory constant plus ".apk".
        VersionUtils utils = new VersionUtils(context, ConstantParam.BASE_CACHR_DIR + ".apk", false) {
            @Override
            public VersionModel getNewVersionInfo() {
                // The installed version name of this package is what the server compares against.
                String version = AppUtils.getVerName(MainActivity.this.context, "com.weltavia.wheat") + "";
                ParseModel model = UserDataManager.checkUpdateNew(MainActivity.this.context, version);
                CheckVersionModelNew bean = null;
                if (model != null) {
                    Gson gson = new MyGsonBuilder().createGson();
                    // The response's result string is parsed with the project's Gson
                    // configuration; a null model leaves `bean` null.
                    bean = gson.fromJson(model.getResult(), new TypeToken<CheckVersionModelNew>() {
                    }.getType());
                }

                if (bean != null) {
                    // Stored whenever a response was parsed, even when no update is offered.
                    UserInfoUtils.saveUserBooleanInfo(MainActivity.this.context, "is_have_activity", bean.getIs_activity());
                }


                VersionModel version_model = new VersionModel();
                // Only a non-empty method fills in address, method and notes; otherwise an empty
                // VersionModel is returned.
                if (bean != null && bean.getMethod() != null && !bean.getMethod().isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    version_model.setAddress(bean.getUrl());
                    version_model.setMethod(bean.getMethod() == null ? "" : bean.getMethod());
                    // Each note becomes its own line, so ["a", "b"] gives "a\nb\n".
                    for (int i = 0; i < bean.getContent().size(); i++) {// 换行及其缩进距离
                        String msg = bean.getContent().get(i);
                        sb.append(msg + "\n");
                    }
                    version_model.setUpdateContent(sb.toString());
                }

                return version_model;
            }
        };
        utils.getNewVersion();
    }

    // 显示或者隐藏fragment
    private void showFragmentItem(int posi) {
        // 隐藏之前显示的那个fragment
        list.get(currentFrag).onPause();
        // Outgoing tab text turns white; the incoming one turns green below.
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
        // commit() is asynchronous, so the page is added or shown later; onNewIntent forces it
        // with executePendingTransactions when it needs the view at once.
        ft.commit();

        buttonslist.get(posi).setTextColor(Color.parseColor("#a3cf06"));
        currentFrag = posi;
    }

    /**
     * Fires only when the checked button changes; tabs 0, 3 and 4 also pass a label to
     * AnswerDataManager.doForWheat when the user is logged in.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (isChangeToLoginToast) {
            isChangeToLoginToast = false;
            return;
        }
        switch (checkedId) {
            case R.id.rb_main_class: // 0
                if (TryStartToast.isLogin(context)) {
                    AnswerDataManager.doForWheat(context, "Category-lists");
                }
                visibleposition = 0;
                showFragmentItem(0);

                break;
            case R.id.rb_main_answer: // 1
                visibleposition = 1;
                showFragmentItem(1);

                break;

            case R.id.rb_main_music: // 2
                visibleposition = 2;
                showFragmentItem(2);
                break;

            case R.id.rb_main_notebook: // 3
                if (TryStartToast.isLogin(context)) {
                    AnswerDataManager.doForWheat(context, "WrongQuestion-lists");
                }
                visibleposition = 3;
                showFragmentItem(3);

                break;
            case R.id.rb_main_liang_cang: // 4
                if (TryStartToast.isLogin(context)) {
                    AnswerDataManager.doForWheat(context, "Count-rank");
                }
                visibleposition = 4;
                showFragmentItem(4);
                break;

            default:
                break;
        }
    }

    /**
     * Checking the quiz button fires onCheckedChanged, which shows page 1, unless it is already
     * checked.
     */
    public void checkHomeFragment() {
        answerRadioButton.setChecked(true);
    }

    // 不保存也不恢复实例状态
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    /**
     * Because super is not called, the fragment manager's state is not written to the bundle, so a
     * recreated activity does not restore old pages next to those built in initValues.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * The first back-key down, not a repeat, is consumed here before any view or fragment sees it,
     * so the default back handling is not reached; all other keys go through normally.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean b = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            dialog();
            b = true;
        } else {
            b = super.dispatchKeyEvent(event);
        }

        return b;
    }

    /**
     * First press shows the toast and records the time; a press within 3000 ms finishes. E.g.
     * presses at 10000 and 12000 ms exit (2000 ≤ 3000), but 10000 then 14000 shows the toast again
     * and resets the time.
     */
    protected void dialog() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - exitTime) > 3 * 1000) {
            Toast toast = Toast.makeText(this, R.string.eixt_soft, Toast.LENGTH_SHORT);
            toast.show();
            exitTime = currentTime;
        } else {
            finish();
        }
    }

    /**
     * Volume keys adjust the player's volume and are consumed; every other key goes to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean is_handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                VoicePlayManager.getInstance().adjustVolume(keyCode);
                is_handled = true;
                break;
            default:
                is_handled = super.onKeyDown(keyCode, event);
                break;
        }

        return is_handled;
    }

    // 点击输入框以下区域时隐藏软键盘
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // When the keyboard was actually open and is now hidden, the whole touch is consumed and
        // no view receives it; if it was not open, the touch is dispatched as usual.
        if (isShouldHideInputSpecial(v, ev)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (imm.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
                    //隐藏软键盘的同时把焦点置为其他
                    containerBaseLayout.requestFocus();
                    return true;
                }

            }
        }

        // Window first, then the activity's own onTouchEvent if nothing in the window took the
        // touch.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * 判断是否需要隐藏软键盘
     */
    public boolean isShouldHideInputSpecial(View v, MotionEvent event) {
        // Only a focused EditText counts. Its bottom is top + height, so with top 200 and height
        // 80 a touch at y 300 hides the keyboard, while y 250 or any touch above the field does
        // not.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            int bottom = top + v.getHeight();

            // 点击在输入框下方时隐藏
            if (event.getY() > bottom) {
                return true;
            } else {

                return false;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // commit() writes synchronously, so the saved search text is gone before the activity is
        // torn down.
        sp.edit().remove("search_text").commit();
        // Returns the volume that the volume keys may have changed.
        VoicePlayManager.getInstance().resetDefaultVolume(this);
    }

    /**
     * Created on the first signDay call and reused afterwards.
     */
    Dialog dialog;

    /**
     * Counts down from 2 once a second, showing "2", "1", "0" and then dismissing; the close
     * button can dismiss earlier, and the countdown then finds it not showing.
     */
    public void signDay() {
        time = 2;
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog);
            View view = View.inflate(this, R.layout.sign_day_dialog_layout, null);
            dialog.setContentView(view);
            tiemTv = (TextView) view.findViewById(R.id.revert_time);
            dialog.setCanceledOnTouchOutside(false);
            view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();

        handler.post(new Runnable() {
            @Override
            public void run() {

                tiemTv.setText(String.valueOf(time));
                time--;
                if (time >= 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    // Skips the dismiss once the activity is finishing.
                    if (!isFinishing()) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                }
            }
        });


    }

    TextView tiemTv;
    /**
     * Created during construction, so the countdown runs on the main thread and can touch tiemTv.
     */
    Handler handler = new Handler();
    int time = 2;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealNotificaiton(intent);
        final int position = intent.getIntExtra("position", -1);
        // Intents without "position" get -1 and skip the music handling.
        if (position != -1) {
            // The music tab is shown first; its pages exist once it has been laid out, so the
            // position and the path are handed on after that, even when the tab was never opened.
            rb_main_ksong.setChecked(true);
            // Runs the transaction queued by the checked listener now, so the music page is added
            // and getView() below returns its view.
            manager.executePendingTransactions();
            final MusicFragment fragment = (MusicFragment) list.get(2);
            final String local_path = intent.getStringExtra("local_path");
            fragment.getView().post(new Runnable() {
                @Override
                public void run() {
                    fragment.setCurrent(position);
                    if (!TextUtils.isEmpty(local_path)) {
                        fragment.setUpData(local_path);
                    }
                }
            });
        }
    }

    /**
     * Only into_type 1 with a push_info of type 1 acts: it switches to the quiz tab if needed and
     * asks the quiz page for that word id. Any exception, such as a failed cast, silently ends
     * handling.
     */
    private void dealNotificaiton(Intent intent) {
        intoType = intent.getIntExtra("into_type", 0);
        if (intoType == 1) {
            try {
                PushQuestionModel model = (PushQuestionModel) intent.getSerializableExtra("push_info");
                if (model != null && model.type == 1) {
                    if (currentFrag != 1) {
                        answerRadioButton.setChecked(true);
                    }
                    AnswerFragment fragment = (AnswerFragment) list.get(1);
                    fragment.getWorldById(model.word_id);
                }
            } catch (Exception e) {
                return;
            }
        }
    }

}
