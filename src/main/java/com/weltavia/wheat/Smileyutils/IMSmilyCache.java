package com.weltavia.wheat.Smileyutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.weltavia.wheat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情管理：包含表情信息、表情span处理等。
 *
 */
public class IMSmilyCache {

    private static final String GIF_SMILY_FRAME_SUB = ".gif";
    public final static int HORIZON_COUNT = 7;
    public final static int VERTICAL_COUNT = 3;
    public final static int GIF_HORIZON_COUNT = 5;
    public final static int GIF_VERTICAL_COUNT = 2;
    public int[] gifResArray;
    private String[] gifShortCuts;
    private String[] gifPaths;
    private String gifDomain;
    private IMLRUMap<String, String> gifFileNameCache;
    private int max_gif_count;
    private volatile boolean hasPrepared = false;
    private int emojiSmileySize;
    private int imageSmileySize;
    private Map<String, Spanned> mSmilys;

    private static IMSmilyCache mSmilyCache = new IMSmilyCache();
    private ArrayList<YWIMSmiley> smileyList = new ArrayList<YWIMSmiley>();

    public static IMSmilyCache getInstance() {
        return mSmilyCache;
    }

    private Pattern pattern;

    private static final String TAG = "IMSmilyCache";

    /**
     * md5->url
     */
    private Map<String, String> md5UrlMap;

    public Map<String, String> getMd5UrlMap() {
        return md5UrlMap;
    }

    private void initSimily(Context context) {

        max_gif_count = 10;
        gifDomain = "http://download.taobaocdn.com/tbsc/client/taotoy/";
        mSmilys = new HashMap<String, Spanned>();

    }

    public CharSequence getSmilySpan(Context context, String content, int maxWidth) {
        return getSmilySpan(context, content, maxWidth, false);
    }

