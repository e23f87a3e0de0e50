/*
 * Lets the user pick a theme and switch the refresh-on-startup option, writing each change to
 * UserStorage at once, and opens the privacy policy page. The main screen reads the refresh option
 * in refreshIfPending. A theme change also sets the settings-changed flag, which makes the main
 * screen rebuild its layout.
 */
package com.fenteza.biorhythms.lite.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.ThemedUser;
import com.fenteza.biorhythms.lite.model.UserBase;
import com.fenteza.biorhythms.lite.core.AppUtils;
import com.fenteza.biorhythms.lite.core.BackgroundExecutor;
import com.fenteza.biorhythms.lite.core.Theme;
import com.fenteza.biorhythms.lite.core.UserStorage;
import com.fenteza.biorhythms.lite.ui.adapter.SelectItemAdapter;
import com.fenteza.biorhythms.lite.ui.view.spinner.SelectItemSpinner;

import java.util.List;

public class PreferencesActivity extends ShareActivity implements CompoundButton.OnCheckedChangeListener, SelectItemSpinner.OnPressControlListener {
    private SelectItemSpinner themeSpinner;
    private List<UserBase> themeList;
    private CheckBox refreshOnStartupBox;


    /**
     * The view argument is unused; the link comes from a string resource.
     */
    private void openPrivacyPolicy(View view) {
        BackgroundExecutor.openUrl(this, getString(R.string.privacy_policy_link));
    }

    /**
     * The whole method runs again after a theme change, so views are looked up and wired afresh
     * each time.
     */
    @Override
    public void initContent() {
        setContentView(R.layout.preferences_layout);
        super.initContent();
        themeSpinner = (SelectItemSpinner) findViewById(R.id.setThemeSpinner);
        refreshOnStartupBox = findViewById(R.id.refreshOnStartup);
        themeList = AppUtils.allThemeItems();

        TextView privacy = findViewById(R.id.privacyPolicyText);

        boolean needsRefresh = UserStorage.isRefreshOnStartup(this);
        // The stored value is set before the listener is attached, so showing it does not write it
        // back.
        refreshOnStartupBox.setChecked(needsRefresh);

        SelectItemAdapter themeAdapter = new SelectItemAdapter(this, themeList);

        themeSpinner.setAdapterAndItems(this, themeAdapter, themeList);
        themeSpinner.setOnPressControlListener(this);

        Theme theme = UserStorage.getCurrentTheme(this);
        ThemedUser themeItem = AppUtils.toThemeItem(theme);
        themeSpinner.setItem(themeItem);

        // The button with id cancel_button is the only way out handled here; onClick closes the
        // screen through cancel().
        Button okButton = (Button) findViewById(R.id.cancel_button);
        okButton.setOnClickListener(this);
        refreshOnStartupBox.setOnCheckedChangeListener(this);

        privacy.setOnClickListener(view -> openPrivacyPolicy(view));
    }

    @Override
    public void onPressControl(View view, UserBase item) {
        // Saves the theme and flags the settings change, so the main screen rebuilds its layout on
        // return. initContent() then re-inflates this screen so the new theme applies here too.
        if (item instanceof ThemedUser) {
            ThemedUser themeItem = (ThemedUser) item;
            Theme currentTheme = themeItem.getTheme();

            UserStorage.saveCurrentTheme(this, currentTheme);
            UserStorage.setUserSettingsChanged(this, true);
            applyCustomTheme();
            initContent();
        }
    }

    /**
     * Saved on every toggle, with no confirm step.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        UserStorage.setRefreshOnStartup(this, b);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                cancel();
                break;
        }
    }
}
