/*
 * Draws each point as a filled vertical bar in its own equal-width column. Non-negative values
 * grow up from the middle of the plotting height and negative values grow down. Bar length is half
 * the value scaled by the Y range.
 */
package com.fenteza.biorhythms.lite.ui.view.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

public class BarSeries extends GraphSeries {
	public BarSeries() {
		super();
	}

	@Override
	public int getCount() {
		return points.size();
	}

	@Override
	public void draw(final Canvas canvas) {
		final Paint p = new Paint();

		p.setStyle(Style.FILL_AND_STROKE);
		p.setStrokeWidth(strokeWidth);

		if (points == null) {
			return;
		}

		// A value of -1 means no negative color was set, so negative bars reuse the positive
		// color.
		if (negativeColor == -1) {
			negativeColor = positiveColor;
		}

		final float h = height + this.topPadding - labelHeight - bottomPadding;
		final float w = this.width;

		// Example: with minY -1, maxY 1 and h 400, ky is 200, so y 0.5 gives c 50, a bar 50 px
		// tall.
		final float ky = h / (maxY - minY);
		final float kx = w / points.size();

		for (int i = 0; i < points.size(); i++) {
			float left;
			float top;
			float right;
			float bottom;

			final float c = (points.get(i).y * ky) / 2;

			if (points.get(i).y < 0) {
				p.setColor(this.negativeColor);
				// Bars longer than 25 px are drawn more opaque.
				if (c < -25) {
					p.setAlpha(p.getAlpha() + 40);
				}
				// The 1 px offsets leave a small gap at the midline and a 1 px gap between
				// neighbouring columns.
				top = h / 2 + 1;
				right = i * kx + (kx - 1);
				bottom = top - c;
				left = i * kx + 1;
			} else {
				p.setColor(this.positiveColor);
				if (c > 25) {
					p.setAlpha(p.getAlpha() + 40);
				}
				left = i * kx + 1;
				bottom = h / 2 - 1;
				right = i * kx + (kx - 1);
				top = bottom - c;
			}

			canvas.drawRect(left, top, right, bottom, p);
		}
	}
}
