package com.weltavia.wheat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltavia.wheat.app.WordWheatApplication;
import com.weltavia.wheat.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ApplicationTest extends JobTest {

    @Test
    public void applicationComesUpFromTheManifest() throws Exception {
        WordWheatApplication app = (WordWheatApplication) RuntimeEnvironment.getApplication();
        assertSame(app, WordWheatApplication.instance);
        // The locale is English here, so "1" is saved and kept as the app's language.
        assertEquals("1", UserInfoUtils.getUserInfo(app, "language"));
        assertEquals("1", app.language);
        assertTrue(ImageLoader.getInstance().isInited());
        // No user and no tourist yet: the empty alias is bound as it is.
        Field alias = JPushInterface.class.getDeclaredField("alias");
        alias.setAccessible(true);
        assertEquals("", alias.get(null));
    }
}
