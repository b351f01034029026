/*
 * Static helpers that each put the arguments of one song, singer, recording or comment request
 * into a fresh string map. Each hands that map with an endpoint URL to GetPostUtil and returns its
 * ParseModel unchanged. Two paths are used. Methods that take a Context go through
 * getDataByPostInsideNormalInfo and never add "_app". The Context-free POST methods go through
 * getDataByPost and always put "_app" = "2". Integer page and limit values become decimal strings,
 * so limit 20 and page 3 are sent as "20" and "3". No state is kept between calls.
 */
package com.weltavia.wheat.data;

import android.content.Context;
import android.util.Log;

import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

public class MusicDataManager {
    private static final String TAG = MusicDataManager.class.getName();

    /**
     * Argument order is limit then page here and in the next two methods, but page then limit in
     * getMusicClassify and getMusicClassifyList. Swapping them sends, say, page 20 with limit 1.
     */
    public static ParseModel getNewestList(Context context, int limit, int pageIndex) {
        Log.i(TAG, "getNewestList");
        ParseModel model = null;
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("limit", "" + limit);
        parames.put("page", "" + pageIndex);
        model = GetPostUtil.getDataByPostInsideNormalInfo(context, "http://api.karaoke.example/Interface/KtvSong/newest?", parames);
        return model;
    }

    /**
     * Mirrors getNewestList; only the endpoint differs.
     */
    public static ParseModel getHotestList(Context context, int limit, int pageIndex) {
        Log.i(TAG, "getHotestList");
        ParseModel model = null;
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("limit", "" + limit);
        parames.put("page", "" + pageIndex);
        model = GetPostUtil.getDataByPostInsideNormalInfo(context, "http://api.karaoke.example/Interface/KtvSong/hotest?", parames);
        return model;
    }

    /**
     * Same parameters as getNewestList, sent to the recommended-list endpoint.
     */
    public static ParseModel getGuestList(Context context, int limit, int pageIndex) {
        Log.i(TAG, "getGuestList");
        ParseModel model = null;
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("limit", "" + limit);
        parames.put("page", "" + pageIndex);
        model = GetPostUtil.getDataByPostInsideNormalInfo(context, "http://api.karaoke.example/Interface/KtvSong/recommend_list", parames);
        return model;
    }

