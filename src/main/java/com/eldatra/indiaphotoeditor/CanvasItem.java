package com.eldatra.indiaphotoeditor;

/**
 * Centre, scale, angle and box shared by Image and TextObject. The box is centred on
 * (centerX, centerY) and rotated by angle (radians) about that centre.
 */
abstract class CanvasItem {
	float centerX, centerY;
	float scaleX = 1, scaleY = 1;
	float angle;

	// On-screen size of the unrotated box, scale included
	abstract float boxWidth();

	abstract float boxHeight();

	// Called after setPos has changed the scale
	void scaleChanged() {
	}

	public boolean setPos(Image.PositionAndScale p) {
		float sx = scaleX, sy = scaleY;
		if (p.updateScale) {
			sx = p.scale;
			sy = p.scale;
		}
		if (p.updateScaleXY) {
			sx = p.scaleX;
			sy = p.scaleY;
		}
		// NaN fails the comparison too
		if (!(sx > 0) || !(sy > 0)) {
			return false;
		}
		centerX = p.x;
		centerY = p.y;
		scaleX = sx;
		scaleY = sy;
		if (p.updateAngle) {
			angle = p.angle;
		}
		scaleChanged();
		return true;
	}

	public boolean containsPoint(float x, float y) {
		// Turn the point back about the centre, then test the unrotated box
		double cos = Math.cos(angle), sin = Math.sin(angle);
		float dx = x - centerX, dy = y - centerY;
		float rx = (float) (centerX + dx * cos + dy * sin);
		float ry = (float) (centerY - dx * sin + dy * cos);
		return rx >= getMinX() && rx <= getMaxX() && ry >= getMinY() && ry <= getMaxY();
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	public float getMinX() {
		return centerX - boxWidth() / 2;
	}

	public float getMaxX() {
		return centerX + boxWidth() / 2;
	}

	public float getMinY() {
		return centerY - boxHeight() / 2;
	}

	public float getMaxY() {
		return centerY + boxHeight() / 2;
	}
}
