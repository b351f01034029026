/*
 * Builds a two-level emoticon keyboard bound to an EditText. An outer ViewPager has one page per
 * pack from IMSmilyCache, and each of those pages holds an inner ViewPager of grid pages built
 * cell by cell. A row of indicator icons under the outer pager switches packs on click and is
 * highlighted as the pager scrolls. Touching a cell in a type 1 pack splices that cell's shortcut
 * text into the EditText at the cursor, while a type 2 cell is instead decoded into a cached PNG
 * file. A delete button appears only on type 1 pages and sends backspace key events, repeating
 * every 50 ms while held after a long click. The EditText must be set through newInstance or
 * setEdittv before any cell or delete button is touched.
 */
package com.weltavia.wheat.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltavia.wheat.R;
import com.weltavia.wheat.Smileyutils.CirclePageIndicator;
import com.weltavia.wheat.Smileyutils.IMSmilyCache;
import com.weltavia.wheat.Smileyutils.StorageConstant;
import com.weltavia.wheat.Smileyutils.YWIMSmiley;
import com.weltavia.wheat.adapter.SmileyPagerAdapter;
import com.weltavia.wheat.utils.IMUITools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle order matters: onCreate stores the activity as mContext, onCreateView builds every
 * view from it, and onDestroy stops the repeating delete runnable.
 */
public class FaceViewFragment extends Fragment {
    // 日志TAG
    private static final String TAG = "FaceViewFragment";
    // 上下文
    private Context mContext;
    // 视图
    private View mView;
    // 主线程handler
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    // 输入框
    EditText edittv;

    /**
     * Creates the fragment and binds it to the EditText that cell touches and the delete button
     * act on.
     */
    public static FaceViewFragment newInstance(EditText tx) {
        FaceViewFragment myView = new FaceViewFragment();
        myView.setEdittv(tx);
        return myView;
    }

    public void setEdittv(EditText edit) {
        this.edittv = edit;
    }

    /**
     * Centres the outer pager vertically in the space left after subtracting
     * IMUITools.dip2px(mContext, 46) from height, by splitting the leftover between the top and
     * bottom margins. If the view is not built yet, the height is parked in desiredHeight, and
     * initView applies it later. Example: height 600 and a conversion result of 92 give reserve
     * 508; a pager height of 400 gives top and bottom margins of 54, while a pager height of 401
     * gives 53 and 54, so the odd pixel goes to the bottom.
     */
    public void setSmileyPagerHeight(final int height) {
        // A zero height is ignored, which also makes the call from initView do nothing when no
        // height was ever requested.
        if (height == 0) {
            return;
        }

        if (mSmileyOuterPager != null) {
            ViewGroup.LayoutParams l = mSmileyOuterPager.getLayoutParams();
            // The cast requires the outer pager's parent in im_smiley_layout to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) l;
            int reserve = height - IMUITools.dip2px(mContext, 46);
            int displayedHeight = reserve;
            int newTopMargin = (displayedHeight - lp.height) / 2;
            // Margins are rewritten only when the top margin changes; the bottom margin takes the
            // remainder, so top margin plus pager height plus bottom margin equals reserve
            // exactly.
            if (newTopMargin != lp.topMargin) {
                lp.topMargin = newTopMargin;
                lp.bottomMargin = displayedHeight - lp.height - lp.topMargin;
            }
        } else {
            desiredHeight = height;
        }
    }

    /**---------------------------------------------------------------------*-
     *	super method
     *-----------------------------------------------------------------------
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because initView and the later callbacks use mContext; onCreate runs
        // before onCreateView, so it is set when the views are built.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.im_smiley_layout, null);
        initView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops the self-reposting delete runnable, which would otherwise keep posting itself
        // every 50 ms on the main looper after the fragment is gone.
        mUIHandler.removeCallbacks(deleteSmilyRunnable);
        super.onDestroy();
    }

    /**---------------------------------------------------------------------*-
    *	初始化
    *-----------------------------------------------------------------------
    */
    /**
     * 初始化View
     */

