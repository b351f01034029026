/*
 * Fills a grid of ClassListModel cells, each sized to a square one quarter of the screen width and
 * showing the model's name. A cell is marked selected when its id equals the "cat_id" value saved
 * in user info. Each getView call also sets the public positionLong from the saved "class_type",
 * so both reflect the stored values as of the last cell drawn.
 */
package com.weltavia.wheat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.albetia.utils.adapter.SimpleBaseAdapter;
import com.weltavia.wheat.R;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.model.ClassListModel;
import com.weltavia.wheat.utils.UserInfoUtils;

import java.util.List;

public class ClassGridAdapter extends SimpleBaseAdapter<ClassListModel> {


    /**
     * Stays -1 until the first getView call sets it.
     */
    public int positionLong = -1;
    public String class_tab = "";

    public ClassGridAdapter(Context context, List<ClassListModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_classification_grid, null);
            holder.classificationTextView = (TextView) getViewByID(convertView, R.id.tv_cc_classification);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClassListModel classModel = list.get(position);
        String tempPositionLong = UserInfoUtils.getUserInfo(context, "class_type");
        // A missing or non-numeric "class_type" makes parseInt throw. The catch then sets 1 when
        // ConstantParam.secondVieaPagerLoopFlag is true, and 0 when it is false.
        try {
            positionLong = Integer.parseInt(tempPositionLong);
        } catch (Exception e) {
            if (ConstantParam.secondVieaPagerLoopFlag) {
                positionLong = 1;
            } else {
                positionLong = 0;
            }
        }
        UserInfoUtils.getUserInfo(context, "class_radio");
        String tab_id = UserInfoUtils.getUserInfo(context, "cat_id");
        // Calling equals on the model id means a null or missing "cat_id" leaves every cell
        // unselected.
        if (classModel.getId().equals(tab_id)) {
            holder.classificationTextView.setSelected(true);
        } else {
            holder.classificationTextView.setSelected(false);
        }

        ViewGroup.LayoutParams linearParams = holder.classificationTextView.getLayoutParams();
        // Width and height both come from the screen width, so the cell is square: on a screen
        // 1080 px wide each side is 270 px.
        linearParams.width = (int) (width * 0.25);
        linearParams.height = (int) (width * 0.25);
        //以下添加分类内容
        String text = classModel.getName();
        holder.classificationTextView.setText(text);

        return convertView;

    }

    private class ViewHolder {
        TextView classificationTextView;
    }

}
