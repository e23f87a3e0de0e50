/*
 * A custom View that draws a day-by-day chart. Its layers are column grid lines, a midline, a
 * filled cursor column at the user's forecast day, a day-number row, a weekday-name row, then each
 * series and finally a rounded border. Callers add series with addSeries or addSeriesColored and
 * set a UserInfo. The first series' column count sizes the grid and both label rows. Paddings and
 * label heights are in dp and are multiplied by the display density before use. Grid, cursor and
 * text colors come from XML attributes.
 */
package com.fenteza.biorhythms.lite.ui.view.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fenteza.biorhythms.lite.model.UserInfo;
import com.fenteza.biorhythms.lite.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RhythmsGraph extends View {
	/**
	 * Every drawing method refreshes these from getHeight and getWidth, so they track the current
	 * layout.
	 */
	int viewHeight = 0;
	int viewWidth = 0;

	float minX = 0;
	float maxX = 0;
	float minY = 0;
	float maxY = 0;

	// border width
	int borderWidth = 20;
	// labels height under bottom border
	int labelHeight = 20;
	/**
	 * These are in dp and are scaled by density when drawn or passed to a series.
	 */
	int topPadding = 0;
	int bottomPadding = 20;
	// labels width under left border
	int verticalLabelsWidth = 20;
	// Padding from left border
	int leftPadding = 20;

	/**
	 * Supplies the date for each column and the forecastDays cursor position. It must be set
	 * before series are drawn.
	 */
	private UserInfo user;

	// number of days, used to size the label arrays
	int daysCount = 14;
	// number of points of the first series
	int pointsCount = 0;

	// list of series
	List<GraphSeries> series = null;
	// graph title
	String title = null;

	// days labels
	String[] dayLabels = null;
	String[] shortDayLabels = null;

	/**
	 * Factor that converts dp to pixels, taken from the display metrics.
	 */
	private float density;

	// resources
	private DisplayMetrics displayMetrics;

	// style
	int gridColor;
	int cursorColor;
	int textColorWd;
	int textColorWe;

	public RhythmsGraph(Context context) {
		super(context);
		initialize();
	}

	/**
	 * Reads the four colors from XML attributes. A missing attribute gives 0, which is
	 * transparent. The TypedArray must be recycled after use.
	 */
	public RhythmsGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();

		if (attrs != null) {
			final TypedArray a = this.getContext()
					.obtainStyledAttributes(attrs, R.styleable.RhythmsGraph, 0, 0);
			setCursorColor(a.getColor(R.styleable.RhythmsGraph_cursorColor, 0));
			setGridColor(a.getColor(R.styleable.RhythmsGraph_gridColor, 0));
			setTextColorWd(a.getColor(R.styleable.RhythmsGraph_weekdayTextColor, 0));
			setTextColorWe(a.getColor(R.styleable.RhythmsGraph_weekendTextColor, 0));

			a.recycle();
		}
	}

	/*
	 * If this day is Sunday paint with textColorWe, else with textColorWd
	 */
	private Paint applyDayColor(final Calendar cal, final Paint pnt) {
		// Only Sundays get the weekend color.
		final boolean wknd = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		pnt.setColor(wknd ? textColorWe : textColorWd);
		return pnt;
	}

	/**
	 * Draws one line at the right edge of each column. For example, a width of 700 with 14 columns
	 * gives step 50 and lines at 50, 100, and so on up to 700.
	 */
	private void drawVerticalLines(final Canvas canvas) {

		viewHeight = this.getHeight();
		viewWidth = this.getWidth();

		final Paint p = new Paint();

		p.setStrokeWidth(0);
		p.setColor(gridColor);

		// Refreshes pointsCount from the first series before it is used.
		getRealPointsCnt();

		if (this.pointsCount <= 0) {
			return;
		}

		final float step = viewWidth / (float) this.pointsCount;

		final float topMargin = topPadding * density + 2 * density;
		final float bottomMargin = viewHeight - 2 * density;
		for (int i = 0; i < this.pointsCount; i++) {
			final float xPos = (i + 1) * step;

			canvas.drawLine(xPos, topMargin, xPos, bottomMargin, p);
		}
	}

	/**
	 * The label arrays are sized here from the initial daysCount.
	 */
	private void initialize() {
		// instantiate all objects

		series = new ArrayList<GraphSeries>();
		dayLabels = new String[daysCount];
		shortDayLabels = new String[daysCount];

		title = "";

		displayMetrics = this.getResources().getDisplayMetrics();
		density = displayMetrics.density;
	}

	private void drawMidLine(final Canvas canvas) {

		viewHeight = this.getHeight();
		viewWidth = this.getWidth();

		final Paint p = new Paint();

		p.setStrokeWidth(0);
		p.setColor(gridColor);

		// This is the same expression BarSeries uses for its height, so the bars meet at this
		// line's h/2.
		final float h = viewHeight + topPadding * density - labelHeight * density - bottomPadding
				* density;

		final float x1 = 2 * density;
		final float y1 = (float) (h / 2.0);
		final float x2 = viewWidth - 2 * density;
		final float y2 = (float) (h / 2.0);
		canvas.drawLine(x1, y1, x2, y2, p);
	}

	/**
	 * Drawn last in onDraw so it covers the ends of the grid lines and series. The 2dp stroke is
	 * centred 1dp inside the view, so its outer edge meets the view bounds.
	 */
	private void drawBorder(final Canvas canvas) {

		viewHeight = this.getHeight();
		viewWidth = this.getWidth();

		final Paint p = new Paint();

		p.setStrokeWidth(2 * density);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(gridColor);

		final RectF r = new RectF();

		r.top = 1 * density;
		r.left = 1 * density;
		r.bottom = viewHeight - 1 * density;
		r.right = viewWidth - 1 * density;

		canvas.drawRoundRect(r, 2 * density, 2 * density, p);
	}

	private void drawDayNumbers(final Canvas canvas) {
		viewHeight = this.getHeight();
		viewWidth = this.getWidth();

		if (this.pointsCount <= 0) {
			return;
		}

		Paint p = new Paint();
		p.setStrokeWidth(1);
		p.setColor(gridColor);
		// Two rules bound the day-number row. The lower one sits bottomPadding above the bottom,
		// and the upper one labelHeight higher.
		final float y2 = viewHeight - bottomPadding * density;
		final float y1 = viewHeight - bottomPadding * density - labelHeight * density;
		final float x1 = 2 * density;
		final float x2 = viewWidth - 2 * density;
		canvas.drawLine(x1, y2, x2, y2, p);
		canvas.drawLine(x1, y1, x2, y1, p);

		final float step = viewWidth / (float) this.pointsCount;
		// Text is two-thirds of a column wide. For example, a 50 px column gives about 33 px text.
		final float textSize = step / 3 * 2;
		// The baseline is placed about half the text size below the row centre, which centres the
		// digits vertically.
		final float labelY = (float) (y1 + labelHeight * density / 2.0
				+ textSize / 2.0
				- 1 * density);
		p = new Paint();
		p.setAntiAlias(true);
		p.setTextAlign(Align.CENTER);
		p.setTextSize(textSize);

		for (int i = 0; i < this.pointsCount + 1; i++) {
			// Column i's label is the date UserInfo reports for index i.
			final Calendar clndr = this.user.getDateAt(i);
			final String txt = String.format("%d", clndr.get(Calendar.DAY_OF_MONTH));

			applyDayColor(clndr, p);

			final float labelX = (float) ((i) * step + step / 2.0);
			canvas.drawText(txt, labelX, labelY, p);
		}
	}

	/**
	 * Fills the bottom padding strip with weekday names, one per column, in the default locale.
	 * Columns without a date get no name.
	 */
	private void drawWeekdayNames(final Canvas canvas) {
		viewHeight = this.getHeight();
		viewWidth = this.getWidth();

		if (this.pointsCount <= 0) {
			return;
		}

		Paint p = new Paint();
		p.setStrokeWidth(1 * density);
		p.setColor(gridColor);
		p.setTextAlign(Align.CENTER);

		final float y2 = viewHeight;
		final float step = viewWidth / (float) this.pointsCount;
		final float textSize = step / 3 * 2;
		final float labelY = (float) (y2 - bottomPadding * density / 2.0
				+ textSize / 2.0
				- 2 * density);
		p = new Paint();
		p.setAntiAlias(true);
		p.setTextAlign(Align.CENTER);
		p.setTextSize(textSize);

		final DateFormatSymbols syms = new DateFormatSymbols(Locale.getDefault());
		// This array is indexed by Calendar.DAY_OF_WEEK values 1 to 7, so it can be indexed
		// directly with the calendar field.
		final String[] names = syms.getShortWeekdays();

		for (int i = 0; i < this.pointsCount; i++) {
			final Calendar clndr = this.user.getDateAt(i);

			if (clndr == null) {
				continue;
			}

			String txt = names[clndr.get(Calendar.DAY_OF_WEEK)];
			// Names are cut to two characters so they fit narrow columns.
			if (txt.length() > 2) {
				txt = txt.substring(0, 2);
			}

			applyDayColor(clndr, p);

			final float labelX = (float) ((i) * step + step / 2.0);
			canvas.drawText(txt, labelX, labelY, p);
		}
	}

	/**
	 * Fills the whole column at index forecastDays. For example, with step 50 and forecastDays 7
	 * it covers x 350 to 400.
	 */
	private void drawCursor(final Canvas canvas) {

		viewHeight = this.getHeight();
		viewWidth = this.getWidth();

		if (this.pointsCount <= 0) {
			return;
		}

		Paint p = new Paint();
		p.setStyle(Style.FILL);
		p.setColor(cursorColor);
		final float step = viewWidth / (float) this.pointsCount;

		final float x1 = step * this.user.forecastDays;
		final float x2 = step * (this.user.forecastDays + 1);

		final float y1 = topPadding + 2 * density;
		final float y2 = viewHeight - 2 * density;

		canvas.drawRect(x1, y1, x2, y2, p);
	}

	/*
	 * Draw series
	 */
	private void drawSeries(final Canvas canvas) {
		viewHeight = this.getHeight();
		viewWidth = this.getWidth();

		for (int i = 0; i < this.series.size(); i++) {
			this.series.get(i).setHeight(viewHeight);
			this.series.get(i).setWidth(viewWidth);

			if (canvas != null) {
				this.series.get(i).draw(canvas);
			}
		}
	}

	/**
	 * Resetting pointsCount makes the grid and label methods draw nothing until a series is added
	 * again.
	 */
	public void clearSeries() {
		this.series.clear();
		this.pointsCount = 0;
	}

	/**
	 * Type 1 makes a LineSeries and type 2 a BarSeries. A null or empty list adds nothing. The X
	 * range comes from the first and last point, and the Y range is fixed at −1 to 1, so values
	 * are expected in that range. Only the first series added decides the column count.
	 */
	public void addSeries(final List<PointF> points, final int seriesType, final int color,
			final int strokeWidth) {
		if (points == null || points.size() <= 0) {
			return;
		}

		GraphSeries graphSeries = null;

		if (seriesType == 1) {
			graphSeries = new LineSeries();
		} else if (seriesType == 2) {
			graphSeries = new BarSeries();
		}

		if (points != null && points.size() > 0) {
			graphSeries.setPoints(points);
		}

		graphSeries.setPositiveColor(color);
		graphSeries.setStrokeWidth(strokeWidth);

		graphSeries.setBorderWidth((int) (borderWidth * density));
		graphSeries.setLabelHeight((int) (labelHeight * density));
		graphSeries.setTopPadding((int) (topPadding * density));
		graphSeries.setBottomPadding((int) (bottomPadding * density));

		this.viewHeight = this.getHeight();
		this.viewWidth = this.getWidth();
		graphSeries.setHeight(this.viewHeight);
		graphSeries.setWidth(this.viewWidth);

		if (points != null && points.size() > 0) {
			graphSeries.setMinX(points.get(0).x);
		}

		if (points != null && points.size() > 0) {
			graphSeries.setMaxX(points.get(points.size() - 1).x);
		}

		graphSeries.setMinY(-1);
		graphSeries.setMaxY(1);

		if (this.series != null) {
			this.series.add(graphSeries);
		}
	}

	public void addSeriesColored(final List<PointF> points, final int seriesType,
			final int positiveColor,
			final int negativeColor, final int strokeWidth) {
		// The size is recorded before adding so the method can tell whether addSeries actually
		// appended a series.
		final int count = this.series.size();
		this.addSeries(points, seriesType, positiveColor, strokeWidth);

		// Nothing was added for empty points, so no series gets the color.
		if (this.series.size() <= count) {
			return;
		}

		// The negative color applies to the series this call added.
		this.series.get(this.series.size() - 1).setNegativeColor(negativeColor);
	}

	/**
	 * Also stores the result in pointsCount. A LineSeries gives points divided by resolution, and
	 * a BarSeries gives its point count.
	 */
	public int getRealPointsCnt() {
		if (this.series == null) {
			return 0;
		}

		if (this.series.size() == 0) {
			return 0;
		}

		this.pointsCount = this.series.get(0).getCount();
		return this.pointsCount;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		viewHeight = this.getHeight();
		viewWidth = this.getWidth();

		try {
			getRealPointsCnt();
			drawVerticalLines(canvas);
			drawMidLine(canvas);
			drawCursor(canvas);
			drawDayNumbers(canvas);
			drawWeekdayNames(canvas);
			drawSeries(canvas);
			drawBorder(canvas);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setBorderWidth(final int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public void setCursorColor(final int cursorColor) {
		this.cursorColor = cursorColor;
	}

	/**
	 * Does not resize the label arrays allocated in initialize.
	 */
	public void setDaysCount(final int daysCount) {
		this.daysCount = daysCount;
	}

	public void setDaysLabels(final String[] labels) {
		this.dayLabels = labels;
	}

	public void setGridColor(final int gridColor) {
		this.gridColor = gridColor;
	}

	/**
	 * Kept on the view only. Each series gets its own ranges in addSeries.
	 */
	public void setMaxX(final float maxX) {
		this.maxX = maxX;
	}

	public void setMaxY(final float maxY) {
		this.maxY = maxY;
	}

	public void setMinX(final float minX) {
		this.minX = minX;
	}

	public void setMinY(final float minY) {
		this.minY = minY;
	}

	/**
	 * Applies only to series already added. Series added later keep the default of 10, so call
	 * this after adding series.
	 */
	public void setResolution(final int resolution) {
		if (this.series == null) {
			return;
		}
		if (this.series.size() == 0) {
			return;
		}

		for (int i = 0; i < this.series.size(); i++) {
			this.series.get(i).setResolution(resolution);
		}
	}

	public void setTextColorWd(final int textColorWd) {
		this.textColorWd = textColorWd;
	}

	public void setTextColorWe(final int textColorWe) {
		this.textColorWe = textColorWe;
	}

	public void setUser(final UserInfo user) {
		this.user = user;
	}

	public void setVerticalLabelsWidth(final int verticalLabelsWidth) {
		this.verticalLabelsWidth = verticalLabelsWidth;
	}
}
