/*
 * Keeps the cover in an off-screen ARGB bitmap that onSizeChanged builds and onDraw draws. Touches
 * paint on that bitmap with a CLEAR brush, which makes pixels transparent. On each finger lift
 * checkRevealed samples the bitmap; the first time the transparent share reaches REVEAL_THRESHOLD
 * it sets revealed and calls the listener. Touches are ignored until the view has a size.
 */
package com.bravevia.solution.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bravevia.solution.R;

/**
 * A cover drawn from scratchDrawable that the finger erases with a brush scratchWidth wide. When
 * a stroke ends with at least half of the cover gone, the listener hears it once.
 */
public class ScratchCard extends View {

    private static final float REVEAL_THRESHOLD = 0.5f;

    private final Drawable scratchDrawable;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap overlay;
    private Canvas overlayCanvas;
    /**
     * The previous touch point, where each drawn stroke segment starts.
     */
    private float lastX, lastY;
    /**
     * Latched after the first reveal, so the listener is called at most once per view; a resize
     * does not reset it.
     */
    private boolean revealed;
    private OnScratchListener listener;

    public ScratchCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScratchCard);
        scratchDrawable = a.getDrawable(R.styleable.ScratchCard_scratchDrawable);
        float width = a.getDimension(R.styleable.ScratchCard_scratchWidth,
                30 * getResources().getDisplayMetrics().density);
        a.recycle();

        // CLEAR turns covered pixels transparent; round caps and joins keep strokes free of gaps
        // at corners.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(width);
    }

    public void setOnScratchListener(OnScratchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size would make createBitmap throw, so the old overlay is kept.
        if (w <= 0 || h <= 0) return;
        // A new size rebuilds the whole cover, undoing earlier scratches.
        overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(overlay);
        if (scratchDrawable != null) {
            scratchDrawable.setBounds(0, 0, w, h);
            scratchDrawable.draw(overlayCanvas);
        } else {
            overlayCanvas.drawColor(Color.GRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlay != null) canvas.drawBitmap(overlay, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (overlayCanvas == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                overlayCanvas.drawPoint(x, y, erasePaint);
                break;
            case MotionEvent.ACTION_MOVE:
                overlayCanvas.drawLine(lastX, lastY, x, y, erasePaint);
                break;
            case MotionEvent.ACTION_UP:
                // The lift draws the last segment before the check, so the final movement counts
                // toward the reveal.
                overlayCanvas.drawLine(lastX, lastY, x, y, erasePaint);
                performClick();
                checkRevealed();
                break;
            default:
                // Other actions, such as cancel, are not consumed and leave lastX and lastY
                // unchanged.
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void checkRevealed() {
        if (revealed) return;
        float visible = getVisiblePercent();
        if (visible >= REVEAL_THRESHOLD) {
            revealed = true;
            if (listener != null) listener.onScratch(this, visible);
        }
    }

    /**
     * Fraction of the cover already erased, sampled on a grid.
     */
    private float getVisiblePercent() {
        int w = overlay.getWidth();
        int h = overlay.getHeight();
        // About 40 samples along the shorter side: a 400x800 view steps by 10 and checks 40x80 =
        // 3200 pixels.
        int step = Math.max(1, Math.min(w, h) / 40);
        int total = 0;
        int clear = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                total++;
                if (Color.alpha(overlay.getPixel(x, y)) == 0) clear++;
            }
        }
        // Guards an empty grid, though a bitmap with a size always yields at least one sample.
        return total == 0 ? 0 : (float) clear / total;
    }

    public interface OnScratchListener {
        void onScratch(ScratchCard scratchCard, float visiblePercent);
    }
}
