/*
 * Fills a panel of four biorhythm read-outs (each a progress bar, a text line and a light image),
 * a user-info line, a date label and a RhythmsGraph from a UserInfo, with all numbers coming from
 * BiorhythmCalc. update builds the 15-day curves and an averaged series for the graph, computes
 * the selected day's four rhythm values, then passes the drawing and label work to
 * BackgroundExecutor. redraw recomputes only the day values and refreshes the existing graph.
 * Views must be bound first, through bindViews or the View constructor, because every output goes
 * through those fields. Touches on the graph are turned into a day column and passed to an
 * optional PositionListener.
 */
package com.fenteza.biorhythms.lite.core;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.UserInfo;
import com.fenteza.biorhythms.lite.ui.view.graph.RhythmsGraph;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RhythmsPanel implements View.OnTouchListener {

    /**
     * Each rhythm has its own bar, text and light, all looked up in bindViews and written only by
     * updateLabels.
     */
    private ProgressBar physicalProgress;
    private TextView physicalText;
    private ImageView physicalLight;
    private ProgressBar emotionalProgress;
    private TextView emotionalText;
    private ImageView emotionalLight;
    private ProgressBar intellectualProgress;
    private TextView intellectualText;
    private ImageView intellectualLight;
    private ProgressBar intuitiveProgress;
    private TextView intuitiveText;
    private ImageView intuitiveLight;

    private TextView userInfoText, dateText;

    private RhythmsGraph graph;
    /**
     * age and daysLived describe the selected date with the forecast offset applied, and are set
     * only by computeRhythms.
     */
    private float age;
    private long daysLived;
    private Calendar birthCalendar, selectedCalendar;
    /**
     * The selected day's values for the four rhythms, filled by computeRhythms and read by
     * updateLabels.
     */
    private ViewSettings physicalRhythm, emotionalRhythm, intellectualRhythm, intuitiveRhythm;
    /**
     * Curve points for the graph, filled by computeCurves and read by drawGraph.
     */
    private List<PointF> physicalPoints, emotionalPoints, intellectualPoints, intuitivePoints;
    private List<PointF> averagePoints;

    /**
     * Optional receiver of day-column picks; while null, touches are still consumed but nobody is
     * told.
     */
    private PositionListener touchListener;

    /**
     * Leaves every view unbound, so bindViews must run before update or redraw.
     */
    public RhythmsPanel() {

    }

    /**
     * Binds views at once, so update or redraw can follow directly.
     */
    public RhythmsPanel(View content) {
        bindViews(content);
    }

    /**
     * Moves the user's current date by forecastDays and keeps the result in selectedCalendar,
     * which the date label and computeRhythms then read.
     */
    public Calendar getSelectedDate(UserInfo user) {
        selectedCalendar = BiorhythmCalc.makeDateOffset(user.currentDay, user.currentMonth, user.currentYear, user.forecastDays);
        return selectedCalendar;
    }

    /**
     * Also stores the result in birthCalendar.
     */
    public Calendar getBirthDate(UserInfo user) {
        birthCalendar = BiorhythmCalc.makeDate(user.birthDay, user.birthMonth, user.birthYear);
        return birthCalendar;
    }

    // the graph is split into 15 day columns
    private int toDayIndex(float x) {
        // For a 600 px wide graph each column is 40 px, so x = 130 gives 3.25 and column 3.
        float itemWidth = graph.getWidth() / 15f;
        // The cast truncates and the result is clamped to the columns 0 to 14, so a drag past
        // either edge stays on the first or last column.
        return Math.max(0, Math.min(14, (int)(x / itemWidth)));
    }

    /**
     * Reads the fields set by computeRhythms, so it must run after it. Each text shows the percent
     * to two decimals, the raw value to four, and the critical-day string when flagged.
     */
    private void updateLabels(Context ctx) {

        DecimalFormat df4 = BiorhythmCalc.fourDecimalFormat();
        DecimalFormat df2 = BiorhythmCalc.twoDecimalFormat();

        userInfoText.setText(
                ctx.getString(R.string.age_str) + ": " + df2.format(age) + " "
                        + ctx.getString(R.string.years_str)
                        + " | " + ctx.getString(R.string.dayslived_str) + ": " + daysLived
        );

        if (physicalRhythm != null) {
            // The cast truncates the percent, so 73.9 shows as 73 on the bar.
            physicalProgress.setProgress((int)physicalRhythm.percent);
        }

        physicalText.setText(
                ctx.getString(R.string.physical_rhtm_str) + ": " + df2.format(physicalRhythm.percent)
                        + "% (" + df4.format(physicalRhythm.value) + ")"
                        + (physicalRhythm.critical ? " " + ctx.getString(R.string.critical_day_str) : "")
        );

        // The light is set both ways so a critical state from a previous date does not stay lit.
        if (physicalRhythm.critical) {
            physicalLight.setImageResource(R.drawable.light_on);
        } else {
            physicalLight.setImageResource(R.drawable.light_off);
        }

        if (emotionalRhythm != null) {
            emotionalProgress.setProgress((int)emotionalRhythm.percent);
        }

        emotionalText.setText(
                ctx.getString(R.string.emotional_rhtm_str) + ": " + df2.format(emotionalRhythm.percent)
                        + "% (" + df4.format(emotionalRhythm.value) + ")"
                        + (emotionalRhythm.critical ? " " + ctx.getString(R.string.critical_day_str) : "")
        );

        if (emotionalRhythm.critical) {
            emotionalLight.setImageResource(R.drawable.light_on);
        } else {
            emotionalLight.setImageResource(R.drawable.light_off);
        }

        if (intellectualRhythm != null) {
            intellectualProgress.setProgress((int)intellectualRhythm.percent);
        }

        intellectualText.setText(
                ctx.getString(R.string.intellectual_rhtm_str) + ": " + df2.format(intellectualRhythm.percent)
                        + "% (" + df4.format(intellectualRhythm.value) + ")"
                        + (intellectualRhythm.critical ? " " + ctx.getString(R.string.critical_day_str) : "")
        );

        if (intellectualRhythm.critical) {
            intellectualLight.setImageResource(R.drawable.light_on);
        } else {
            intellectualLight.setImageResource(R.drawable.light_off);
        }

        if (intuitiveRhythm != null) {
            intuitiveProgress.setProgress((int)intuitiveRhythm.percent);
        }

        intuitiveText.setText(
                ctx.getString(R.string.intuitive_rhtm_str) + ": " + df2.format(intuitiveRhythm.percent)
                        + "% (" + df4.format(intuitiveRhythm.value) + ")"
                        + (intuitiveRhythm.critical ? " " + ctx.getString(R.string.critical_day_str) : "")
        );

        if (intuitiveRhythm.critical) {
            intuitiveLight.setImageResource(R.drawable.light_on);
        } else {
            intuitiveLight.setImageResource(R.drawable.light_off);
        }

    }

    /**
     * Builds the graph from the point lists left by computeCurves; it creates a graph only when
     * none was bound.
     */
    private void drawGraph(Context ctx, UserInfo user) {
        if (graph == null) {
            graph = new RhythmsGraph(ctx);
        }

        // Dropping the drawing cache makes the next draw render the new series instead of a cached
        // bitmap.
        graph.setDrawingCacheEnabled(false);
        graph.destroyDrawingCache();
        graph.setResolution(100);
        graph.setUser(user);


        updateDateText(user);

        // Clearing first keeps repeated update calls from stacking old series under new ones.
        graph.clearSeries();

        // getDimension returns pixels as a float; the casts truncate them.
        int graphLineWidth = (int)ctx.getResources().getDimension(R.dimen.graph_line_width);
        int graphBarWidth = (int)ctx.getResources().getDimension(R.dimen.graph_bar_width);

        // The averaged series is added first, colored and at bar width; the four rhythm lines
        // follow at line width.
        graph.addSeriesColored(averagePoints, 2, -1973747889, -1962989543, graphBarWidth);


        graph.addSeries(physicalPoints,1,-1426125800,graphLineWidth);
        graph.addSeries(emotionalPoints,1,-1436876977,graphLineWidth);
        graph.addSeries(intellectualPoints,1,-1440665601,graphLineWidth);
        graph.addSeries(intuitivePoints,1,-1426555649,graphLineWidth);

        graph.invalidate();

    }

    /**
     * Without a user or graph this returns early, leaving the previous point lists in place.
     */
    private void computeCurves(UserInfo user) {

        if (user == null || graph == null) {
            return;
        }

        // The curves start from the current date without the forecast offset, so when forecastDays
        // is non-zero they begin on a different day than the one the labels describe.
        Calendar currentSelectedDay = BiorhythmCalc.makeDate(
                user.currentDay,
                user.currentMonth,
                user.currentYear
        );

        // The list is reused and emptied, so drawGraph never sees points from an earlier user.
        if (averagePoints == null) {
            averagePoints = new ArrayList<>();
        } else {
            averagePoints.clear();
        }

        this.birthCalendar = BiorhythmCalc.makeDate(user.birthDay, user.birthMonth, user.birthYear);

        // This local shadows the field, so the field that updateLabels shows is not changed here.
        long daysLived = BiorhythmCalc.daysBetween(currentSelectedDay, birthCalendar, false);

        // One point per day column, matching the 15 columns that toDayIndex maps touches to.
        for (int dayIndex = 0; dayIndex < 15; dayIndex ++) {

            PointF pt = new PointF();
            pt.x  = dayIndex;

            // среднюю кривую по 4 стандартным кривым биоритмов
            ViewSettings rhythm = BiorhythmCalc.computeRhythm(daysLived + dayIndex, 1, user.usePrecision);
            pt.y += rhythm.value;
            rhythm = BiorhythmCalc.computeRhythm(daysLived + dayIndex, 2, user.usePrecision);
            pt.y += rhythm.value;
            rhythm = BiorhythmCalc.computeRhythm(daysLived + dayIndex, 3, user.usePrecision);
            pt.y += rhythm.value;
            rhythm = BiorhythmCalc.computeRhythm(daysLived + dayIndex, 4, user.usePrecision);
            pt.y += rhythm.value;

            pt.y = pt.y / 4;

            averagePoints.add(pt);

        }

        //вычисляем точки кривой для каждого ритма на заданный период
        physicalPoints = BiorhythmCalc.buildCurvePoints(15L,daysLived,100,1, user.usePrecision);  //физический ритм
        emotionalPoints = BiorhythmCalc.buildCurvePoints(15L,daysLived,100,2, user.usePrecision); //эмоциональный ритм
        intellectualPoints = BiorhythmCalc.buildCurvePoints(15L,daysLived,100,3, user.usePrecision); //мыслительный ритм
        intuitivePoints =BiorhythmCalc.buildCurvePoints(15L,daysLived,100,4, user.usePrecision); //интуиция

    }

    /**
     * Sets birthCalendar, selectedCalendar, age, daysLived and the four day values, which are
     * everything updateLabels reads.
     */
    private void computeRhythms(UserInfo user) {

        if (user == null) {
            return;
        }

        this.birthCalendar = BiorhythmCalc.makeDate(user.birthDay, user.birthMonth, user.birthYear);
        this.selectedCalendar = getSelectedDate(user);

        // Calendar.MONTH counts from zero, so the logged month is one less than the calendar
        // month.
        Log.i("RefreshProgressbars()","UserName= " + user.name + " CalcDate= " + selectedCalendar.get(Calendar.DAY_OF_MONTH) + "." + selectedCalendar.get(Calendar.MONTH) + "." + selectedCalendar.get(Calendar.YEAR));

        age = BiorhythmCalc.ageInYears(birthCalendar, this.selectedCalendar);
        daysLived = BiorhythmCalc.daysBetween(selectedCalendar, birthCalendar, false);

        physicalRhythm = BiorhythmCalc.computeRhythm(daysLived, 1, user.usePrecision);
        emotionalRhythm = BiorhythmCalc.computeRhythm(daysLived, 2, user.usePrecision);
        intellectualRhythm = BiorhythmCalc.computeRhythm(daysLived, 3, user.usePrecision);
        intuitiveRhythm = BiorhythmCalc.computeRhythm(daysLived, 4, user.usePrecision);

    }


    /**
     * Recomputes the selected date, so the label follows the latest forecastDays.
     */
    private void updateDateText(UserInfo user) {
        selectedCalendar = getSelectedDate(user);
        dateText.setText(AppUtils.formatDayMonthYear(selectedCalendar.getTime()));
    }

    /**
     * Rebuilds no curves: it only hands the user to the graph, refreshes the date label and asks
     * for a repaint.
     */
    private void refreshGraph(UserInfo user) {
        //---------------------------------------
        //Обновление разметки на графике

        graph.setUser(user);
        //---------------------------------------
        //Обновляем дату

        updateDateText(user);
        graph.invalidate();
    }

    /**
     * The curves are built before the day values, and both are computed before the executor runs
     * drawGraph and updateLabels, which only read the results.
     */
    public void update(final Context ctx, final UserInfo user) {

        computeCurves(user);
        computeRhythms(user);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                drawGraph(ctx, user);
                updateLabels(ctx);
            }
        });


    }

    /**
     * The ids must exist in the given view with these types; a missing graph id makes findViewById
     * return null and the listener call below throws.
     */
    public void bindViews(View v) {

        physicalProgress = (ProgressBar)v.findViewById(R.id.progressbar_0);
        physicalText = (TextView)v.findViewById(R.id.progressbar_0_text);
        physicalLight = (ImageView)v.findViewById(R.id.physic_light_img);

        emotionalProgress = (ProgressBar)v.findViewById(R.id.progressbar_1);
        emotionalText = (TextView)v.findViewById(R.id.progressbar_1_text);
        emotionalLight = (ImageView)v.findViewById(R.id.emotion_light_img);

        intellectualProgress = (ProgressBar)v.findViewById(R.id.progressbar_2);
        intellectualText = (TextView)v.findViewById(R.id.progressbar_2_text);
        intellectualLight = (ImageView)v.findViewById(R.id.intel_light_img);

        intuitiveProgress = (ProgressBar)v.findViewById(R.id.progressbar_3);
        intuitiveText = (TextView)v.findViewById(R.id.progressbar_3_text);
        intuitiveLight = (ImageView)v.findViewById(R.id.intuit_light_img);

        userInfoText = (TextView)v.findViewById(R.id.user_info_text);
        dateText = (TextView)v.findViewById(R.id.setDateButton);

        graph = (RhythmsGraph)v.findViewById(R.id.graphview_layout);
        // Registers this panel so onTouch receives every touch on the graph.
        graph.setOnTouchListener(this);

    }

    public void setTouchListener(PositionListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Keeps the existing curves; only the day values, date label and text read-outs are refreshed.
     */
    public void redraw(Context ctx, UserInfo user){

        computeRhythms(user);
        refreshGraph(user);
        updateLabels(ctx);

    }

    /**
     * Receives a column index from 0 to 14.
     */
    public interface PositionListener {
        void onPositionSelected(int position);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        Log.i("graph, onTouch()","graph, onTouch(), event= " + event.getAction());

        // Errors from the column math or the listener are logged and dropped, so a touch never
        // ends in a crash.
        try {
            if (touchListener != null) {
                int offset = toDayIndex(event.getX());
                touchListener.onPositionSelected(offset);
            }
        } catch (Exception e) {
            Log.i("graph, onTouch()","graph, onTouch(), event= " + e.getMessage());
        }

        // Returning true consumes the down event, so the graph keeps receiving the moves of that
        // gesture and each one is reported again.
        return true;
    }

}
