/*
 * Keeps one process-wide list of selectable dictionaries: a built-in entry with a bundled bitmap
 * first, then entries made from the dictionary items cached by UserInfoUtils. The checked entry is
 * the current selection, and registered callbacks are told after the list or the selection
 * changes. initial must run before getInstance returns anything but null. It starts a background
 * check that drops the Google entry when its URL is unreachable, and it registers a receiver that
 * rebuilds the list on a sync broadcast while keeping the selection. searchWord reads the checked
 * entry to start DictionaryActivity. The list is guarded by locking on itself, and the callbacks
 * by locking on mCallbacks.
 */
package com.weltavia.wheat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.albetia.utils.tools.TipUtils;
import com.weltavia.wheat.R;
import com.weltavia.wheat.activity.DictionaryActivity;
import com.weltavia.wheat.model.DictionaryItemModel;
import com.weltavia.wheat.model.DictionaryNewIconModel;
import com.tencent.open.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用于在 网词(不带链接的词典) 与 链接词典之间进行管理的统一 界面，包括查词功能（启动查词activity）、UI风格等
 */

public class DictionaryManager {
    /**
     * Null until the first initial call, and replaced by every later one.
     */
    private static DictionaryManager mInstance;
    private Context mContext;
    private final String TAG = DictionaryManager.class.getSimpleName();
    private final String CODE_SUCC = "200";
    /**
     * Callbacks stay referenced until unregistered or reset.
     */
    private ArrayList<DictionaryManagerCallback> mCallbacks = new ArrayList<>();
    //词典list(统一词典list来管理）
    private ArrayList<DictionaryNewIconModel> mDictionaryIconModelList = new ArrayList<>();
    Handler handler = new Handler();
    private static final String GOOGLE_URL = "http://translate.google.com/m/translate?hl=en#auto/en/keyword";

    /**
     * Written by the background URL check and read by initDicList. A check that finishes before
     * the list is built keeps the Google entry out; one that finishes after removes it from the
     * existing list.
     */
    public boolean isGoogleAccessSuccess = true;    // google被墙等无法连接时为false
    SyncInfoUpdateBroadCastReceiver mSyncInfoUpdateBroadCastReceiver=new SyncInfoUpdateBroadCastReceiver();

    /**
     * mContext is set before registerSyncInfoBroadcast, which needs it to register the receiver.
     * The URL check runs on its own thread and may finish at any later point.
     */
    public static void initial(Context context) {
        mInstance = new DictionaryManager();
        mInstance.mContext = context;
        mInstance.checkDicGoogleUrlValid();
        mInstance.registerSyncInfoBroadcast();//注册监听
    }


