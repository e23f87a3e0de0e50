/*
 * Draws the series as an anti-aliased stroked path. Each point's x and y are mapped linearly into
 * the view, with y flipped so that larger values sit higher.
 */
package com.fenteza.biorhythms.lite.ui.view.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

public class LineSeries extends GraphSeries {
	public LineSeries() {
		super();
	}

	@Override
	public int getCount() {
		// The column count is points divided by resolution, truncated. For example, 141 points at
		// resolution 10 give 14.
		this.count = (int) (points.size() / (float) this.resolution);
		return this.count;
	}

	@Override
	public void draw(final Canvas canvas) {
		final Path path = new Path();
		final Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		paint.setColor(positiveColor);
		paint.setStrokeWidth(strokeWidth);

		// The plotting height excludes the label row, both paddings and a further 9 px.
		final float h = this.height - labelHeight - topPadding - bottomPadding - 9;
		final float w = this.width;

		final float ky = h / (maxY - minY);
		// If the x span is at least 2, it is reduced by one. For example, x from 0 to 15 on a 300
		// px view gives kx 20.
		final float kx = w / (((maxX - minX) >= 2) ? (maxX - minX) - 1 : maxX - minX);

		float x = (-minX + points.get(0).x) * kx;
		float y = (-minY + points.get(0).y) * ky;

		// Screen y is topPadding + h + 5 − y, so minY lands at the bottom of the plotting area.
		path.moveTo(1 + x, -y + topPadding + h + 5);

		// each segment ends at the previous point
		for (int i = 1; i < points.size(); i++) {
			final float x1 = (-minX + points.get(i).x) * kx;
			final float y1 = (-minY + points.get(i).y) * ky;

			path.lineTo(x + 1, -y + topPadding + h + 5);

			x = x1;
			y = y1;
		}

		canvas.drawPath(path, paint);
	}
}
