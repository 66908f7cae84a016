/*
 * Robolectric tests of GameUtil helpers: parsing JSON into a Bundle, dropping a stored game
 * version, and turning a version string into a number.
 */
package com.melnovo.morning.lib.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GameUtilTest {
    @Test
    public void parseJsonString2BundleGivesNullOnBadJsonAndEmptyOnEmptyObject() {
        assertNull(GameUtil.parseJsonString2Bundle("{bad"));
        assertEquals(0, GameUtil.parseJsonString2Bundle("{}").size());
    }

    @Test
    public void olderStoredGameVersionIsCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so readGameVersionInfo sees "0|0.9.0" under GameVersion
        // in the package-named preferences and must clear it.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("GameVersion", "0|0.9.0").commit();
        GameUtil.readGameVersionInfo(context);
        assertEquals("", GameUtil.getCurrectGameVersion(context));
    }

    @Test
    public void getVersionNumberPadsThreePartsAndGivesZeroOtherwise() {
        // Three parts give 1.2.3 as 1*10000 + 2*100 + 3 = 10203, while only two parts give 0.
        assertEquals(10203, GameUtil.getVersionNumber("1.2.3"));
        assertEquals(0, GameUtil.getVersionNumber("1.2"));
    }
}
