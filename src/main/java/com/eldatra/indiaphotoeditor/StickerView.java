package com.eldatra.indiaphotoeditor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * StickerView
 * 
 * Holds images, stickers and text objects that can be dragged, scaled and
 * rotated, a background bitmap, and free-hand drawn paths.
 */
public class StickerView extends View implements CustomTouch.CommonListener {
	/**
	 * Managed images
	 */
	private ArrayList<Object> mImages = new ArrayList<Object>();



	private CustomTouch multiTouchController = new CustomTouch(this);

	// pointInfo holds position, pressure, and size for a touch point
	private CustomTouch.PointInfo currTouchPoint = new CustomTouch.PointInfo();

	private boolean mShowDebugInfo = true;

	// These constants specify the mode that we're in
	private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;
	private Point point;
	private int layout;

	private int mUIMode = UI_MODE_ROTATE;

	private Paint mPaint = new Paint();
    private Bitmap mbitmap;
	private boolean drawMode;
	private Path mPath;
	private Paint   mDrawPaint = new Paint();
	public RectF gapRect = new RectF();
	private Bitmap bg_btn;

	private boolean isButtonSet = false;
	
	//Drawn paths and their undo/redo history
	private ArrayList<DrawInfo> mDrawPathList = new ArrayList<DrawInfo>();
	private ArrayList<DrawInfo> mUndoList = new ArrayList<DrawInfo>();
	private ArrayList<DrawInfo> mRedoList = new ArrayList<DrawInfo>();
	
	//Default color assignment
	private int brushColor = Color.WHITE;
	private int brushSize = 10;
	private float mX, mY;
	private TapListener mListener;
	private ClickListener mClickListener;

	public StickerView(Context context) {
		// This chains to the three-argument constructor, so init() runs more than once; it only
		// resets the path and reapplies the same paint settings.
		this(context, null);
        init();
	}

	public StickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
        init();
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
    public void init(){
        mPath = new Path();

        // Set up the initial path drawing info
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setAntiAlias(true);
        mDrawPaint.setDither(true);
    }


	/**
	 * Add an image to our list.
	 * 
	 * @param img
	 *            The image to add
	 */
	public void addImage(Object img) {
		mImages.add(img);
	}

	/**
	 * Loads the most recently added object. If rect is null, only an image
	 * is loaded; text objects need a rectangle.
	 * 
	 * @param rect
	 *            Rectangle that the object should fit within.
	 */

	public void loadImages(Context context, RectF rect) {

		Resources res = context.getResources();

		// Expects at least one object in mImages; an empty list makes index nImages - 1 equal -1.
		int nImages = mImages.size();
		// With a null rect, a TextObject in last place is left unloaded; with a rect, anything
		// that is not an Image is cast to TextObject.
		if (rect == null) {
			if (mImages.get(nImages - 1) instanceof Image) {
				((Image) mImages.get(nImages - 1)).load(res);
			}
		} else {
			if (mImages.get(nImages - 1) instanceof Image) {
				((Image) mImages.get(nImages - 1)).load(res, rect);
			} else {
				((TextObject) mImages.get(nImages - 1)).load(res, rect);
			}
		}
	}
	
	
	public void setOnTapListener(TapListener l) {
        mListener = l;
    }

	public void unloadImages() {
		int nImages = mImages.size();
		for (int i = 0; i < nImages; i++) {
			if (mImages.get(i) instanceof Image) {
				((Image) mImages.get(i)).unload();
			} else {
				((TextObject) mImages.get(i)).unload();
			}
		}
	}
	
	public void unloadImage() {
		int nImages = mImages.size();
		if (nImages > 0) {
			// Removes the last element, which after a selection is the selected object.
			mImages.remove(nImages-1);
		}
	} 
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int nImages = mImages.size();
		
		// Layering runs back to front: plain images, debug overlay, background bitmap, stickers,
		// text, saved strokes, then the stroke in progress.
		for (int i = 0; i < nImages; i++){
			 if (mImages.get(i) instanceof Image) {
				 if (!((Image) mImages.get(i)).isSticker()) {
						((Image) mImages.get(i)).draw(canvas);
					}
				
			} 
		}
		if (mShowDebugInfo)
			printOnScreen(canvas);

