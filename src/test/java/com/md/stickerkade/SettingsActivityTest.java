package com.md.stickerkade;

import static com.md.stickerkade.CategoryActivityTest.host;
import static com.md.stickerkade.CategoryActivityTest.tapFirstRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.md.stickerkade.adapters.MoreAdapter;
import com.md.stickerkade.models.CategoryModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTest {
    private final Locale locale = Locale.getDefault();

    static Intent moreRow(int id) {
        AppCompatActivity host = host();
        return tapFirstRow(host, new MoreAdapter(host, List.of(new CategoryModel(id, R.drawable.sticker_error, "x"))), R.id.item_more);
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void languageIsKeptAndApplied() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, moreRow(3)).setup().get();
        a.findViewById(R.id.rb_fa).performClick();
        assertEquals("fa", settings().getString("language", null));
        assertEquals("fa", Locale.getDefault().getLanguage());
        assertTrue(StickersApp.getInstance().isNightModeChanged());
    }

    @Test
    public void nightModeIsKeptAndApplied() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, moreRow(3)).setup().get();
        a.findViewById(R.id.switch_night_mode).performClick();
        assertTrue(settings().getBoolean("night_mode", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(StickersApp.getInstance().isNightModeChanged());
    }
}
