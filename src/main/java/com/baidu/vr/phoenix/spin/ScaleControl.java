package com.baidu.vr.phoenix.spin;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms and pans its image by matrix, within its scale limits. The base matrix
 * fits the drawable into the view by the scale type; the supp matrix holds the zoom and pan on top
 * of it, kept so that the image leaves no gap where it is large enough to fill the view. While
 * gestures are enabled, every touch goes to the OnPhotoTouchListener if spin is enabled, a drag
 * pans if pan is enabled and the image is zoomed, and a pinch zooms if gesture zoom is enabled.
 */
public class ScaleControl extends AppCompatImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private float minScale = 1f;
    private float mediumScale = 1.75f;
    private float maxScale = 3f;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private boolean spinEnabled = true;
    private boolean panEnabled = true;
    private boolean gestureZoomEnabled = true;
    private boolean gestureEnabled = true;
    private boolean allowParentInterceptOnEdge = true;
    private float lastX;
    private float lastY;
    private ScaleGestureDetector scaleDetector;
    private OnMatrixChangeListener matrixChangeListener;
    private OnPhotoTouchListener photoTouchListener;

    public ScaleControl(Context context) {
        this(context, null);
    }

    public ScaleControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (gestureZoomEnabled) {
                    zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    /**
     * Reports the displayed rect of the image each time the matrix is applied.
     */
    public interface OnMatrixChangeListener {
        void onMatrixChange(RectF rect);
    }

    /**
     * Gets every touch on the view while spin is enabled.
     */
    public interface OnPhotoTouchListener {
        void onTouch(View view, MotionEvent event);
    }

    public void setOnMatrixChangeListener(OnMatrixChangeListener listener) {
        matrixChangeListener = listener;
    }

    public void setOnPhotoTouchListener(OnPhotoTouchListener listener) {
        photoTouchListener = listener;
    }

    @Override
    public void setScaleType(ScaleType type) {
        if (ZoomUtils.isScaleTypeSupported(type) && type != scaleType) {
            scaleType = type;
            update();
        }
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    public float getMinimumScale() {
        return minScale;
    }

    public void setMinimumScale(float minimumScale) {
        ZoomUtils.checkZoomLevels(minimumScale, mediumScale, maxScale);
        minScale = minimumScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public void setMaximumScale(float maximumScale) {
        ZoomUtils.checkZoomLevels(minScale, mediumScale, maximumScale);
        maxScale = maximumScale;
    }

    /**
     * The zoom of the supp matrix; 1 is the image as the scale type fits it.
     */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms about the view's centre to scale, held within the scale limits. Every caller zooms at
     * once (animate false); the spin animations step the scale themselves.
     */
    public void setScale(float scale, boolean animate) {
        zoomTo(scale, contentWidth() / 2f, contentHeight() / 2f);
    }

    public void getDisplayMatrix(Matrix matrix) {
        matrix.set(getDrawMatrix());
    }

    public void getBaseMatrix(Matrix matrix) {
        matrix.set(baseMatrix);
    }

    public void getSuppMatrix(Matrix matrix) {
        matrix.set(suppMatrix);
    }

    public void setSuppMatrix(Matrix matrix) {
        suppMatrix.set(matrix);
        checkAndApply();
    }

    /**
     * The image's rect in the view's content area, or null without a drawable.
     */
    public RectF getDisplayRect() {
        if (!ZoomUtils.hasDrawable(this)) {
            return null;
        }
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    /**
     * Drops the zoom and pan.
     */
    public void resetMatrix() {
        suppMatrix.reset();
        checkAndApply();
    }

    public boolean isSpinEnabled() {
        return spinEnabled;
    }

    public void setSpinEnabled(boolean spinEnabled) {
        this.spinEnabled = spinEnabled;
    }

    public boolean isPanEnabled() {
        return panEnabled;
    }

    public void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    public boolean isGestureZoomEnabled() {
        return gestureZoomEnabled;
    }

    public void setGestureZoomEnabled(boolean gestureZoomEnabled) {
        this.gestureZoomEnabled = gestureZoomEnabled;
    }

    /**
     * With false, touches are ignored altogether.
     */
    public void setGestureEnable(boolean enable) {
        gestureEnabled = enable;
    }

    /**
     * With true, a pan that reaches the left or right edge lets the parent take the gesture.
     */
    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!gestureEnabled || !ZoomUtils.hasDrawable(this)) {
            return false;
        }
        int action = ev.getActionMasked();
        ViewParent parent = getParent();
        if (action == MotionEvent.ACTION_DOWN && parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (spinEnabled && photoTouchListener != null) {
            photoTouchListener.onTouch(this, ev);
        }
        // Fed while gesture zoom is off too, so that a pinch is still told from a drag.
        scaleDetector.onTouchEvent(ev);
        // The focal point of the fingers that stay down.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != lifted) {
                x += ev.getX(i);
                y += ev.getY(i);
            }
        }
        int count = ev.getPointerCount() - (lifted < 0 ? 0 : 1);
        x /= count;
        y /= count;
        if (action == MotionEvent.ACTION_MOVE && panEnabled && getScale() != 1f
                && !scaleDetector.isInProgress()) {
            suppMatrix.postTranslate(x - lastX, y - lastY);
            checkAndApply();
            RectF rect = getDisplayRect();
            if (allowParentInterceptOnEdge && parent != null
                    && (rect.left >= 0 || rect.right <= contentWidth())) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private float contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float target = Math.max(minScale, Math.min(maxScale, scale));
        float factor = target / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        // Lands on the target exactly, so that a return to scale 1 compares equal to it.
        suppMatrix.getValues(values);
        values[Matrix.MSCALE_X] = target;
        values[Matrix.MSCALE_Y] = target;
        suppMatrix.setValues(values);
        checkAndApply();
    }

    /**
     * Fits the drawable into the view by the scale type; the zoom and pan are kept.
     */
    private void update() {
        float width = contentWidth();
        float height = contentHeight();
        // ImageView's constructor may call in before the fields here are set.
        if (scaleDetector == null || !ZoomUtils.hasDrawable(this) || width <= 0 || height <= 0) {
            return;
        }
        int drawableWidth = getDrawable().getIntrinsicWidth();
        int drawableHeight = getDrawable().getIntrinsicHeight();
        baseMatrix.reset();
        if (scaleType == ScaleType.CENTER || scaleType == ScaleType.CENTER_CROP
                || scaleType == ScaleType.CENTER_INSIDE) {
            float widthScale = width / drawableWidth;
            float heightScale = height / drawableHeight;
            float scale = scaleType == ScaleType.CENTER ? 1f : scaleType == ScaleType.CENTER_CROP
                    ? Math.max(widthScale, heightScale) : Math.min(1f, Math.min(widthScale, heightScale));
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((width - drawableWidth * scale) / 2f,
                    (height - drawableHeight * scale) / 2f);
        } else {
            baseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
                    new RectF(0, 0, width, height), scaleType == ScaleType.FIT_START
                            ? Matrix.ScaleToFit.START : scaleType == ScaleType.FIT_END
                            ? Matrix.ScaleToFit.END : scaleType == ScaleType.FIT_XY
                            ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER);
        }
        checkAndApply();
    }

    /**
     * Moves the image so that it leaves no gap where it is larger than the view and sits as the
     * scale type places it where it is smaller, then shows the matrix and reports the rect.
     */
    private void checkAndApply() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float align = scaleType == ScaleType.FIT_START ? 0f : scaleType == ScaleType.FIT_END ? 1f : 0.5f;
        suppMatrix.postTranslate(fit(rect.left, rect.right, contentWidth(), align),
                fit(rect.top, rect.bottom, contentHeight(), align));
        setImageMatrix(getDrawMatrix());
        if (matrixChangeListener != null) {
            matrixChangeListener.onMatrixChange(getDisplayRect());
        }
    }

    private static float fit(float start, float end, float size, float align) {
        if (end - start <= size) {
            return (size - (end - start)) * align - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