    private void initView() {
        // Must run after mView is inflated, because every later method uses the pager and
        // indicator fields filled here; the trailing setSmileyPagerHeight call replays any height
        // requested before the view existed.
        mSmileyOuterPager = (ViewPager) mView.findViewById(R.id.outer_view_pager);
        mOuterPagerIndicator = (LinearLayout) mView.findViewById(R.id.horizontal_outer_indicator);
        initOuterAndInnerPager();
        setSmileyPagerHeight(desiredHeight);
    }


    /**
     *  setup the inner pagers and outer pager
     */
    private void initOuterAndInnerPager() {
        mSmileyManager.getSmileyList();
        // Sized to the pack count, since each pack contributes exactly one outer page.
        List<LinearLayout> outerPagerData = new ArrayList<LinearLayout>(mSmileyManager.getSmileyList().size());
        int smileyIndicatorItemLayotId = -1;
        int smileyIndicatorItemImgId = -1;
        // Each pass builds one outer page and one indicator item in the same order, so indicator
        // child i always maps to outer page i.
        for (YWIMSmiley smiley : mSmileyManager.getSmileyList()) {
            // get the outer View pager items
            View outerViewPagerItemView = LayoutInflater.from(mContext).inflate(R.layout.smiley_detail_layout, null);
            // add the inner pager layout to the list
            LinearLayout innerLayout = (LinearLayout) outerViewPagerItemView.findViewById(R.id.inner_pager_layout);
            outerPagerData.add(innerLayout);
            // get the inner ViewPager and inner PageIndicator
            ViewPager smileyInnerPager = (ViewPager) outerViewPagerItemView.findViewById(R.id.inner_view_pager);
            CirclePageIndicator innerViewPagerIndicator = (CirclePageIndicator) outerViewPagerItemView
                    .findViewById(R.id.inner_pager_indicator);
            // 得到inner pager的Adapter
            SmileyPagerAdapter innerPagerAdapter = getInnerPagerAdapter(smiley);
            // 设置pageviewer的adapter,如果inner pager的Adapter为空，则可能smiley.getSmileyResArray()为空，
            // 或者smiley.getShortCuts()为空，此时不设置adapter。
            if (innerPagerAdapter != null) {
                // A null adapter (a pack with no usable smileys) leaves the inner pager empty and
                // its indicator unbound, but the pack still gets an outer page and an indicator
                // icon.
                smileyInnerPager.setAdapter(innerPagerAdapter);
                innerViewPagerIndicator.setViewPager(smileyInnerPager);
            }
            // 判断得到的pager indicator item view 的layout id;
            if (smileyIndicatorItemLayotId == -1) {
                smileyIndicatorItemLayotId = R.layout.smiley_indicator_item;
            }
            // 判断得到item里面的ImageView id;
            if (smileyIndicatorItemImgId == -1) {
                smileyIndicatorItemImgId = R.id.image;
            }
            // add the view to the outerViewPagerIndicator
            LinearLayout view = (LinearLayout) View.inflate(mContext, smileyIndicatorItemLayotId, null);
            ImageView image = (ImageView) view.findViewById(smileyIndicatorItemImgId);
            // The indicator icon is the pack's first image; a pack with a null or empty image
            // array shows a blank icon.
            if (smiley.getSmileyResArray() != null && smiley.getSmileyResArray().length > 0) {
                image.setImageResource(smiley.getSmileyResArray()[0]);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at click time from the indicator's children, and it
                    // matches the outer page added in the same iteration.
                    int index = mOuterPagerIndicator.indexOfChild(view);
                    mSmileyOuterPager.setCurrentItem(index);
                }
            });
            mOuterPagerIndicator.addView(view);
        }
        mOuterPagerAdapter = new SmileyPagerAdapter(outerPagerData);
        mSmileyOuterPager.setAdapter(mOuterPagerAdapter);
        // Keeps the indicator highlight in step with outer pager scrolling.
        mPageChangeListener = new OutPagerPageChangeListener();
        mSmileyOuterPager.setOnPageChangeListener(mPageChangeListener);
    }

    /**
     * 设置每页大的表情
     *
     * @param smiley    表情类
     * @return innerPagerAdapter
     */
    private SmileyPagerAdapter getInnerPagerAdapter(final YWIMSmiley smiley) {
        // 得到该表情包的表情个数
        int smileyCount = getSmileyCount(smiley);
        // 单页显示的大数
        int onePageCount = getOnPageSmileyCount(smiley);
        // Lays out a pack as pages of vertical LinearLayouts that hold weighted horizontal rows of
        // cells, and returns null when the pack has no smileys. Every page is filled to
        // onePageCount cells, so the last page is padded with blank cells that have an id but no
        // image.
        SmileyPagerAdapter innerPagerAdapter;
        int smileyItemLayoutId = -1;
        int smileyItemImgId = -1;
        int deleteButtonLayoutId = -1;
        int deleteButtonId = -1;
        // 如表情总数为0返回空
        if (smileyCount <= 0) {
            innerPagerAdapter = null;
        } else {
            // 判断得到表情页数
            int pages = 0;
            // Ceiling division. Example: 50 smileys in a type 1 pack with 3 rows of 7 give
            // onePageCount 20; 50 % 20 = 10, so pages = 50 / 20 + 1 = 3, whereas exactly 40
            // smileys would give 2.
            if (smileyCount % onePageCount == 0) {
                // integer
                pages = smileyCount / onePageCount;
            } else {
                // decimal
                pages = smileyCount / onePageCount + 1;
            }
            List<LinearLayout> innerPagerData = new ArrayList<LinearLayout>();
            // Each cell takes weight 1 of a row's width and each row takes weight 1 of a page's
            // height, matching the weight sums set from getHorizontalCount and getVerticalCount.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            // Declared outside the page loop so the delete button added after the cell loop lands
            // in the page's last row.
            LinearLayout rowLayout = null;
            // add the single smiley item view to the inner pager
            for (int pageCount = 0; pageCount < pages; pageCount++) {
                LinearLayout innerItemLayout = new LinearLayout(mContext);
                innerItemLayout.setOrientation(LinearLayout.VERTICAL);
                innerItemLayout.setWeightSum(smiley.getVerticalCount());
                for (int itemCount = 0; itemCount < onePageCount; itemCount++) {
                    // A new row starts at every multiple of the column count; with 7 columns, rows
                    // begin at cells 0, 7 and 14.
                    if (itemCount % smiley.getHorizontalCount() == 0) {
                        rowLayout = new LinearLayout(mContext);
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                        rowLayout.setWeightSum(smiley.getHorizontalCount());
                    }
                    if (smileyItemLayoutId == -1) {
                        smileyItemLayoutId = R.layout.smily_item;
                    }
                    LinearLayout itemView = (LinearLayout) View.inflate(mContext, smileyItemLayoutId, null);
                    if (smileyItemImgId == -1) {
                        smileyItemImgId = R.id.image;
                    }
                    ImageView image = (ImageView) itemView.findViewById(smileyItemImgId);
                    // The view id is the cell's global index across pages (page 2, cell 5 with 20
                    // per page gives id 45), and SmileyViewOnTouchListener uses it to index the
                    // image and shortcut arrays.
                    itemView.setId(pageCount * onePageCount + itemCount);
                    itemView.setOnTouchListener(new SmileyViewOnTouchListener(smiley));
                    // Cells past the last smiley get no image; their ids are at least smileyCount,
                    // so the touch listener ignores them.
                    if (pageCount * onePageCount + itemCount < smileyCount) {
                        image.setImageResource(smiley.getSmileyResArray()[pageCount * onePageCount + itemCount]);
                    }
                    if (rowLayout != null) {
                        // 往表情行布局添加表情view
                        rowLayout.addView(itemView, itemParams);
                    }
                    // A row is attached to the page when it is created (at its first cell), or at
                    // the pack's last smiley if it is not yet attached; the getParent check keeps
                    // a row from being added twice.
                    if ((itemCount % smiley.getHorizontalCount() == 0)
                            || ((pageCount * onePageCount + itemCount + 1) == smileyCount)) {
                        // 确定新创建的行布局不要重复添加
                        // 往页面布局添加表情行布局
                        if (rowLayout.getParent() == null) {
                            innerItemLayout.addView(rowLayout, rowParams);
                        }
                    }
                }
                //add the delete button
                if (deleteButtonLayoutId == -1) {
                    deleteButtonLayoutId = R.layout.aliwx_smily_delete_button;
                }
                View deleteLayout = View.inflate(mContext, deleteButtonLayoutId, null);
                if (deleteButtonId == -1) {
                    deleteButtonId = R.id.deleteButton;
                }
                Button deleteImg = (Button) deleteLayout.findViewById(deleteButtonId);
                setDelBtnOperationListener(deleteImg);
                // Type 2 pages get no delete button and use the full rows-by-columns grid, while
                // type 1 pages reserve the last cell for it. With 7 columns, for example, the last
                // row holds 6 smileys plus the delete button.
                if (rowLayout != null && smiley.getType() != 2) {
                    // 往表情行布局添加删除按钮
                    rowLayout.addView(deleteLayout, itemParams);
                }
                //end add delete button
                innerPagerData.add(innerItemLayout);
            }
            // 设置adapter
            innerPagerAdapter = new SmileyPagerAdapter(innerPagerData);
        }
        return innerPagerAdapter;
    }

    /**
     * 获得表情包每页最大数
     *
     * @param smiley    表情类
     * @return          每页最大数
     */
    private int getOnPageSmileyCount(final YWIMSmiley smiley) {
        // Returns 0 for any type other than 1 or 2. getSmileyCount also returns 0 for those types,
        // so such packs get no inner adapter and this count is never used as a divisor.
        int onPageCount = 0;
        // 若是大图标，最大数则为行数*列数
        // 若是小图标，最大数则为行数*列数 -1 （有一个图标为删除按钮）
        if (smiley.getType() == 2) {
            //大表情
            onPageCount = smiley.getVerticalCount() * smiley.getHorizontalCount();
        } else if (smiley.getType() == 1) {
            //小表情
            onPageCount = smiley.getVerticalCount() * smiley.getHorizontalCount() - 1;
        }

        return onPageCount;
    }

    /**
     * 获得表情包个数
     *
     * @param smiley    表情类
     * @return          表情包个数
     */
    private int getSmileyCount(final YWIMSmiley smiley) {
        // Type 2 counts the images. Type 1 counts only smileys that have both an image and a
        // shortcut, taking the shorter of the two arrays, since each cell draws from one array and
        // inserts from the other at the same index. A null image array, a type 1 pack with null
        // shortcuts, or any other type gives 0.
        int smileyCount = 0;
        if (smiley.getSmileyResArray() != null) {
            if (smiley.getType() == 2) {
                smileyCount = smiley.getSmileyResArray().length;
            } else if (smiley.getType() == 1) {
                if (smiley.getShortCuts() != null) {
                    smileyCount = (smiley.getSmileyResArray().length < smiley.getShortCuts().length) ?
                            smiley.getSmileyResArray().length : smiley.getShortCuts().length;
                }
            }
        }
        return smileyCount;
    }

    /**
     * outer indicator item view. after selected the view background colour turns to gray, otherwise
     *
     * @param index the item which should be set
     */
    private void setOuterIndicatorSelected(final int index) {
        // The child at index is set to gray and all others to transparent; an index outside the
        // child range clears every highlight.
        int count = mOuterPagerIndicator.getChildCount();
        for (int i = 0; i < count; ++i) {
            if (index == i) {
                int selectedColourId = R.color.color_gray_03;
                View view = mOuterPagerIndicator.getChildAt(i);
                if (view != null) {
                    view.setBackgroundColor(mContext.getResources().getColor(selectedColourId));
                }
            } else {
                View view = mOuterPagerIndicator.getChildAt(i);
                if (view != null) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * 监听删除键
     * @param delBtn
     */
    private void setDelBtnOperationListener(View delBtn) {
        // ACTION_DOWN deletes one character at once, and ACTION_UP or ACTION_CANCEL stops the
        // repeating runnable. Returning false leaves the event to the button's own handling, which
        // is what allows the long click below to be detected.
        delBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        deleteSmily();
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        mUIHandler.removeCallbacks(deleteSmilyRunnable);
                    }
                }
                return false;
            }
        });

        delBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Starts the repeat: the runnable deletes and reposts itself every 50 ms until the
                // touch ends, following the single delete already sent on ACTION_DOWN.
                mUIHandler.post(deleteSmilyRunnable);
                return false;
            }
        });
    }

    /**
     * 判断点击是不是在View内
     * @param view  要点击的视图
     * @param event
     * @return
     */
    private boolean isTouchOnView(View view, MotionEvent event) {
        // Compares the event's view-local coordinates with the view's width and height, and points
        // on an edge count as outside. Example: a 100 × 80 view accepts x 50, y 40, but rejects x
        // 0 or x 100.
        int left = view.getLeft();
        int top = view.getTop();
        int right = view.getRight();
        int bottom = view.getBottom();
        float x = event.getX();
        float y = event.getY();
        if ((x < (right - left) && x > 0) && (y < (bottom - top) && y > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将资源图片写入到文件缓存
     * @param resId 资源id
     * @return
     */
    private File decodeDrawableToFile(int resId) {
        File file = null;
        try {
            // The cache file is named after the resource id inside the smiley path from
            // StorageConstant, so each resource is decoded once and then reused.
            file = new File(new StorageConstant(getActivity()).getSmileyPath(), String.valueOf(resId));
            // Decoding is skipped when a non-empty regular file already exists at the path.
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
                if (!file.exists()) {
                    file.mkdirs();
                    file.createNewFile();
                }
                // mkdirs above creates the path itself as a directory, so the directory is deleted
                // here and recreated as an empty file before the bitmap is written.
                if (file.isDirectory()){
                    file.delete();
                    file.createNewFile();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                options.inPreferredConfig = config;
                // Decoded at full 32-bit colour and written as PNG, so transparency is kept; PNG
                // ignores the quality argument.
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), resId, options);
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            }
        } catch (IOException e) {
            // Any IOException while creating or writing the file yields null, which the caller
            // treats as no file.
            file = null;
        }
        return file;
    }

    /**---------------------------------------------------------------------*-
     *	params
     *-----------------------------------------------------------------------
     */
    // 放大的表情（外）的ViewPager
    private ViewPager mSmileyOuterPager;
    // 放大的表情的PagerAdapter（外）
    private SmileyPagerAdapter mOuterPagerAdapter;
    // 放大的表情的ViewPager Indicator
    private LinearLayout mOuterPagerIndicator;
    private OutPagerPageChangeListener mPageChangeListener;
    /**
     * Height requested before the view existed; 0 means none was requested.
     */
    private int desiredHeight = 0;
    private IMSmilyCache mSmileyManager = IMSmilyCache.getInstance();

    /**
     * Deletes one character and reposts itself 50 ms later, giving about 20 deletions a second
     * until removeCallbacks is called from the delete button's ACTION_UP or ACTION_CANCEL or from
     * onDestroy.
     */
    private Runnable deleteSmilyRunnable = new Runnable() {
        @Override
        public void run() {
            deleteSmily();
            mUIHandler.postDelayed(deleteSmilyRunnable, 50);
        }
    };

    /**
     * 删除键
     */
    public void deleteSmily(){
        // Sends only a KEYCODE_DEL key-down to the EditText, which handles it like a backspace on
        // the character before the cursor or on the current selection.
        KeyEvent e=new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        edittv.dispatchKeyEvent(e);
    }

    /**
     * 点击表情后在文本后面显示
     * @param msgText
     */
    public void appendTextToInputText(String msgText) {
        //计算最多容纳消息字数
        int receiverLimit = 2000;
        // Does nothing when the EditText is unset or msgText is empty.
        if (edittv != null && mSmileyManager != null && !TextUtils.isEmpty(msgText)) {
            String oldText = edittv.getText().toString();
            // Insertion is refused when the combined length would reach 2000, so the text stays at
            // or below 1999 characters; for example, 1995 existing characters plus a 5-character
            // shortcut are rejected.
            if (oldText.length() + msgText.length() < receiverLimit) {
                int start = edittv.getSelectionStart(); // 获取光标所在位置
                int end = edittv.getSelectionEnd(); // 获取光标所在位置
                int lenOfMsgText = msgText.length();
                // Replaces the current selection with msgText, or inserts it at the cursor when
                // start equals end. Example: with 'hello' and 'll' selected (start 2, end 4), a
                // 3-character msgText gives 'he' + msgText + 'o'.
                String newText = oldText.substring(0, start) + msgText + oldText.substring(end);
                // The whole text is re-rendered, so every shortcut in it, not just the new one,
                // becomes a span sized by smily_column_width; a null result falls back to the
                // plain text.
                CharSequence cs = mSmileyManager.getSmilySpan(getActivity(), newText,
                        (int) getResources().getDimension(R.dimen.smily_column_width));
                if (cs != null) {
                    edittv.setText(cs);
                } else {
                    edittv.setText(newText);
                }
                //newText可能截断图片描述符[ww]emoji表情，要重新定位光标位置
                if (start + lenOfMsgText <= edittv.getText().length()) {
                    // Puts the cursor right after the inserted text, clamped to the text length;
                    // in the example above it lands at index 5.
                    edittv.setSelection(start + lenOfMsgText);
                } else {
                    edittv.setSelection(edittv.getText().length());
                }
            }
        }
    }

    /**
     * One instance is created per cell and carries that cell's pack, while the cell's view id
     * selects the smiley within it.
     */
    class SmileyViewOnTouchListener implements View.OnTouchListener {
        private YWIMSmiley smiley;
        private int lastResIndex = 0;
        private int smileyCount = 0;
        boolean isDownPressed = false;

        public SmileyViewOnTouchListener(final YWIMSmiley smiley) {
            this.smiley = smiley;
            // Cached once, so each touch compares the cell id without recounting the pack.
            this.smileyCount = getSmileyCount(smiley);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            boolean consumed = false;
            switch (action) {
                // ACTION_DOWN only records the press and returns false; every ACTION_UP returns
                // true, and other actions return false.
                case MotionEvent.ACTION_DOWN:
                    isDownPressed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // Lets the parent intercept touches again, for example for pager swipes.
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    // Blank padding cells, whose id is at or above smileyCount, are consumed
                    // without action.
                    if (view.getId() >= smileyCount) {
                        consumed = true;
                        break;
                    }
                    // Acts only if the finger lifts inside the cell, so sliding off the cell
                    // cancels the pick.
                    if (isDownPressed && isTouchOnView(view, motionEvent)) {
                        // Type 1 inserts the shortcut at the cell's index into the EditText; type
                        // 2 writes that cell's image to the cache through decodeDrawableToFile.
                        if (smiley.getType() == 1) {
                            appendTextToInputText(smiley.getShortCuts()[view.getId()]);
                        } else if (smiley.getType() == 2) {
                            int resIndex = smiley.getSmileyResArray()[view.getId()];
                            File file = decodeDrawableToFile(resIndex);
                            if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())) {
                                List<String> images = new ArrayList<String>();
                                images.add(file.getAbsolutePath());
                            }
                        }
                    }
                    consumed = true;
                    break;
            }
            return consumed;
        }
    }

    class OutPagerPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called repeatedly while dragging, with the index of the page at the left edge, so
            // the highlight follows the drag rather than only settled pages.
            setOuterIndicatorSelected(position);
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
