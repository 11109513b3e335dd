package com.eldatra.indiaphotoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation and value square of one hue: saturation grows to the right, value falls
 * downwards, so the top left is white, the top right the pure hue and the bottom black.
 */
public class AmbilWarnaSquare extends View {
	private final Paint mPaint = new Paint();
	private final float[] mColor = { 0.f, 1.f, 1.f };
	private Shader mShader;

	public AmbilWarnaSquare(Context context) {
		this(context, null);
	}

	public AmbilWarnaSquare(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AmbilWarnaSquare(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Hardware layers cannot compose two shaders of the same type before API 28.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setHue(float hue) {
		mColor[0] = hue;
		mShader = null;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mShader = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShader == null) {
			Shader value = new LinearGradient(0.f, 0.f, 0.f, getHeight(),
					Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
			Shader saturation = new LinearGradient(0.f, 0.f, getWidth(), 0.f,
					Color.WHITE, Color.HSVToColor(mColor), Shader.TileMode.CLAMP);
			mShader = new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY);
			mPaint.setShader(mShader);
		}
		canvas.drawRect(0.f, 0.f, getWidth(), getHeight(), mPaint);
	}
}
