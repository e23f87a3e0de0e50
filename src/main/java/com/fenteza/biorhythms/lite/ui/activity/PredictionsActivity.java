/*
 * Shows a text prediction for one user's selected day, which is the user's current date plus
 * forecastDays. The user arrives either as a widget bundle or as a serialized UserInfo. A
 * background thread computes four rhythm values, their mean and an HTML text while holding a
 * static lock, then posts the text to the UI thread. Sharing takes the same lock and reuses that
 * text.
 */
package com.fenteza.biorhythms.lite.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenteza.biorhythms.lite.MainApplication;
import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.UserInfo;
import com.fenteza.biorhythms.lite.core.AppUtils;
import com.fenteza.biorhythms.lite.core.BackgroundExecutor;
import com.fenteza.biorhythms.lite.core.BiorhythmCalc;
import com.fenteza.biorhythms.lite.core.ViewSettings;
import com.fenteza.biorhythms.lite.core.WidgetHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

public class PredictionsActivity extends ShareActivity {
    /**
     * Static, so it is shared by every instance: computations and shares from any open copy of
     * this screen run one at a time.
     */
    private static Object lock = new Object();
    private static Random random = null;
    private ViewSettings physical;
    private ViewSettings emotional;
    private ViewSettings intellectual;
    private ViewSettings intuitive;
    private UserInfo user;
    private float averageScore = 0.0F;
    /**
     * Null until computePrediction runs; shareText uses it to tell whether a computation has
     * happened yet.
     */
    private String predictionHtml = null;
    private int year = 0;
    private int month = 0;
    private int dayOfMonth = 0;
    /**
     * Both calendars are reused between runs and cleared before each computation.
     */
    private Calendar birthDate = null;
    private Calendar targetDate = null;

    /**
     * Called from the worker thread; the view update is posted to the UI thread and is skipped
     * when the text view is not found.
     */
    private void showHtml(final String html) {
        BackgroundExecutor.runOnUi(new Runnable() {
            @Override
            public void run() {
                TextView textView = (TextView) findViewById(R.id.prediction_text);

                if (textView != null) {
                    textView.setText(Html.fromHtml(html));
                }
            }
        });
    }

    /**
     * Starts a new thread on each call; the lock is held while computing and posting, so a
     * shareText call waits for it.
     */
    private void loadPredictionAsync() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    String prediction = computePrediction();
                    showHtml(prediction);
                }
            }
        })).start();
    }

    /**
     * Adds forecastDays to the user's current date and lets Calendar roll over months and years: a
     * current date of 28 December with forecastDays 7 gives 4 January of the next year. Any
     * exception falls back to today's date.
     */
    private void loadTargetDate() {
        try {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.clear();

            calendar.set(user.currentYear, user.currentMonth, user.currentDay);
            calendar.add(Calendar.DATE, user.forecastDays);

            dayOfMonth = calendar.get(Calendar.DATE);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
        } catch (Exception e) {
            // backup solution
            Calendar calendar = GregorianCalendar.getInstance();
            dayOfMonth = calendar.get(Calendar.DATE);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
        }
    }

    /**
     * Reuses targetDate and predictionHtml set by computePrediction, so the shared text matches
     * the text shown. Holds the lock, so it waits for a computation in progress, and computes them
     * itself when the thread has not yet.
     */
    private void shareText() {
        synchronized (lock) {
            if (predictionHtml == null) {
                computePrediction();
            }
            Context context = MainApplication.getInstance();

            String headerText = BiorhythmCalc.buildDateHeader(context, targetDate, user.getDisplayName());
            CharSequence dateHeader = Html.fromHtml(headerText);
            String subject = dateHeader.toString();

            String htmlBody = predictionHtml;
            CharSequence predictionBody = Html.fromHtml(htmlBody);
            String body = predictionBody.toString();

            AppUtils.shareText(this, subject, body);
        }
    }


    /**
     * Without a user it returns before wiring the buttons or starting the computation, so the text
     * stays empty.
     */
    @Override
    public void initContent() {
        setContentView(R.layout.predictions_layout);
        super.initContent();

        Bundle extras = null;
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }
        if (extras != null) {
            if (extras.containsKey("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_BUNDLE")) {
                Bundle userBundle = extras.getBundle("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_BUNDLE");
                user = WidgetHelper.userFromBundle(userBundle);
            } else {
                user = (UserInfo) extras.getSerializable("com.fenteza.biorhythms.lite.CURRENT_USER");
            }
        }

        if (user == null) {
            return;
        }

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        ImageButton shareButton = (ImageButton) findViewById(R.id.share_button);

        cancelButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        loadPredictionAsync();
    }

    @Override
    public void share() {
        shareText();
    }

    /**
     * Package-private and not synchronized itself; both callers hold lock, which also guards the
     * fields written here. The day count from BiorhythmCalc.daysBetween feeds rhythms 1 to 4, and
     * their percents are averaged.
     */
    String computePrediction() {
        if (birthDate == null) {
            birthDate = GregorianCalendar.getInstance();
        }

        if (targetDate == null) {
            targetDate = GregorianCalendar.getInstance();
        }

        birthDate.clear();
        targetDate.clear();

        loadTargetDate();

        birthDate.set(user.birthYear, user.birthMonth, user.birthDay);
        targetDate.set(year, month, dayOfMonth);

        long lifeDays = BiorhythmCalc.daysBetween(targetDate, birthDate, false);

        averageScore = 0.0F;

        physical = BiorhythmCalc.computeRhythm(lifeDays, 1, user.usePrecision);
        averageScore += physical.percent;

        emotional = BiorhythmCalc.computeRhythm(lifeDays, 2, user.usePrecision);
        averageScore += emotional.percent;

        intellectual = BiorhythmCalc.computeRhythm(lifeDays, 3, user.usePrecision);
        averageScore += intellectual.percent;

        intuitive = BiorhythmCalc.computeRhythm(lifeDays, 4, user.usePrecision);
        averageScore += intuitive.percent;
        // Mean of the four percents. For example, 0.5, -0.2, 0.1 and 0.4 sum to 0.8, giving 0.2.
        averageScore = (float) (averageScore / 4.0);

        Context context = MainApplication.getInstance();
        predictionHtml = BiorhythmCalc.buildPredictionHtml(context, lifeDays, user.getDisplayName(),
                targetDate, averageScore, physical, emotional, intellectual, intuitive, 3);

        return predictionHtml;
    }
}