    /**
     * 将字符串转化成表情CharSequence
     *
     * @param context
     * @param content
     * @param maxWidth    表情图片的宽高
     * @param appendSlash 是否把表情替换的字符串前后各加上一个空字符
     * @return
     */
    public Spannable getSmilySpan(Context context, String content, int maxWidth, boolean appendSlash) {
        Spannable smilySpan = null;

        if (mSmilys == null) {
            mSmilys = new HashMap<String, Spanned>();
        }

        if (TextUtils.isEmpty(content)) {
            smilySpan = new SpannableString("");

        } else {
            String extendsKey = content + "_" + appendSlash + "_" + maxWidth;
            smilySpan = (Spannable) mSmilys.get(extendsKey);
            if (smilySpan == null) {
                smilySpan = (Spannable) mSmilys.get(content);
                if (smilySpan == null) {
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
                    List<SmilyIndexer> containIndexes = getStringIndexer(content);
                    if (containIndexes != null) {
                        int size = containIndexes.size();
                        if (size > 0) {
                            int forward = 0;
                            for (int j = 0; j < size; j++) {
                                int smilyIndex = containIndexes.get(j).smilyIndex;
                                int offset = containIndexes.get(j).offset + forward;
                                for (YWIMSmiley yWIMSmiley : smileyList) {
                                    if (containIndexes.get(j).smiley == yWIMSmiley) {
                                        String[] smilysShortCut = yWIMSmiley.getShortCuts();
                                        int[] smilysRes = yWIMSmiley.getSmileyResArray();
                                        if (smilysShortCut != null && smilysShortCut.length > 0
                                                && smilysRes != null && smilysRes.length > 0
                                                && smilyIndex >= 0 && offset < spannableString.length()
                                                && smilyIndex < smilysRes.length) {
                                            String shortCut = smilysShortCut[smilyIndex];
                                            int end = offset + shortCut.length();
                                            if (appendSlash) {
                                                spannableString.insert(offset, "\u0000");
                                                spannableString.insert(offset + shortCut.length() + 1, "\u0000");
                                                forward += 2;
                                                end += 2;
                                            }
                                            Drawable dr = context.getResources().getDrawable(smilysRes[smilyIndex]);
                                            if (dr != null) {
                                                dr.setBounds(0, 0, maxWidth, maxWidth);
                                                VerticalImageSpan span = new VerticalImageSpan(dr, shortCut);
                                                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.TRANSPARENT);
                                                spannableString.setSpan(span, offset, end,
                                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                spannableString.setSpan(colorSpan, offset, end,
                                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            mSmilys.put(extendsKey, spannableString);
                        }
                    }
                    smilySpan = spannableString;
                }
            }
        }
        return smilySpan;
    }

    /**
     * 获取字符串中的表情信息
     *
     * @param content
     * @return
     */
    private List<SmilyIndexer> getStringIndexer(String content) {
        List<SmilyIndexer> indexList = new ArrayList<SmilyIndexer>();
        for (YWIMSmiley yWIMSmiley : smileyList) {
            if (yWIMSmiley.getShortCuts() != null && yWIMSmiley.getShortCuts().length > 0) {
                String[] shortCuts = yWIMSmiley.getShortCuts();
                if (shortCuts != null && !TextUtils.isEmpty(content)) {
                    int size = shortCuts.length;
                    int index = 0;
                    for (int i = 0; i < size; i++) {
                        String shortCst = shortCuts[i];
                        do {
                            index = content.indexOf(shortCst, index);
                            if (index >= 0) {
                                SmilyIndexer sdx = new SmilyIndexer();
                                sdx.offset = index;
                                sdx.smilyIndex = i;
                                sdx.smiley = yWIMSmiley;
                                index += shortCst.length();
                                int smilyIndexerIndex = indexList.indexOf(sdx);
                                if (smilyIndexerIndex >= 0) {
                                    SmilyIndexer smilyIndexer = indexList.get(smilyIndexerIndex);
                                    if (smilyIndexer != null) {
                                        if (shortCst.length() > shortCuts[smilyIndexer.smilyIndex].length()) {
                                            smilyIndexer.smilyIndex = i;
                                            smilyIndexer.smiley = yWIMSmiley;
                                        }
                                    }
                                } else {
                                    boolean forbid = false;
                                    /**
                                     * <br>
                                     * 这一段逻辑主要解决的是这样一个问题：表情可能存在带有顺序包含关系的符号
                                     * 比如“[J]”和“[Jabc]”，我们需要知道在提取表情的时候，
                                     * 如果出现第一个已经成功加入了SmilyIndexer数组，而第二个的短字符串已经存在当前短字符串之中，
                                     * 我们就应该更新这个短字符串的信息而不是添加一条新的SmilyIndexer数据。
                                     * <p/>
                                     * 依照表情[短字符串J—长字符串Jabc]为例：
                                     * <p/>
                                     * 正确的逻辑应该是：
                                     * <ol>
                                     * <li>先提取出短字符串J—长字符串Jabc[i表情/j表情]
                                     * <li>提取本例中当前要提取的短字符串即Jabc[i表情/j表情]
                                     * <li>进行当前要插入列表的短字符串判断：从列表开始到最后—发现一个要插入的短字符串的长度＞列表中相同其实位置的短字符串
                                     * <li>j表情完全包含i表情，则更新i表情的信息，同时不再执行向列表中添加该短字符串的信息
                                     * </ol>
                                     */
                                    for (SmilyIndexer temIndexer : indexList) {
                                        // 更新表情数据
                                        if (temIndexer
                                                .smiley.getShortCuts()[temIndexer.smilyIndex]
                                                .length() > sdx.smiley
                                                .getShortCuts()[sdx.smilyIndex].length()
                                                && temIndexer.smiley.getShortCuts()[temIndexer.smilyIndex].startsWith(
                                                sdx.smiley.getShortCuts()[sdx.smilyIndex])) {
                                            forbid = true;
                                            break;
                                        } else if (temIndexer
                                                .smiley.getShortCuts()[temIndexer.smilyIndex]
                                                .length() < sdx.smiley
                                                .getShortCuts()[sdx.smilyIndex].length()
                                                && sdx.smiley.getShortCuts()[sdx.smilyIndex].startsWith(
                                                temIndexer.smiley.getShortCuts()[temIndexer.smilyIndex])) {
                                            temIndexer.smilyIndex = sdx.smilyIndex;
                                            temIndexer.smiley = sdx.smiley;
                                            temIndexer.offset = sdx.offset;
                                            break;
                                        }
                                    }
                                    if (!forbid) {
                                        indexList.add(sdx);
                                    }
                                }
                            }
                        } while (index >= 0) ;// 1个字符串可能包含多个相同的字符
                    }
                }
            }
        }
        Collections.sort(indexList);
        return indexList;
    }

    public String[] getShortCuts() {
        return shortCuts;
    }

    public void setShortCuts(String[] shortCuts) {
        this.shortCuts = shortCuts;
        if (smileyList.size() > 0) {
            smileyList.get(0).setShortCuts(shortCuts);
        }
    }

    public String[] getMeanings() {
        return meanings;
    }

    public void setMeanings(String[] meanings) {
        this.meanings = meanings;
        if (smileyList.size() > 0) {
            smileyList.get(0).setMeanings(meanings);
        }
    }

    public void setSmileResArray(int[] smileResArray) {
        this.smileResArray = smileResArray;
        if (smileyList.size() > 0) {
            smileyList.get(0).setSmileyResArray(smileResArray);
        }
    }

    public String[] getGifShortCuts() {
        return gifShortCuts;
    }

    // 默认表情图片
    public int[] smileResArray = { R.mipmap.f001, R.mipmap.f002, R.mipmap.f003, R.mipmap.f004,
            R.mipmap.f005, R.mipmap.f006, R.mipmap.f007, R.mipmap.f008, R.mipmap.f009, R.mipmap.f010, R.mipmap.f011,
            R.mipmap.f012, R.mipmap.f013, R.mipmap.f014, R.mipmap.f015, R.mipmap.f016, R.mipmap.f017,
            R.mipmap.f018, R.mipmap.f019, R.mipmap.f020, R.mipmap.f021, R.mipmap.f022, R.mipmap.f023,
            R.mipmap.f024, R.mipmap.f025, R.mipmap.f026, R.mipmap.f027, R.mipmap.f028, R.mipmap.f029,
            R.mipmap.f030, R.mipmap.f031, R.mipmap.f032, R.mipmap.f079, R.mipmap.f080, R.mipmap.f081,
            R.mipmap.f087, R.mipmap.f089 };
    private String[] shortCuts = { "[:f001:]", "[:f002:]", "[:f003:]", "[:f004:]", "[:f005:]",
            "[:f006:]", "[:f007:]", "[:f008:]", "[:f009:]", "[:f010:]", "[:f011:]", "[:f012:]",
            "[:f013:]", "[:f014:]", "[:f015:]", "[:f016:]", "[:f017:]", "[:f018:]", "[:f019:]",
            "[:f020:]", "[:f021:]", "[:f022:]", "[:f023:]", "[:f024:]", "[:f025:]", "[:f026:]",
            "[:f027:]", "[:f028:]", "[:f029:]", "[:f030:]", "[:f031:]", "[:f032:]", "[:f079:]",
            "[:f080:]", "[:f081:]", "[:f087:]", "[:f089:]" };
    
    private static String[] meanings = {
            "微笑",
            "害羞",
            "吐舌头",
            "偷笑",
            "爱慕",
            "大笑",
            "跳舞",
            "飞吻",
            "安慰",
            "抱抱",
            "加油",
            "胜利",
            "强",
            "亲亲",
            "花痴",
            "露齿笑",
            "查找",
            "呼叫",
            "算账",
            "财迷",
            "好主意",
            "鬼脸",
            "天使",
            "再见",
            "流口水",
            "享受",
            "色情狂",
            "呆若木鸡",
            "思考",
            "迷惑",
            "疑问",
            "没钱了",
            "无聊",
            "怀疑",
            "嘘",
            "小样",
            "摇头",
            "感冒",
            "尴尬",
            "傻笑",
            "不会吧",
            "无奈",
            "流汗",
            "凄凉",
            "困了",
            "晕",
            "忧伤",
            "委屈",
            "悲泣",
            "大哭",
            "痛哭",
            "I服了U",
            "对不起",
            "再见",
            "皱眉",
            "好累",
            "生病",
            "吐",
            "背",
            "惊讶",
            "惊愕",
            "闭嘴",
            "欠扁",
            "鄙视你",
            "大怒",
            "生气",
            "财神",
            "学习雷锋",
            "恭喜发财",
            "小二",
            "老大",
            "邪恶",
            "单挑",
            "CS",
            "隐形人",
            "炸弹",
            "惊声尖叫",
            "漂亮MM",
            "帅哥",
            "招财猫",
            "成交",
            "鼓掌",
            "握手",
            "红唇",
            "玫瑰",
            "残花",
            "爱心",
            "心碎",
            "钱",
            "购物",
            "礼物",
            "收邮件",
            "电话",
            "举杯庆祝",
            "时钟",
            "等待",
            "很晚了",
            "飞机",
            "支付宝" };

    /**
     * 得到默认表情的文字显示
     *
     * @param content
     * @return
     */
    public String parseMeaning(String content) {
        String str = content;
        for (YWIMSmiley yWIMSmiley : smileyList) {
            String[] shortCuts = yWIMSmiley.getShortCuts();
            String[] meanings = yWIMSmiley.getMeanings();
            if (shortCuts != null && !TextUtils.isEmpty(content) && meanings != null) {
                int size = shortCuts.length;
                for (int i = size - 1; i >= 0; i--) {
                    str = str.replace(shortCuts[i], "[" + meanings[i] + "]");
                }
            }
        }
        return str;
    }

    public Drawable getSmilyDrawable(Context context, String smileyUrl) {
        Drawable res = null;
        if (context == null || TextUtils.isEmpty(smileyUrl)) {
            return null;
        }

        if (pattern == null)
            pattern = Pattern.compile(".*/(.+?)" + GIF_SMILY_FRAME_SUB); // 用来匹配smilyUrl类似/smily/2.gif,

        Matcher m = pattern.matcher(smileyUrl);
        if (m.find()) {
            String gifName = m.group(1);
            if (TextUtils.isDigitsOnly(gifName)) {
                int smileyIndex = Integer.valueOf(gifName);
                if (smileyIndex >= 0 && smileyIndex < smileResArray.length) {
                    res = context.getResources().getDrawable(smileResArray[smileyIndex]);
                }
            }
        }

        return res;
    }

    public void prepare(Context context) {
        if (!IMSmilyCache.getInstance().isHasPrepared()) {
            IMSmilyCache.getInstance().initSimily(context);
            IMSmilyCache.getInstance().initDefaultSmiley();
            if (!IMSmilyCache.getInstance().isHasPrepared())
                IMSmilyCache.getInstance().setHasPrepared(true);
        }
    }

    /**
     * 初始化默认表情信息
     */
    private void initDefaultSmiley() {
        YWIMSmiley yWIMSmiley = new YWIMSmiley(smileResArray, shortCuts, meanings);
        smileyList.clear();
        smileyList.add(yWIMSmiley);
    }

    /**
     * 获取表情信息列表
     */
    public ArrayList<YWIMSmiley> getSmileyList() {
        return smileyList;
    }

    /**
     * 添加表情信息，列表为空时同时将其作为默认表情数据
     *
     * @param yWIMSmiley
     */
    public void addNewSmiley(YWIMSmiley yWIMSmiley) {
        if (smileyList.size() == 0) {
            this.smileResArray = yWIMSmiley.getSmileyResArray();
            this.shortCuts = yWIMSmiley.getShortCuts();
            this.meanings = yWIMSmiley.getMeanings();
        }
        smileyList.add(yWIMSmiley);
    }

    public boolean isHasPrepared() {
        return hasPrepared;
    }

    private void setHasPrepared(boolean hasPrepared) {
        this.hasPrepared = hasPrepared;
    }

    private class SmilyIndexer implements Comparable<SmilyIndexer> {

        int smilyIndex;
        int offset;
        YWIMSmiley smiley;

        @Override
        public boolean equals(Object o) {
            if (o instanceof SmilyIndexer) {
                SmilyIndexer oi = (SmilyIndexer) o;
                return smiley == oi.smiley && offset == oi.offset;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + offset;
            return hash;
        }

        @Override
        public int compareTo(SmilyIndexer another) {
            if (another == null) {
                return 1;
            }
            return offset - another.offset;
        }

    }

    private static class VerticalImageSpan extends ImageSpan {

        public VerticalImageSpan(Drawable drawable, String source) {
            super(drawable, source);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fontMetricsInt != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;

                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;
                fontMetricsInt.ascent = -bottom;
                fontMetricsInt.top = -bottom;
                fontMetricsInt.bottom = top;
                fontMetricsInt.descent = top;
            }
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, android.graphics.Paint paint) {
            Drawable b = getDrawable();
            canvas.save();
            int transY = (bottom - top - b.getBounds().bottom) / 2 + top;

            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }




    public void addDefaultSmiley() {
        YWIMSmiley yWIMSmiley = new YWIMSmiley(smileResArray, shortCuts, meanings);
        smileyList.add(yWIMSmiley);
    }


    public void setEmojiSmileySize(int emojiSmileySize) {
        this.emojiSmileySize = emojiSmileySize;
    }

    public void setImageSmileySize(int imageSmileySize) {
        this.imageSmileySize = imageSmileySize;
    }

    public int getEmojiSmileySize() {
        return emojiSmileySize;
    }

    public int getImageSmileySize() {
        return imageSmileySize;
    }

    public interface SmilyCache {
        /**
         * 返回转化后的CharSequence。
         */
        CharSequence getSmilySpan(String content);
    }

}
