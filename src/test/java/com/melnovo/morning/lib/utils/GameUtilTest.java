package com.melnovo.morning.lib.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void getVersionNumberPadsThreePartsAndGivesZeroOtherwise() {
        assertEquals(10203, GameUtil.getVersionNumber("1.2.3"));
        assertEquals(0, GameUtil.getVersionNumber("1.2"));
    }
}
