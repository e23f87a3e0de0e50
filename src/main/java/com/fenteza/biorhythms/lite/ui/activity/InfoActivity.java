/*
 * Shows either the help text or the about page, chosen by an int extra, each in its own layout
 * with a cancel button. initContent picks the layout and title, runs the base setup, wires the
 * cancel button, then fills the matching text views from HTML string resources. The about page
 * also reads the installed version name and opens the privacy link when its text is tapped.
 * Without extras the screen finishes at once.
 */
package com.fenteza.biorhythms.lite.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.core.BackgroundExecutor;

public class InfoActivity extends ShareActivity {
    /**
     * Set from the INFO_TYPE extra; it stays 0 until then.
     */
    private int infoType = 0;

    private Button cancelButton;

    /**
     * Takes a View so that it can serve as a click listener through a method reference.
     */
    private void openPrivacyPolicy(View v) {
        BackgroundExecutor.openUrl(this, getString(R.string.privacy_policy_link));
    }

    @Override
    public void initContent() {
        Bundle bundle = getIntent().getExtras();
        // Finishing and returning here skips all layout and button setup.
        if (bundle == null) {
            finish();
            return;
        }

        // 1: help, 2: about
        infoType = bundle
                .getInt("com.fenteza.biorhythms.lite.INFO_TYPE");

        int titleId;

        if (infoType == 1) {
            setContentView(R.layout.info_layout);
            titleId = R.string.help_title;
            setTitle(getString(titleId));
        } else if (infoType == 2) {
            setContentView(R.layout.about_layout);
            titleId = R.string.about_title;
            setTitle(getString(titleId));
        }
        super.initContent();

        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        if (infoType == 1) {
            showHelpTexts();
        } else if (infoType == 2) {
            showAboutInfo();
        }
    }

    /**
     * Called only when infoType is 1, after info_layout has been set. Each string resource holds
     * HTML and goes through Html.fromHtml, so its markup shows as formatting rather than as raw
     * tags.
     */
    void showHelpTexts() {
        TextView equationText = (TextView) findViewById(R.id.algorithm_eq_text);
        equationText.setText(Html.fromHtml(getString(R.string.algorithm_eq)));

        TextView periods1Text = (TextView) findViewById(R.id.algorithm_periods1_text);
        periods1Text.setText(Html.fromHtml(getString(R.string.algorithm_period1)));

        TextView periods2Text = (TextView) findViewById(R.id.algorithm_periods2_text);
        periods2Text.setText(Html.fromHtml(getString(R.string.algorithm_period2)));

        TextView mainDescrText = (TextView) findViewById(R.id.main_descr_text);
        mainDescrText.setText(Html.fromHtml(getString(R.string.main_descr_str)));

        TextView refreshHelpText = (TextView) findViewById(R.id.refresh_user_text);
        refreshHelpText.setText(Html.fromHtml(getString(R.string.refresh_user_help)));

        TextView compareHelpText = (TextView) findViewById(R.id.compare_users_text);
        compareHelpText.setText(Html.fromHtml(getString(R.string.compare_users_help)));

        TextView addHelpText = (TextView) findViewById(R.id.add_user_text);
        addHelpText.setText(Html.fromHtml(getString(R.string.add_user_help)));

        TextView editorDescrText = (TextView) findViewById(R.id.editor_descr_text);
        editorDescrText.setText(Html.fromHtml(getString(R.string.editor_descr_str)));

        TextView editHelpText = (TextView) findViewById(R.id.edit_user_text);
        editHelpText.setText(Html.fromHtml(getString(R.string.edit_user_help)));

        TextView delHelpText = (TextView) findViewById(R.id.delete_user_text);
        delHelpText.setText(Html.fromHtml(getString(R.string.delete_user_help)));

    }

    /**
     * The version name comes from the package manager for this app's own package. If that lookup
     * fails, the field is blanked and the stack trace is printed. Labels are made bold by wrapping
     * them in b tags before rendering, and the names go on a new line through a br tag.
     */
    void showAboutInfo() {
        TextView version = (TextView) findViewById(R.id.versionName_text);
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;
            version.setText(Html.fromHtml("<b>" + getString(R.string.version_str) + "</b>" + ": " + versionName));
        } catch (PackageManager.NameNotFoundException e) {
            version.setText("");
            e.printStackTrace();
        }

        TextView developers = (TextView) findViewById(R.id.developers_text);
        developers.setText(Html.fromHtml("<b>" + getString(R.string.developers_str) + "</b>" + "<br>" + getString(R.string.developers_names_str)));
        TextView privacyPolicyText = (TextView) findViewById(R.id.privacyPolicyText);
        // Tapping the policy text passes the link resource to BackgroundExecutor.openUrl.
        privacyPolicyText.setOnClickListener(this::openPrivacyPolicy);

    }

    /**
     * Set while the screen is shown, as a result set once finish has run is not delivered. The
     * cancel button replaces it with RESULT_CANCELED.
     */
    @Override
    public void onStart() {
        super.onStart();
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
    }
}
