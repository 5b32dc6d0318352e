/*
 * Tests switching the SDK language through Language.LANGUAGE_MANAGER and checks the result in the
 * strings ResourceManager returns. A switch to en_US requested with LanguageManager.getImpl() is
 * accepted. A switch to fr_FR is refused, and so is one from another AbsLanguageManager, even for
 * a supported config. Each refusal leaves the language and the strings as they were. Both the
 * language and the ResourceManager singleton are static, so tearDown puts back zh_CN and clears
 * the singleton.
 */
package com.privilin.hmcp.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privilin.hmcp.beans.Language;
import com.privilin.hmcp.business.ResourceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Language switching through the SDK's manager, seen in the strings ResourceManager returns. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanguageManagerTest {

    @After
    public void tearDown() {
        Language.LANGUAGE_MANAGER.updateLanguage("zh_CN", "test", LanguageManager.getImpl());
        ResourceManager.mResourceManager = null;
    }

    @Test
    public void supportedConfigSwitchesTheStringsAndOthersChangeNothing() {
        // Cleared so that init runs on a new ResourceManager.
        ResourceManager.mResourceManager = null;
        ResourceManager.getInstance().init(RuntimeEnvironment.getApplication(), null);
        // Before any switch the strings are Chinese.
        assertEquals("取消", ResourceManager.getString(android.R.string.cancel));

        assertTrue(Language.LANGUAGE_MANAGER.updateLanguage("en_US", "test", LanguageManager.getImpl()));
        assertEquals("en_US", Language.getCurrentLanguage().getConfig());
        assertEquals("Cancel", ResourceManager.getString(android.R.string.cancel));

        // fr_FR is not a config the manager accepts.
        assertFalse(Language.LANGUAGE_MANAGER.updateLanguage("fr_FR", "test", LanguageManager.getImpl()));
        AbsLanguageManager outsider = new AbsLanguageManager() {
            @Override
            public String toString() {
                return "com.example.Caller";
            }
        };
        // A caller other than getImpl() is refused even for zh_CN.
        assertFalse(Language.LANGUAGE_MANAGER.updateLanguage("zh_CN", "test", outsider));
        assertEquals("en_US", Language.getCurrentLanguage().getConfig());
        assertEquals("Cancel", ResourceManager.getString(android.R.string.cancel));
    }
}
