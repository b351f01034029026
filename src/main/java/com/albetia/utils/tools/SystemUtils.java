/*
 * Looks up resource IDs by name at run time and lists images from the MediaStore. getResourceID
 * resolves names against the calling context's package, which lets library classes such as
 * TipUtils and HHBaseFragment find layouts, ids, styles and strings by name. getSystemPhotoList
 * queries external images and maps each row to a SystemPhotoModel.
 */
package com.albetia.utils.tools;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.albetia.utils.model.SystemPhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：系统相关工具类<br/>
 */
public class SystemUtils {
    private static final String tag = SystemUtils.class.getName();

    /**
     * 功能描述：按名称获取资源ID（库代码不依赖应用的R类）<br/>
     *
     * @param context 上下文
     * @param name    资源名称
     * @param defType 资源类型，如 layout、id、string、dimen、style、anim
     * @return 资源ID，找不到时返回0
     */
    public static int getResourceID(Context context, String name, String defType) {
        // A null context yields 0, the same value getIdentifier gives for a name it cannot find,
        // so callers check for a positive ID.
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * 功能描述：获取手机里的所有图片，最新的在前<br/>
     * <p>
     * 注意事项：耗时操作，需要在子线程中调用
     *
     * @param context 上下文
     * @return 图片列表，没有图片或没有权限时返回空列表
     */
    public static List<SystemPhotoModel> getSystemPhotoList(Context context) {
        List<SystemPhotoModel> list = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                // Column indexes are looked up once before the loop. getColumnIndex returns -1 for
                // a missing column, which the model construction below checks for id, name and
                // size.
                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(pathIndex);
                    // Rows without a file path are skipped, so the list may be shorter than the
                    // cursor.
                    if (path == null) {
                        continue;
                    }
                    SystemPhotoModel model = new SystemPhotoModel(
                            idIndex >= 0 ? cursor.getString(idIndex) : null,
                            nameIndex >= 0 ? cursor.getString(nameIndex) : null,
                            path,
                            sizeIndex >= 0 ? cursor.getLong(sizeIndex) : 0);
                    list.add(model);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing storage permission, is only logged, and the rows read
            // so far are still returned.
            Log.i(tag, "获取系统图片失败===" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
