/*
 * ImageView that clips its drawing to the largest circle centred in the view, so a non-square view
 * shows a circle whose diameter is its shorter side.
 */
package com.fenvafen.dealsub.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示图片的ImageView
 */
public class CircleImageView extends ImageView {

	private Path mPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 只画以视图中心为圆心的圆内部分
		mPath.reset();
		mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Save and restore confine the clip to this draw, so later drawing on the same canvas is
		// not clipped.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}

}
