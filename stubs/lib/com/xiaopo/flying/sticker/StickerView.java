// Stand-in for the forked com.xiaopo.flying.sticker library (StickerView), which no Maven registry serves.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerActiveChanged(StickerView view, Sticker sticker, boolean active);

        void onStickersCleared(StickerView view);

        void onStickerClicked(Sticker sticker, StickerCallback callback, boolean longClick);

        void onDragFinished(StickerView view);

        void onDragStarted(StickerView view);

        void onZoomFinished(StickerView view);

        void onZoomStarted(StickerView view);

        void onStickerDoubleTapped(Sticker sticker);
    }

    public interface StickerCallback {
        void onSticker(Sticker sticker, boolean isLongClick);
    }

    private static final int NONE = 0, DRAG = 1, ICON_ZOOM = 2, PINCH = 3, DELETE = 4;

    public boolean showBorder;
    public boolean showIcons;
    public OnStickerOperationListener onStickerOperationListener;
    public List<Sticker> stickers = new ArrayList<>();
    public Sticker handlingSticker;

    private final List<Sticker> pending = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint zoomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Matrix savedMatrix = new Matrix();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final float density;

    private boolean iconsConfigured, canChangeSticker = true, assistantLine, viewActive = true, twoFinger;
    private int minPadding;
    private float iconRadius;

    // touch state
    private int mode = NONE;
    private Sticker touchSticker;
    private float downX, downY, midX, midY, startDist, startAngle;
    private boolean moved, longPressFired, dragStarted, zoomStarted;
    private Sticker lastTapSticker;
    private long lastTapTime;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (mode == DRAG && !moved && touchSticker != null) {
                longPressFired = true;
                if (onStickerOperationListener != null)
                    onStickerOperationListener.onStickerClicked(touchSticker, touchSticker.callback, true);
            }
        }
    };

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(density);
        linePaint.setColor(Color.argb(160, 255, 255, 255));
    }

    public void configDefaultIcons() {
        iconsConfigured = true;
        iconRadius = 12 * density;
        deletePaint.setColor(Color.rgb(230, 60, 60));
        zoomPaint.setColor(Color.rgb(60, 140, 230));
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
        invalidate();
    }

    public void setCanChangeSticker(boolean canChangeSticker) {
        this.canChangeSticker = canChangeSticker;
    }

    public void setCurrentSticker(Sticker sticker) {
        select(sticker);
        invalidate();
    }

    public void setEnableAssistantLine(boolean enable) {
        assistantLine = enable;
        invalidate();
    }

    public void setActive(boolean active) {
        viewActive = active;
        invalidate();
    }

    public void setEnableTwoFinger(boolean enable) {
        twoFinger = enable;
    }

    public void setMinPadding(int px) {
        minPadding = px;
    }

    public void setStickerUiVisible(boolean showBorder, boolean showIcons) {
        this.showBorder = showBorder;
        this.showIcons = showIcons;
        invalidate();
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public StickerView addSticker(Sticker sticker) {
        if (getWidth() > 0 && getHeight() > 0) place(sticker);
        else pending.add(sticker);
        stickers.add(sticker);
        select(sticker);
        invalidate();
        return this;
    }

    public boolean remove(Sticker sticker) {
        pending.remove(sticker);
        boolean removed = stickers.remove(sticker);
        if (sticker != null && sticker == handlingSticker) select(null);
        invalidate();
        return removed;
    }

    public void removeAllStickers() {
        stickers.clear();
        pending.clear();
        select(null);
        invalidate();
    }

    private void select(Sticker sticker) {
        if (handlingSticker != null && handlingSticker != sticker) handlingSticker.setActive(false);
        handlingSticker = sticker;
        if (sticker != null) sticker.setActive(true);
    }

    /** Centres the sticker in the view, scaling it down if it is larger than the view. */
    private void place(Sticker sticker) {
        float w = sticker.getWidth(), h = sticker.getHeight();
        float scale = Math.min(1f, Math.min(getWidth() / Math.max(w, 1f), getHeight() / Math.max(h, 1f)));
        sticker.matrix.reset();
        sticker.matrix.postScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && !pending.isEmpty()) {
            for (Sticker s : pending) place(s);
            pending.clear();
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker s : stickers) s.draw(canvas);
        Sticker s = handlingSticker;
        if (s == null || !stickers.contains(s)) return;
        float[] c = s.mappedCorners();
        if (showBorder && viewActive) {
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
            if (assistantLine) {
                canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, linePaint);
                canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), linePaint);
            }
        }
        if (showIcons && iconsConfigured) {
            float r = iconRadius, m = r * 0.45f;
            canvas.drawCircle(c[0], c[1], r, deletePaint);
            canvas.drawLine(c[0] - m, c[1] - m, c[0] + m, c[1] + m, markPaint);
            canvas.drawLine(c[0] - m, c[1] + m, c[0] + m, c[1] - m, markPaint);
            canvas.drawCircle(c[6], c[7], r, zoomPaint);
            canvas.drawLine(c[6] - m, c[7] - m, c[6] + m, c[7] + m, markPaint);
        }
    }

    private boolean onIcon(float x, float y, float cx, float cy) {
        float r = iconRadius * 1.5f;
        return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        OnStickerOperationListener l = onStickerOperationListener;
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mode = NONE;
                moved = longPressFired = dragStarted = zoomStarted = false;
                touchSticker = null;
                downX = x;
                downY = y;
                Sticker h = handlingSticker;
                if (h != null && !stickers.contains(h)) h = null;
                if (h != null && showIcons && iconsConfigured) {
                    float[] c = h.mappedCorners();
                    if (onIcon(x, y, c[0], c[1])) {
                        mode = DELETE;
                        touchSticker = h;
                        return true;
                    }
                    if (onIcon(x, y, c[6], c[7])) {
                        mode = ICON_ZOOM;
                        touchSticker = h;
                        savedMatrix.set(h.matrix);
                        float[] mid = h.mappedCenter();
                        midX = mid[0];
                        midY = mid[1];
                        startDist = (float) Math.hypot(x - midX, y - midY);
                        return true;
                    }
                }
                Sticker found = findSticker(x, y);
                if (found != null && h != null && found != h && !canChangeSticker) {
                    found = h.contains(x, y) ? h : null;
                }
                if (found != null) {
                    select(found);
                    touchSticker = found;
                    mode = DRAG;
                    savedMatrix.set(found.matrix);
                    if (l != null) l.onStickerActiveChanged(this, found, true);
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                } else if (handlingSticker != null) {
                    Sticker old = handlingSticker;
                    select(null);
                    if (l != null) l.onStickerActiveChanged(this, old, false);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (twoFinger && e.getPointerCount() >= 2 && handlingSticker != null
                        && stickers.contains(handlingSticker)) {
                    handler.removeCallbacks(longPress);
                    touchSticker = handlingSticker;
                    savedMatrix.set(touchSticker.matrix);
                    midX = (e.getX(0) + e.getX(1)) / 2f;
                    midY = (e.getY(0) + e.getY(1)) / 2f;
                    startDist = spacing(e);
                    startAngle = angle(e);
                    mode = PINCH;
                    moved = true;
                    if (!zoomStarted) {
                        zoomStarted = true;
                        if (l != null) l.onZoomStarted(this);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    handler.removeCallbacks(longPress);
                }
                if (!moved || touchSticker == null) return true;
                if (mode == DRAG) {
                    if (!dragStarted) {
                        dragStarted = true;
                        if (l != null) l.onDragStarted(this);
                    }
                    touchSticker.matrix.set(savedMatrix);
                    touchSticker.matrix.postTranslate(x - downX, y - downY);
                    clamp(touchSticker);
                    invalidate();
                } else if (mode == ICON_ZOOM && startDist > 0) {
                    if (!zoomStarted) {
                        zoomStarted = true;
                        if (l != null) l.onZoomStarted(this);
                    }
                    float scale = (float) Math.hypot(x - midX, y - midY) / startDist;
                    touchSticker.matrix.set(savedMatrix);
                    touchSticker.matrix.postScale(scale, scale, midX, midY);
                    invalidate();
                } else if (mode == PINCH && e.getPointerCount() >= 2 && startDist > 0) {
                    float scale = spacing(e) / startDist;
                    touchSticker.matrix.set(savedMatrix);
                    touchSticker.matrix.postScale(scale, scale, midX, midY);
                    touchSticker.matrix.postRotate(angle(e) - startAngle, midX, midY);
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) mode = NONE;
                return true;
            case MotionEvent.ACTION_UP: {
                handler.removeCallbacks(longPress);
                if (mode == DELETE && !moved && touchSticker != null) {
                    remove(touchSticker);
                    if (stickers.isEmpty() && l != null) l.onStickersCleared(this);
                } else if (mode == DRAG && !moved && !longPressFired && touchSticker != null) {
                    Sticker s = touchSticker;
                    if (l != null) l.onStickerClicked(s, s.callback, false);
                    if (s == lastTapSticker && e.getDownTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                        lastTapSticker = null;
                        if (l != null) l.onStickerDoubleTapped(s);
                    } else {
                        lastTapSticker = s;
                        lastTapTime = e.getEventTime();
                    }
                }
                finishGesture(l);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                finishGesture(l);
                return true;
        }
        return true;
    }

    private void finishGesture(OnStickerOperationListener l) {
        if (dragStarted && l != null) l.onDragFinished(this);
        if (zoomStarted && l != null) l.onZoomFinished(this);
        dragStarted = zoomStarted = false;
        mode = NONE;
        touchSticker = null;
        invalidate();
    }

    /** Keeps the sticker's centre at least minPadding inside the view. */
    private void clamp(Sticker s) {
        int w = getWidth(), h = getHeight();
        if (w - 2 * minPadding < 0 || h - 2 * minPadding < 0) return;
        float[] c = s.mappedCenter();
        float cx = Math.max(minPadding, Math.min(w - minPadding, c[0]));
        float cy = Math.max(minPadding, Math.min(h - minPadding, c[1]));
        s.matrix.postTranslate(cx - c[0], cy - c[1]);
    }

    private static float spacing(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