        if (mbitmap != null) {
            // Aspect ratio width/height; e.g. 2000x1000 gives 2.0, so a 1080x1920 view gets height
            // 540 and top gap (1920 - 540) / 2 = 690.
            float aspectRatio = mbitmap.getWidth()*1.0f /mbitmap.getHeight()*1.0f;
            float newHeight = (this.getWidth() * 1.0f) / (aspectRatio);
            float newWidth = this.getWidth();
            gapRect.top = (this.getHeight() - newHeight) /2;
            gapRect.bottom = (this.getHeight() - newHeight) /2;
            gapRect.left = 0;
            gapRect.right = 0;
            // Too tall at full width, so fit the height instead; e.g. 1000x2000 gives 0.5, height
            // 2160 > 1920, so width 960 and left gap 60.
            if (newHeight > (this.getHeight() * 1.0f)) {
                newHeight = this.getHeight();
                newWidth = (this.getHeight() * 1.0f) * aspectRatio;
                gapRect.left = (this.getWidth() - newWidth) /2;
                gapRect.right = (this.getWidth() - newWidth) / 2;
                gapRect.top = 0;
                gapRect.bottom = 0;
                Log.e("View",  this.getHeight() + " height : "+ "newHeight" + newHeight);
            }
            Rect destRect = new Rect((int) (gapRect.left), (int) (gapRect.top), (int) (newWidth + gapRect.left), (int) (newHeight + gapRect.top));
            canvas.drawBitmap(mbitmap, null, destRect, null);
        }

		for (int i = 0; i < nImages; i++){
			 if (mImages.get(i) instanceof Image) {
				if(((Image) mImages.get(i)).isSticker()) {
					((Image) mImages.get(i)).draw(canvas);
				}
			} 
		}
		for (int i = 0; i < nImages; i++){
			 if (mImages.get(i) instanceof TextObject) {
				((TextObject) mImages.get(i)).draw(canvas);
			} 
		}


		for(DrawInfo info : mDrawPathList){
			canvas.save();
			canvas.drawPath(info.getPath(), info.getPaint());
			canvas.restore();
		}