    /**
     * catId is put under "cat_id" as given. A null value still goes into the map, and what happens
     * to it is decided by GetPostUtil.
     */
    public static ParseModel getSingerList(Context context, String catId) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("cat_id", catId);
        ParseModel model = GetPostUtil.getDataByPostInsideNormalInfo(context, "http://api.karaoke.example/Interface/KtvArtist/lists", parames);
        return model;
    }

    /**
     * Takes no arguments; the only parameter sent is "_app".
     */
    public static ParseModel getSingerClassify() {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("_app", "2");
        ParseModel model = GetPostUtil.getDataByPost("http://api.karaoke.example/Interface/KtvArtist/category_list", parames);
        return model;
    }

    public static ParseModel getMusicClassify(int page, int limit) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("_app", "2");
        parames.put("page", "" + page);
        parames.put("limit", "" + limit);
        ParseModel model = GetPostUtil.getDataByPost("http://api.karaoke.example/Interface/KtvSong/category", parames);
        return model;
    }

    /**
     * Category listing filtered by id, which is sent under "cat_id", with page and limit in that
     * order.
     */
    public static ParseModel getMusicClassifyList(int page, int limit, String id) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("_app", "2");
        parames.put("page", "" + page);
        parames.put("limit", "" + limit);
        parames.put("cat_id", id);
        ParseModel model = GetPostUtil.getDataByPost("http://api.karaoke.example/Interface/KtvSong/getSongListByCategory", parames);
        return model;
    }

    /**
     * Builds the identical request to getKTVMusicsInfo: same endpoint and same two parameters for
     * a given song id.
     */
    public static ParseModel getMusicInfo(String id) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("_app", "2");
        parames.put("song_id", id);
        ParseModel model = GetPostUtil.getDataByPost("http://api.karaoke.example/Interface/KtvSong/sing", parames);
        return model;
    }

    /**
     * Unlike the other paged calls, page is taken as a String and sent unchanged.
     */
    public static ParseModel getSingerMusicsList(String id, String page) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("_app", "2");
        parames.put("artist_id", id);
        parames.put("page", page);
        ParseModel model = GetPostUtil.getDataByPost("http://api.karaoke.example/Interface/KtvArtist/song_list", parames);
        return model;
    }

    /**
     * Detail lookup by song id, using a different endpoint from getMusicInfo with the same
     * parameters.
     */
    public static ParseModel getKTVMusicsDetail(String id) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("_app", "2");
        parames.put("song_id", id);
        ParseModel model = GetPostUtil.getDataByPost("http://api.karaoke.example/Interface/KtvSong/detail", parames);
        return model;
    }

    /**
     * order, page and songId are sent as given, with no parsing or range checks.
     */
    public static ParseModel getKTVMusicsRank(String order, String page, String songId) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("_app", "2");
        parames.put("order", order);
        parames.put("page", page);
        parames.put("song_id", songId);
        ParseModel model = GetPostUtil.getDataByPost("http://api.karaoke.example/Interface/KtvRecord/getSongRecordRank", parames);
        return model;
    }

    public static ParseModel getKTVMusicsInfo(String songId) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("_app", "2");
        parames.put("song_id", songId);
        ParseModel model = GetPostUtil.getDataByPost("http://api.karaoke.example/Interface/KtvSong/sing", parames);
        return model;
    }

    /**
     * Sends only the word, while getSongListByWord below adds page and limit.
     */
    public static ParseModel getSongByWord(String word) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("_app", "2");
        parames.put("word", word);
        ParseModel model = GetPostUtil.getDataByPost("http://api.karaoke.example/Interface/KtvSong/getSongByWord", parames);
        return model;
    }

    public static ParseModel getSongListByWord(String word, int page, int limit) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("_app", "2");
        parames.put("word", word);
        parames.put("page", "" + page);
        parames.put("limit", "" + limit);
        ParseModel model = GetPostUtil.getDataByPost("http://api.karaoke.example/Interface/KtvSong/getSongListByWord", parames);
        return model;
    }

    /**
     * record_file is passed as a string value, so only that value, not any file content, goes into
     * this request together with duration, visibility and owner.
     */
    public static ParseModel upDataFileUrl(Context context, String songId, String record_file, String publicType, String duration, String userId) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("song_id", songId);
        parames.put("publicType", publicType);
        parames.put("record_file", record_file);
        parames.put("duration", duration);
        parames.put("user_id", userId);
        ParseModel model = GetPostUtil.getDataByPostInsideNormalInfo(context,
                "http://api.karaoke.example/Interface/KtvRecord/upload", parames);
        return model;
    }

    /**
     * Plain GET with no parameters to a host other than the one the remaining calls use.
     */
    public static ParseModel getOssInfo() {
        ParseModel model = GetPostUtil.getDataByGet("http://sts.karaoke.example/sts.php");
        return model;
    }

    /**
     * Lists one user's recordings. It takes no limit argument, so none is sent.
     */
    public static ParseModel getRecordList(String userId, int page) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("_app", "2");
        parames.put("user_id", userId);
        parames.put("page", "" + page);
        ParseModel model = GetPostUtil.getDataByPost("http://api.karaoke.example/Interface/KtvRecord/user_record_list", parames);
        return model;
    }

    /**
     * Deletion is keyed only by record_id; no user id is passed here.
     */
    public static ParseModel deleteRecord(Context context, String id) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("record_id", id);
        ParseModel model = GetPostUtil.getDataByPostInsideNormalInfo(context, "http://api.karaoke.example/Interface/KtvRecord/delete", parames);
        return model;
    }

    /**
     * limit and page are sent as strings; a page index of 0 or less is sent as-is.
     */
    public static ParseModel getRecordComments(Context context, String record_id,int limit,int pageIndex) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("record_id", record_id);
        parames.put("limit", ""+limit);
        parames.put("page", ""+pageIndex);
        ParseModel model = GetPostUtil.getDataByPostInsideNormalInfo(context, "http://api.karaoke.example/Interface/KtvRecord/commentList", parames);
        return model;
    }

    public static ParseModel commitComments(Context context, String record_id, String pid, String content) {
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("record_id", record_id);
        parames.put("pid", pid);
        parames.put("content", content);
        // Adds the device description from PhoneUtils under the key "divice". This is the same
        // value HttpUtil.post sends as its X-Device header.
        parames.put("divice",PhoneUtils.getPhoneVision());
        ParseModel model = GetPostUtil.getDataByPostInsideNormalInfo(context, "http://api.karaoke.example/Interface/KtvRecord/submitComment", parames);
        return model;
    }

    /**
     * Uses the Context path with the key "keyword", unlike getSongListByWord, which uses "word"
     * and the "_app" path.
     */
    public static ParseModel searchSong(Context context,String keyword,int page){
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("keyword", keyword);
        parames.put("page", ""+page);
        ParseModel model = GetPostUtil.getDataByPostInsideNormalInfo(context, "http://api.karaoke.example/Interface/KtvSong/search", parames);
        return model;
    }

    /**
     * The action argument is sent under the key "cancel", with id as the target; no other values
     * are added.
     */
    public static ParseModel recordParise(Context context,String id,String action){
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("id", id);
        parames.put("cancel", action);
        ParseModel model = GetPostUtil.getDataByPostInsideNormalInfo(context, "http://api.karaoke.example/Interface/KtvRecord/commentParise", parames);
        return model;
    }

    /**
     * Fetches one recording's detail by record_id through the Context path.
     */
    public static ParseModel getRcordMusicdetail(Context context,String record_id){
        Map<String, String> parames = new HashMap<String, String>();
        parames.put("record_id", record_id);
        ParseModel model = GetPostUtil.getDataByPostInsideNormalInfo(context, "http://api.karaoke.example/Interface/KtvRecord/detail", parames);
        return model;
    }
}
