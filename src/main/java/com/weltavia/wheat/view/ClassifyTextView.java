/*
 * Shows a category label broken across lines at a separator word. Every setText call rewrites the
 * text through getNewLineToText before TextView stores it.
 */
package com.weltavia.wheat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.weltavia.wheat.R;

/**
 * 在分隔词处自动换行显示的分类文字
 */

public class ClassifyTextView extends TextView {

    public ClassifyTextView(Context context) {
        super(context);

    }


    public ClassifyTextView(Context context, AttributeSet set) {
        super(context, set);

    }

    public ClassifyTextView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    boolean hasSetN;
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(getNewLineToText(text.toString()), type);
    }

    /**
     * 在分隔词处插入换行
     * @param text
     * @return
     */
    private String getNewLineToText(String text){
        // The separator is the whole word to (the (?s) flag lets the dot cross existing line
        // breaks), else 用, else the resource string. Example: Apples to Oranges splits into two
        // pieces and becomes Apples, to and Oranges on three lines, and A用B becomes A用 then B.
        // Text with no separator but containing Top is split on p, with the p put back, so Top
        // Sellers becomes Top then Sellers. The text changes only when the split yields exactly
        // two pieces.
        String splitString = getResources().getString(R.string.classification_grid_split_char);
        if(text.matches("(?s).*\\bto\\b.*")){
            splitString = "to";
        }else if(text.contains("用")){
            splitString = "用";
        }
        String[] texts;
        if(text!=null&&text.contains(splitString)||text!=null&&text.contains("Top")){
            if(text.contains(splitString)){
               texts  = text.split("to".equals(splitString) ? "\\bto\\b" : splitString);
            }else{
                texts = text.split("p");
                texts[0] += "p";
            }

            if(texts!=null&&texts.length==2){
                try {
                    if(texts[0].equals("Top")){
                        text = texts[0].trim()+"\n"+texts[1].trim();
                    }else{
                        if("用".equals(splitString)){
                            text = texts[0].trim()+"用"+"\n"+texts[1].trim();
                        }else {
                            text = texts[0].trim()+"\n"+splitString+"\n"+texts[1].trim();
                        }
                    }

                }catch (Exception e){

                }
            }
        }
        return text;
    }
}
