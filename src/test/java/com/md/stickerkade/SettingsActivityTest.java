/*
 * Tests that choosing a language or night mode on SettingsActivity is saved and applied to a home
 * screen that was stopped behind it and then returns. Locale and night mode are process-wide, and
 * AppCompat keeps a static record of activity delegates. So each test first clears that record
 * through reflection and afterwards restores the default locale and follows the system night mode
 * again.
 */
package com.md.stickerkade;

import static com.md.stickerkade.CategoryActivityTest.host;
import static com.md.stickerkade.CategoryActivityTest.tapFirstRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.md.stickerkade.adapters.MoreAdapter;
import com.md.stickerkade.models.CategoryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTest {
    /**
     * Captured when each test instance is built, so restore() can put back the locale a test
     * changed.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Builds the intent that a tap on the first MoreAdapter row would start for a category with
     * the given id; tests here use 3 to open settings.
     */
    static Intent moreRow(int id) {
        AppCompatActivity host = host();
        return tapFirstRow(host, new MoreAdapter(host, List.of(new CategoryModel(id, R.drawable.sticker_error, "x"))), R.id.item_more);
    }

    /** Robolectric keeps earlier tests' activities, and AppCompat would recreate them on a mode switch. */
    @Before
    public void forgetEarlierActivities() throws Exception {
        // The field is private and static, so reflection is the only way to empty it; otherwise a
        // mode switch would try to recreate earlier tests' activities.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** As a user does: home, the settings screen where viewId is tapped, back home. */
    private MainActivity homeAfterTapping(int viewId) {
        // Home is set up, then paused and stopped, as when another screen covers it.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, moreRow(3)).setup();
        settings.get().findViewById(viewId).performClick();
        // The tap must mark the app's appearance as changed, which the returning home screen then
        // acts on.
        assertTrue(StickersApp.getInstance().isNightModeChanged());
        // Runs anything the tap posted before settings is closed.
        shadowOf(Looper.getMainLooper()).idle();
        settings.pause().stop().destroy();
        // Home comes back through restart, start and resume, and idling runs any recreation this
        // triggers.
        home.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return home.get();
    }

    @Test
    public void languageIsKeptAndApplied() {
        MainActivity home = homeAfterTapping(R.id.rb_fa);
        assertEquals("fa", settings().getString("language", null));
        assertEquals("fa", Locale.getDefault().getLanguage());
        // The retry label now comes from the Persian resources.
        assertEquals("تلاش دوباره", ((TextView) home.findViewById(R.id.btn_try_again)).getText().toString());
        // The fa locale also switches the window to right-to-left layout.
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void nightModeIsKeptAndApplied() {
        MainActivity home = homeAfterTapping(R.id.switch_night_mode);
        assertTrue(settings().getBoolean("night_mode", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, home.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // A background luminance below 0.2 shows that a dark theme is in effect.
        assertTrue(Color.luminance(((ColorDrawable) home.getWindow().getDecorView().getBackground()).getColor()) < 0.2);
    }
}
