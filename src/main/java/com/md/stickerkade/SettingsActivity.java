package com.md.stickerkade;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.md.stickerkade.utils.LocaleHelper;

/**
 * The language ("language": "en" or "fa") and night mode ("night_mode") settings, both kept in the
 * "Settings" preferences.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prf = getSharedPreferences("Settings", MODE_PRIVATE);
        // Applied before the layout is inflated, so the screen shows in the saved language.
        LocaleHelper.setLocale(this, prf.getString("language", "en"));
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.more_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        RadioGroup rgLanguage = findViewById(R.id.rg_language);
        // Checked before the listener is set, so showing the saved value changes nothing.
        rgLanguage.check(prf.getString("language", "en").equals("fa") ? R.id.rb_fa : R.id.rb_en);
        rgLanguage.setOnCheckedChangeListener((group, checkedId) -> {
            String language = checkedId == R.id.rb_fa ? "fa" : "en";
            prf.edit().putString("language", language).apply();
            LocaleHelper.setLocale(this, language);
            // MainActivity recreates on return, so the home screen takes the new language too.
            StickersApp.getInstance().setNightModeChanged(true);
            recreate();
        });

        SwitchCompat switchNightMode = findViewById(R.id.switch_night_mode);
        switchNightMode.setChecked(prf.getBoolean("night_mode", false));
        switchNightMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prf.edit().putBoolean("night_mode", isChecked).apply();
            StickersApp.getInstance().setNightModeChanged(true);
            // Recreates the started activities, this one included, in the new mode.
            AppCompatDelegate.setDefaultNightMode(isChecked
                    ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        });
    }
}