		canvas.drawPath(mPath, mDrawPaint);
	}

	/**
	 * Pressing the trackball cycles through the UI modes.
	 */
	public void trackballClicked() {
		// Cycles 0, 1, 2. As bit flags, 0 is uniform scale only, 1 (rotate) adds rotation, and 2
		// (anisotropic) scales X and Y separately; 3 is never reached.
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	private void printOnScreen(Canvas canvas) {
		// If there's a touch, draw some diagnostic info (e.g. pressure, touch
		// strength, etc)
		if (currTouchPoint.isDown()) {
			mPaint.setColor(Color.GREEN);
			mPaint.setStrokeWidth(1);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setAntiAlias(true);

			float xVals[] = currTouchPoint.getXs();
			float yVals[] = currTouchPoint.getYs();
			float pressureVals[] = currTouchPoint.getPressures();
			// At most two touch points are shown; circle radius is 40 times pressure, e.g.
			// pressure 0.5 gives 20.
			int nPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);

			for (int i = 0; i < nPoints; i++) {
				float radius = 20;
				canvas.drawCircle(xVals[i], yVals[i], radius * pressureVals[i] * 2, mPaint);
			}
			if (nPoints == 2) {
				mPaint.setStrokeWidth(2);
				canvas.drawLine(xVals[0], yVals[0], xVals[1], yVals[1], mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(isDrawHandMode()){
			
			float x = event.getX();
		    float y = event.getY();

		    // getAction() keeps the pointer index bits, so secondary-pointer events match no case;
		    // all events are still consumed, so nothing can be dragged in draw mode.
		    switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	mPath.reset();
		        	invalidate();
		        	mPointList.clear();
		        	mPointList.add(new PointF(x,y));
		            touchStart(x, y);
		            invalidate();
		            break;
		        case MotionEvent.ACTION_MOVE:
		        	mPointList.add(new PointF(x,y));
		            touchMove(x, y);
		            invalidate();
		            break;
		        case MotionEvent.ACTION_UP:
		            touchUp(mPointList);
		            invalidate();
		            break;
		    }
			
			return true;
		}

	    /*
	     * pass along all other events to the drag controller
	     */
		return multiTouchController.onTouchEvent(event);

	}

	private void touchMove(float x, float y) {
	    // Curves through the midpoint to smooth the stroke; from (0,0) to (10,20) the control
	    // point is (0,0) and the end is (5,10).
	    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
	    mX = x;
	    mY = y;
	}

	
	
	private void touchStart(float x, float y) {
	    mPath.reset();
	    mPath.moveTo(x, y);
	    mX = x;
	    mY = y;
	}
	private ArrayList<PointF> mPointList = new ArrayList<PointF>();

	private void touchUp(ArrayList<PointF> mPointList) {

	    // Closes the gap between the last midpoint and the final touch position.
	    mPath.lineTo(mX, mY);
		List<PointF> points = new ArrayList<PointF>();
		for(PointF p : mPointList){
			points.add(p);
		}
		// Path and Paint are copied so later brush color or size changes leave saved strokes
		// unchanged.
		DrawInfo info = new DrawInfo(new Path(mPath), getBrushColor(),
                getBrushSize(), new Paint(mDrawPaint), points);
	    mDrawPathList.add(info);
	    
	    // A fresh path leaves the in-progress preview empty until the next ACTION_DOWN.
	    mPath = new Path();
	    invalidate();
	}
	
	
	public void  setOnButtonClickListener (ClickListener l) {
		mClickListener = l;
	}

	// **** CustomTouch.CommonListener interface functions **** //

	/**
	 * Get the object (or one of the objects) touched by the pointInfo.
	 * Text objects are tested first, then stickers, then other images.
	 * If no object is touched by the pointInfo, return null.
	 */
	@Override
	public Object getDraggableObjectAtPoint(CustomTouch.PointInfo touchPoint) {
		float x = touchPoint.getX();
		float y = touchPoint.getY();
		int nImages = mImages.size();

		// Test (in reverse order) whether the touch lands in the image.
		for (int i = nImages - 1; i >= 0; i--) {
			Object im = mImages.get(i);
			if (im instanceof TextObject) {
				if (((TextObject) im).containsPoint(x, y))
					return im;
			}
		}
		for (int i = nImages - 1; i >= 0; i--) {
			Object im = mImages.get(i);
			if (im instanceof Image) {
				if (((Image) im).isSticker()) {
					if (((Image) im).containsPoint(x, y))
						return im;
				}
			}
		}
		// This pass also matches stickers, but any sticker hit was already returned above.
		for (int i = nImages - 1; i >= 0; i--) {
			Object im = mImages.get(i);
			if (im instanceof Image) {
				if (((Image) im).containsPoint(x, y))
					return im;
			}
		}
		
		
		
		return null;
	
	}

	/**
	 * Select an object for dragging. The selected object is moved to the
	 * end of the list so that it is drawn last. If the selection is being
	 * released, selectedObject will be null.
	 */
	@Override
	public void selectObject(Object selectedObject, CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		if (selectedObject != null) {
			// Move image to the end of the list
			mImages.remove(selectedObject);
			// Moving the selected object to the end makes it the first hit in the reverse searches
			// below, and the one that loadImages and unloadImage act on, so "last" means "last
			// selected", not "last added".
			mImages.add(selectedObject);
		}
		invalidate();
	}

	/**
	 * Get the current position and scale of the selected image. Return
	 * position and scale by filling the PositionAndScale object we're given.
	 */
	@Override
	public void getPositionAndScale(Object img, Image.PositionAndScale objPosAndScaleOut) {

		if (img instanceof TextObject) {
			TextObject im = ((TextObject) img);
			objPosAndScaleOut.set(im.getCenterX(), im.getCenterY(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
					(im.getScaleX() + im.getScaleY()) / 2,
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
	                im.getScaleX(), im.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0, im.getAngle());
			return;
		}
		Image im = (Image) img;
		objPosAndScaleOut.set(im.getCenterX(), im.getCenterY(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
				(im.getScaleX() + im.getScaleY()) / 2,
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
				im.getScaleX(), im.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0, im.getAngle());
	}

	/**
	 * Set the position and scale of the dragged/stretched image.
	 * 
	 * @param img
	 *            The selected object we're controlling.
	 * @param newObjPosAndScale
	 *            new position and scale of the object. Is assumed to be
	 *            non-null.
	 * @return true if the changes were accepted, false otherwise.
	 */
	@Override
	public boolean setPositionAndScale(Object img, Image.PositionAndScale newObjPosAndScale, CustomTouch.PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		boolean ok = false;
		if (img instanceof Image) {
			ok = ((Image) img).setPos(newObjPosAndScale);
		} else {
			// Anything that is not an Image is treated as a TextObject.
			ok = ((TextObject) img).setPos(newObjPosAndScale);
		}
		if (ok)
			invalidate();
		return ok;
	}


    public Bitmap getBitmap() {
        return mbitmap;
    }

    public int setBitmap(Bitmap bmp) {
        mbitmap = bmp;
        invalidate();
        // Always returns 0.
        return 0;
    }
    
    /**
     * Needs a non-null bitmap and uses gapRect from the last onDraw. E.g. top gap 100, y 300,
     * bitmap height 1000, orgHeight 500: dY = 300 - 200 = 100, so fY = 500 * 0.1 + 100 = 150.
     */
    public PointF mapPoints(Point mPoint, float orgWidth, float orgHeight) {
        PointF newPoint = new PointF();
        final Bitmap currentBitmap = getBitmap();
        float x = mPoint.x;
        float y = mPoint.y;

        int bmpHeight = currentBitmap.getHeight();
        int bmpWidth = currentBitmap.getWidth();

        // The int cast drops the fraction before scaling.
        int dY = (int) (y - gapRect.top * 2);
        float fX = orgWidth * ((int) (x - gapRect.left * 2) * 1.0f / bmpWidth * 1.0f) + gapRect.left;
        float fY = orgHeight * (dY * 1.0f / bmpHeight * 1.0f) + gapRect.top;

        newPoint.x = fX;
        newPoint.y = fY;

        return newPoint;
    }

	public ArrayList<Object> getImages() {
		// Returns the live list; changes show on the next redraw.
		return mImages;
	}

	@Override
	public void onDoubleTap(Object selectedObject, CustomTouch.PointInfo touchPoint) {
		// Handed to the listener from setOnTapListener; with none set, a double tap does nothing.
		if (this.mListener != null)
			this.mListener.onDoubleTapListener(selectedObject, touchPoint);
	}
	
	

	public void setPhotoStickerView() {
		isPhotoStickerView = true;
		
	}
	
	 public void delete(Object obj) {
		 	mImages.remove(obj);
		 	invalidate();
	 }
	 

	private boolean isPhotoStickerView = false;

	public interface ClickListener {
        public void onClickListener(int button, int x);
	} 

	public interface TapListener {
        public void onDoubleTapListener(Object obj, CustomTouch.PointInfo p);
    }

	public boolean isDrawHandMode() {
		return drawMode;
	}

	public void setDrawHandMode(boolean drawMode) {
		this.drawMode = drawMode;
	}

	public int getBrushColor() {
		return brushColor;
	}

	public void setBrushColor(int brushColor) {
		this.brushColor = brushColor;
        mDrawPaint.setColor(brushColor);
	}

	public int getBrushSize() {
		return brushSize;
	}

	public void setBrushSize(int brushSize) {
		this.brushSize = brushSize;
        mDrawPaint.setStrokeWidth(brushSize);
	}


	public ArrayList<DrawInfo> getUndoList() {
		return mUndoList;
	}

	public void setUndoList(ArrayList<DrawInfo> mUndoList) {
		this.mUndoList = mUndoList;
	}

	public ArrayList<DrawInfo> getRedoList() {
		return mRedoList;
	}

	public void setRedoList(ArrayList<DrawInfo> mRedoList) {
		this.mRedoList = mRedoList;
	}

	public ArrayList<DrawInfo> getDrawPathList() {
		// Returns the live list; getClonableDrawPathList gives independent copies.
		return mDrawPathList;
	}
	
	public List<DrawInfo> getClonableDrawPathList() throws CloneNotSupportedException {
		List<DrawInfo> result = new ArrayList<DrawInfo>(mDrawPathList.size());
		for(DrawInfo i:mDrawPathList){
			// Any CloneNotSupportedException from DrawInfo.clone() reaches the caller.
			result.add(i.clone());
		}
		return result;
	}

	public void setDrawPathList(ArrayList<DrawInfo> mDrawPathList) {
		this.mDrawPathList = mDrawPathList;
	}
	
	
	public void removeButton(int id) {
}
	
	
}
