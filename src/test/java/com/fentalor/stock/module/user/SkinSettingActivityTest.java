/*
 * Opens the skin settings screen with its real layout, taps one option and checks that the app's
 * skin state changed: the mode in SkinUtil and the theme in ThemeManager.
 */
package com.fentalor.stock.module.user;

import com.yx.basic.utils.SkinUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import theme.ThemeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Skin job: the settings screen, with its real layout, switches the app to the night skin. */
@RunWith(RobolectricTestRunner.class)
public class SkinSettingActivityTest {

    @Test
    public void choosingNightLoadsTheNightSkinAndKeepsTheMode() {
        SkinSettingActivity activity = Robolectric.buildActivity(SkinSettingActivity.class).setup().get();
        assertNotNull(activity.findViewById(com.fentalor.stock.R.id.title_bar));
        // Clicks the option view whose id is sio.
        activity.findViewById(com.fentalor.stock.R.id.sio).performClick();
        // Runs posted main-looper work so the skin load has finished before the state is read.
        ShadowLooper.idleMainLooper();
        // The stored skin mode must now be 1, and ThemeManager must have left its default skin.
        assertEquals(1, SkinUtil.getSkinMode());
        assertFalse(ThemeManager.getInstance().isDefaultSkin());
    }
}