    public void checkDicGoogleUrlValid() {

        // 子线程中做此操作
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 被墙了返回false
                if (!NetPing.checkURL(GOOGLE_URL)) {
                        // removed is read after the list lock is released, so callbacks run
                        // without holding the list lock.
                        boolean removed = false;

                        synchronized (mDictionaryIconModelList) {
                            // 网络被墙等无法连接，直接不显示谷歌词典选项条目！
                        isGoogleAccessSuccess = false;
                        // google 词典被墙等，干掉
                        if (mDictionaryIconModelList.size() > 0) {
                            for (DictionaryNewIconModel model : mDictionaryIconModelList) {
                                if (model.model != null) {
                                    if (model.model.url.equals(GOOGLE_URL)) {
                                        // Breaking right after remove ends the for-each before its
                                        // iterator advances, which would otherwise throw
                                        // ConcurrentModificationException.
                                        mDictionaryIconModelList.remove(model);
                                        removed = true;
                                        // A removed selection passes to the new-dictionary
                                        // entry, which is always first.
                                        if (model.isChecked) {
                                            mDictionaryIconModelList.get(0).isChecked = true;
                                        }

                                        break;
                                    }
                                }

                            }
                        }
                    }
                    if (removed) {
                        // Callbacks run on this background thread, not the main thread.
                        notifyDictionarySelectionChange();
                    }
                }
            }
        }).start();
    }

    public static DictionaryManager getInstance() {
        return mInstance;
    }

    public void registerCallback(DictionaryManagerCallback callback) {
        synchronized (mCallbacks) {
            // Adding the same callback twice has no effect.
            if (mCallbacks != null && !mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public void unregisterCallback(DictionaryManagerCallback callback) {
        synchronized (mCallbacks) {
            if (mCallbacks != null && mCallbacks.contains(callback)) {
                mCallbacks.remove(callback);
            }
        }
    }

    /**
     * Returns the first checked entry, or null when the list is empty or nothing is checked.
     */
    public DictionaryNewIconModel getCurrentDic() {
        synchronized (mDictionaryIconModelList) {
            for (DictionaryNewIconModel dicMode : mDictionaryIconModelList) {
                if (dicMode.isChecked) {
                    return dicMode;
                }
            }
        }

        return null;
    }

    /**
     * Entries built from cached dictionary items set dictionaryIcon to null, so they count as not
     * linked. mode must be non-null.
     */
    public static boolean isLinksDic(DictionaryNewIconModel mode) {
        return mode.dictionaryIcon != null;
    }

    /**
     * 更新当前选中词典
     *
     * @param name
     */
    public void updateCurrentCheckDic(String name) {
        // All flags are cleared first, then every entry whose name equals name is checked. If none
        // matches, nothing is checked and getCurrentDic returns null.
        synchronized (mDictionaryIconModelList) {
            for (int size = 0; size < mDictionaryIconModelList.size(); size++) {
                mDictionaryIconModelList.get(size).isChecked = false;
            }

            for (DictionaryNewIconModel model : mDictionaryIconModelList) {
                if (model.name.equals(name)) {
                    model.isChecked = true;
                }
            }
        }

        notifyDictionarySelectionChange();
    }


    public DictionaryItemModel getDictionModelByUrl(String url) {
        synchronized (mDictionaryIconModelList) {
            for (DictionaryNewIconModel modeltemp : mDictionaryIconModelList) {
                DictionaryItemModel model = modeltemp.model;
                // Matches when the trimmed stored URL contains url as a substring and returns the
                // first such entry; e.g. "translate.google.com" matches GOOGLE_URL. Entries
                // without a model or a URL are skipped.
                if (model != null && model.getUrl() != null && model.getUrl().trim().contains(url)) {
                    return model;
                }
            }
        }

        return null;
    }




    /**
     * 开始查询(用于查词的入口、正规查词操作)
     *
     * @param context
     * @param searWord
     */
    public void searchWord(Context context, String searWord) {

        // An empty word shows a hint toast and returns before anything is saved or started.
        if (Util.isEmpty(searWord)) {
            TipUtils.showToast(context, R.string.pk_input_word_to_inquiry);
            return;
        }
        Intent mIntent = null;
        SharedPreferences sp=context.getSharedPreferences("activity_config",Context.MODE_PRIVATE);
        // commit writes the word synchronously under "search_text" in "activity_config" before the
        // activity starts.
        sp.edit().putString("search_text", searWord).commit();
        mIntent = new Intent(context, DictionaryActivity.class);
        mIntent.putExtra("word", searWord);

        // A linked entry, one with an icon, gets only the "word" extra; any other entry goes
        // through chooseNetDic.
        if (!isLinksDic(getCurrentDic())) {//若当前非关联词典，使用网络词典
            chooseNetDic(mIntent);
        }

        context.startActivity(mIntent);
    }

    private void chooseNetDic(Intent intent) {
        // An entry with a model sends netSearch true plus the model serialized as "choosedDic"; an
        // entry without one sends only netSearch false.
        DictionaryItemModel currentModel = getCurrentDic().model;
        if (currentModel!=null){
            intent.putExtra("netSearch", true);
            Bundle bundle = new Bundle();
            bundle.putSerializable("choosedDic", currentModel);
            intent.putExtras(bundle);
        }else{
            intent.putExtra("netSearch", false);
        }

    }



    private void clearDictionaryIconList() {
        synchronized (mDictionaryIconModelList) {
            mDictionaryIconModelList.clear();
        }
    }

    /**
     * Empties both the list and the callbacks, so the next initialGetDictionaryList rebuilds the
     * list from the cache. The broadcast receiver stays registered.
     */
    public void reset() {
        clearDictionaryIconList();
        synchronized (mCallbacks) {
            if (mCallbacks != null) {
                mCallbacks.clear();
            }
        }
    }


    public void initialGetDictionaryList(final DictionaryManagerCallback callback) {
        registerCallback(callback);
        Logger.i(TAG, "initialGetDictionaryList, mDictionaryIconModelList.size(): " + mDictionaryIconModelList.size());
        // An empty list is rebuilt, and the new callback learns of it through initDicList's
        // notification, which is sent only if the cache holds a dictionary list. A non-empty list
        // makes the callback fire at once.
        if (mDictionaryIconModelList.size() <= 0) {
            initDicList();
        } else {
            callback.onDictionaryDataUpdate();
        }
    }

    /**
     * Returns the live list itself, which other threads modify under its lock.
     */
    public List<DictionaryNewIconModel> getDictionaryList() {
        return mDictionaryIconModelList;
    }

    private void addToDictionaryList(DictionaryNewIconModel model) {
        synchronized (mDictionaryIconModelList) {
            mDictionaryIconModelList.add(model);
        }
    }


    private void initDicList() {
        initDicList(null);
    }

    //用于初始化词典数据
    private void initDicList(DictionaryNewIconModel selectModel) {

        Logger.i(TAG,"initDicList");
        ArrayList<DictionaryItemModel> dictionaryList = UserInfoUtils.getCacheDictionaryItemInfo(mContext);

        // The built-in entry is added first, which the Google removal code relies on when it moves
        // a removed selection to index 0.
        Bitmap newBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.ic_dic_new);
        DictionaryNewIconModel newDicMode=new DictionaryNewIconModel("",true,newBitmap,null);
        // With a previous selection, the built-in entry is checked only if its name matches the
        // selected one's. Without one, its checked state is left as the constructor set it.
        if (selectModel!=null){
            if (newDicMode.name.equals(selectModel.name)){
                newDicMode.isChecked=true;
            }else {
                newDicMode.isChecked=false;
            }
        }
        addToDictionaryList(newDicMode);

        if (dictionaryList != null) {
            for (DictionaryItemModel model : dictionaryList) {
                DictionaryNewIconModel dic = new DictionaryNewIconModel();
                dic.name = model.getName();
                dic.isChecked = false;
                dic.dictionaryIcon = null;
                dic.model = model;
                synchronized (mDictionaryIconModelList) {
                    // Skips the Google entry while isGoogleAccessSuccess is false.
                    if (model.url.equals(GOOGLE_URL) && !isGoogleAccessSuccess) {
                        continue; // 被墙不显示
                    }
                    // A cached entry regains the check only if both its name and its model icon
                    // equal those of the previous selection.
                    if ( selectModel!=null && dic.name.equals(selectModel.name) && dic.model.getIcon().equals(selectModel.model.getIcon())){
                        dic.isChecked=true;//保留刷新前选中的词典
                    }
                    addToDictionaryList(dic);
                }
            }

            // A selection that is no longer listed passes to the new-dictionary entry.
            if (getCurrentDic() == null) {
                newDicMode.isChecked = true;
            }
            // The notification is sent only when a cached list exists. With no cache, only the
            // built-in entry is added and no callback is told.
            notifyDictionarySelectionChange();
        }
    }

    /**
     * Callbacks run synchronously on the caller's thread, which may be the URL-check thread or the
     * thread delivering the broadcast.
     */
    private void notifyDictionarySelectionChange() {
        synchronized (mCallbacks) {
            for (DictionaryManagerCallback callback : mCallbacks) {
                callback.onDictionaryDataUpdate();
            }
        }
    }

    public void close() {

        // Valid only after initial has registered the receiver; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        unregisterSyncInfoBroadcast();//注销

    }

    /**
     * Base class with a no-op method; subclasses override onDictionaryDataUpdate to react to list
     * or selection changes.
     */
    public static class DictionaryManagerCallback {

        /**
         * 词典列表数据发生更新
         */
        public void onDictionaryDataUpdate() {

        }
    }


    private void registerSyncInfoBroadcast(){
        IntentFilter intentFilter=new IntentFilter("BROADCAST_ACTION_SYNC_INFO_DICTIONARY");
        mContext.registerReceiver(mSyncInfoUpdateBroadCastReceiver, intentFilter);
    }
    private void unregisterSyncInfoBroadcast(){
        mContext.unregisterReceiver(mSyncInfoUpdateBroadCastReceiver);
    }


    /**
     *
     *数据同步词典
     */

    public  class SyncInfoUpdateBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_ACTION_SYNC_INFO_DICTIONARY")) {
                /**
                 * 接受广播后的处理
                 */
                Logger.i(TAG,"SyncInfoUpdateBroadCastReceiver, onReceive, intent.getAction(): "+intent.getAction());
                DictionaryNewIconModel selectModel=null;
                synchronized (mDictionaryIconModelList) {
                    // Takes the last checked entry found. The list is then cleared and rebuilt
                    // from the cache with that entry's selection restored.
                    for (DictionaryNewIconModel model : mDictionaryIconModelList) {
                        if (model.isChecked) {
                            selectModel = model;
                        }
                    }
                }
                // Between the clear and the rebuild the list is empty, so a concurrent
                // getCurrentDic may return null.
                clearDictionaryIconList();
                initDicList(selectModel);
            }
        }
    }


}
