package com.eldatra.indiaphotoeditor;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawn stroke: its path, paint and the touch points it was made from.
 */
public class DrawInfo implements Cloneable {
	private Path path;
	private Paint paint;
	private List<PointF> points;

	// color and size are already held by the paint
	public DrawInfo(Path path, int color, int size, Paint paint, List<PointF> points) {
		this.path = path;
		this.paint = paint;
		this.points = points;
	}

	public DrawInfo(Path path, Paint paint) {
		this(path, 0, 0, paint, new ArrayList<PointF>());
	}

	public Path getPath() {
		return path;
	}

	public Paint getPaint() {
		return paint;
	}

	public List<PointF> getmPoint() {
		return points;
	}

	@Override
	public DrawInfo clone() throws CloneNotSupportedException {
		DrawInfo copy = (DrawInfo) super.clone();
		copy.path = new Path(path);
		copy.paint = new Paint(paint);
		copy.points = new ArrayList<PointF>(points.size());
		for (PointF p : points) {
			copy.points.add(new PointF(p.x, p.y));
		}
		return copy;
	}
}
