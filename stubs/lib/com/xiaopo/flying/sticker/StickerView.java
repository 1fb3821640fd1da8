// Stand-in for the forked com.xiaopo.flying.sticker library (StickerView), which no Maven registry serves.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    /** What the view tells its screen; every callback is optional. */
    public interface OnStickerOperationListener {
        /** The touched sticker became the current one (active) or stopped being it. */
        default void onStickerActiveChanged(StickerView view, Sticker sticker, boolean active) {
        }

        default void onStickersCleared(StickerView view) {
        }

        /** A tap or long press on a sticker that carries a callback. */
        default void onStickerClicked(Sticker sticker, StickerCallback callback, boolean longClick) {
        }

        default void onDragFinished(StickerView view) {
        }

        default void onDragStarted(StickerView view) {
        }

        default void onZoomFinished(StickerView view) {
        }

        default void onZoomStarted(StickerView view) {
        }

        default void onStickerDoubleTapped(Sticker sticker) {
        }

        /** A touch landed on a sticker (movable or fixed); longClick when it was held. */
        default void onStickerSelected(StickerView view, Sticker sticker, boolean longClick) {
        }

        /** The delete icon removed the sticker. */
        default void onStickerDeleted(StickerView view, Sticker sticker) {
        }

        /** addSticker(…, notify = true) put the sticker on the view. */
        default void onStickerAdded(Sticker sticker) {
        }

        /** The edit icon was tapped on the current sticker. */
        default void onStickerEditClicked(Sticker sticker) {
        }
    }

    /** A touch that lands on no movable sticker. */
    public interface OnCanvasTouchListener {
        void onCanvasTouched(StickerView view);
    }

    public interface StickerCallback {
        void onSticker(Sticker sticker, boolean isLongClick);
    }

    private static final int NONE = 0, DRAG = 1, ICON_ZOOM = 2, PINCH = 3, DELETE = 4, ICON = 5, SLIDE = 6;

    public boolean showBorder;
    public boolean showIcons;
    public OnStickerOperationListener onStickerOperationListener;
    public OnCanvasTouchListener onCanvasTouchListener;
    public List<Sticker> stickers = new ArrayList<>();
    public Sticker handlingSticker;

    private final List<Sticker> pending = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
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
    private boolean rotateEnabled = true, scaleMidFixed, slideEnabled;
    private int minPadding;
    private int padLeft = -1, padTop, padRight, padBottom;
    private float iconRadius, minScale, maxScale;
    /** How far the content is slid (added to every sticker's position when drawn). */
    private float slideX, slideY;

    // touch state (content coordinates: view coordinates less the slide)
    private int mode = NONE;
    private Sticker touchSticker;
    private BitmapStickerIcon touchIcon;
    private float downX, downY, midX, midY, startDist, startAngle, savedSlideX;
    private boolean moved, longPressFired, dragStarted, zoomStarted;
    private Sticker lastTapSticker;
    private long lastTapTime;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (mode == DRAG && !moved && touchSticker != null) {
                longPressFired = true;
                OnStickerOperationListener l = onStickerOperationListener;
                if (l != null) {
                    l.onStickerSelected(StickerView.this, touchSticker, true);
                    if (touchSticker.callback != null)
                        l.onStickerClicked(touchSticker, touchSticker.callback, true);
                }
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
        iconRadius = 12 * density;
    }

    /**
     * In this stub the default icons are only painted circles, delete at the top-left corner and
     * zoom at the bottom-right, drawn by drawUi and hit-tested in onTouchEvent; the public
     * StickerView library instead builds BitmapStickerIcon objects with drawables and icon events
     * for them.
     */
    public void configDefaultIcons() {
        iconsConfigured = true;
        iconRadius = 12 * density;
        deletePaint.setColor(Color.rgb(230, 60, 60));
        zoomPaint.setColor(Color.rgb(60, 140, 230));
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);
        invalidate();
    }

    /** The icons drawn at the current sticker's corners, in place of the default delete and zoom marks. */
    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        if (icons != null) this.icons.addAll(icons);
        iconsConfigured = true;
        invalidate();
    }

    public void setCanChangeSticker(boolean canChangeSticker) {
        this.canChangeSticker = canChangeSticker;
    }

    public void setCurrentSticker(Sticker sticker) {
        select(sticker);
        invalidate();
    }

    /** Makes the sticker the current one with its frame and icons shown. */
    public void selectSticker(Sticker sticker) {
        select(sticker);
        setStickerUiVisible(true, true);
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

    public void setEnableRotate(boolean enable) {
        rotateEnabled = enable;
    }

    /** Zooms about the sticker's centre rather than the fingers' midpoint. */
    public void setIsScaleMidFixed(boolean fixed) {
        scaleMidFixed = fixed;
    }

    /** Lets a drag that starts off the movable stickers slide the whole content sideways. */
    public void setEnableSlide(boolean enable) {
        slideEnabled = enable;
    }

    /** The smallest scale a zoom may leave a sticker at (0: no limit). */
    public void setMinScale(float scale) {
        minScale = scale;
    }

    /** The largest scale a zoom may leave a sticker at (0: no limit). */
    public void setMaxScale(float scale) {
        maxScale = scale;
    }

    public void setMinPadding(int px) {
        minPadding = px;
    }

    /** Insets from the view's edges that a dragged sticker's centre stays within (in place of minPadding). */
    public void setStickerPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
    }

    /** Slides the content to (x, y): a sticker at content point p shows at p + (x, y). */
    public void setSlideOffset(int x, int y) {
        slideX = x;
        slideY = y;
        invalidate();
    }

    /** Slides the content sideways by dx, kept so the view stays over the stickers' extent. */
    public void slideBy(float dx) {
        slideX = clampSlide(slideX + dx);
        invalidate();
    }

    public float getSlideX() {
        return slideX;
    }

    public void setStickerUiVisible(boolean showBorder, boolean showIcons) {
        this.showBorder = showBorder;
        this.showIcons = showIcons;
        invalidate();
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public StickerView addSticker(Sticker sticker) {
        if (getWidth() > 0 && getHeight() > 0) place(sticker);
        else pending.add(sticker);
        stickers.add(sticker);
        select(sticker);
        invalidate();
        return this;
    }

    /**
     * Puts the sticker at index (the end when out of range), or in place of the sticker there when
     * replace. With transform, its matrix becomes scale (scaleX, scaleY) then a move to (x, y);
     * otherwise it keeps the matrix it has (e.g. from DrawableSticker.setBounds).
     */
    public void insertSticker(Sticker sticker, int index, boolean replace, float x, float y, float scaleX,
                              float scaleY, boolean transform) {
        if (transform) {
            sticker.matrix.reset();
            sticker.matrix.postScale(scaleX, scaleY);
            sticker.matrix.postTranslate(x, y);
        }
        putAt(sticker, index, replace);
        invalidate();
    }

    /**
     * Puts the sticker at index (or in place of the one there when replace), with its top-left at
     * (x, y) and scaled by (scaleX, scaleY) about (centerX, centerY); notify tells the listener.
     */
    public void addSticker(Sticker sticker, boolean replace, int index, float x, float y, float scaleX,
                           float scaleY, float centerX, float centerY, boolean notify) {
        sticker.matrix.reset();
        sticker.matrix.postTranslate(x, y);
        sticker.matrix.postScale(scaleX, scaleY, centerX, centerY);
        putAt(sticker, index, replace);
        invalidate();
        if (notify && onStickerOperationListener != null) onStickerOperationListener.onStickerAdded(sticker);
    }

    private void putAt(Sticker sticker, int index, boolean replace) {
        if (replace && index >= 0 && index < stickers.size()) {
            Sticker old = stickers.set(index, sticker);
            if (old == handlingSticker) select(null);
        } else if (index >= 0 && index <= stickers.size()) {
            stickers.add(index, sticker);
        } else {
            stickers.add(sticker);
        }
    }

    /**
     * Sends no onStickerDeleted, unlike the public StickerView library, whose remove tells the
     * listener; in this stub only removeCurrentSticker (the delete icon event) does.
     */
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

    /** Draws every sticker, without frames, as the whole content: offsetX is where content x 0 lands, scaled to height. */
    public void drawStickers(Canvas canvas, int offsetX, int height) {
        canvas.save();
        float scale = getHeight() > 0 ? (float) height / getHeight() : 1f;
        canvas.scale(scale, scale);
        canvas.translate(offsetX, 0);
        for (Sticker s : stickers) s.draw(canvas);
        canvas.restore();
    }

    /** Draws every sticker, without frames, as the view shows them now, scaled to height. */
    public void drawStickers(Canvas canvas, int height) {
        canvas.save();
        float scale = getHeight() > 0 ? (float) height / getHeight() : 1f;
        canvas.scale(scale, scale);
        canvas.translate(slideX, slideY);
        for (Sticker s : stickers) s.draw(canvas);
        canvas.restore();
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
        canvas.save();
        canvas.translate(slideX, slideY);
        for (Sticker s : stickers) s.draw(canvas);
        drawUi(canvas);
        canvas.restore();
    }

    private void drawUi(Canvas canvas) {
        Sticker s = handlingSticker;
        if (s == null || !stickers.contains(s) || !s.movable) return;
        float[] c = s.mappedCorners();
        if (showBorder && viewActive) {
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
            if (assistantLine) {
                canvas.drawLine(-slideX, getHeight() / 2f, getWidth() - slideX, getHeight() / 2f, linePaint);
                canvas.drawLine(getWidth() / 2f - slideX, 0, getWidth() / 2f - slideX, getHeight(), linePaint);
            }
        }
        if (!showIcons || !iconsConfigured) return;
        if (!icons.isEmpty()) {
            for (BitmapStickerIcon icon : icons) {
                float[] p = iconCenter(icon, c);
                if (icon.getDrawable() == null) continue;
                icon.getDrawable().setBounds((int) (p[0] - iconRadius), (int) (p[1] - iconRadius),
                        (int) (p[0] + iconRadius), (int) (p[1] + iconRadius));
                icon.getDrawable().draw(canvas);
            }
            return;
        }
        float r = iconRadius, m = r * 0.45f;
        canvas.drawCircle(c[0], c[1], r, deletePaint);
        canvas.drawLine(c[0] - m, c[1] - m, c[0] + m, c[1] + m, markPaint);
        canvas.drawLine(c[0] - m, c[1] + m, c[0] + m, c[1] - m, markPaint);
        canvas.drawCircle(c[6], c[7], r, zoomPaint);
        canvas.drawLine(c[6] - m, c[7] - m, c[6] + m, c[7] + m, markPaint);
    }

    /** Where an icon sits: the corner its gravity names. */
    private static float[] iconCenter(BitmapStickerIcon icon, float[] c) {
        switch (icon.gravity) {
            case BitmapStickerIcon.RIGHT_TOP:
                return new float[]{c[2], c[3]};
            case BitmapStickerIcon.LEFT_BOTTOM:
                return new float[]{c[4], c[5]};
            case BitmapStickerIcon.RIGHT_BOTTOM:
                return new float[]{c[6], c[7]};
            default:
                return new float[]{c[0], c[1]};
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

    // ---- icon events' actions ----

    /** Removes the current sticker (the delete icon). */
    void removeCurrentSticker() {
        Sticker s = handlingSticker;
        if (s == null) return;
        remove(s);
        OnStickerOperationListener l = onStickerOperationListener;
        if (l != null) {
            l.onStickerDeleted(this, s);
            if (stickers.isEmpty()) l.onStickersCleared(this);
        }
    }

    /** Mirrors the current sticker (the flip icon). */
    void flipCurrentSticker() {
        if (handlingSticker != null) {
            handlingSticker.flipped = !handlingSticker.flipped;
            invalidate();
        }
    }

    /** Hands the current sticker to the listener (the edit icon). */
    void editCurrentSticker() {
        if (handlingSticker != null && onStickerOperationListener != null)
            onStickerOperationListener.onStickerEditClicked(handlingSticker);
    }

    void startIconZoom(MotionEvent e) {
        Sticker h = handlingSticker;
        if (h == null) return;
        touchSticker = h;
        savedMatrix.set(h.matrix);
        float[] mid = h.mappedCenter();
        midX = mid[0];
        midY = mid[1];
        startDist = (float) Math.hypot(e.getX() - slideX - midX, e.getY() - slideY - midY);
    }

    /**
     * Only scales, with no rotation, unlike the public library's icon zoom, which both scales and
     * rotates the sticker with the finger.
     */
    void zoomCurrentSticker(MotionEvent e) {
        if (touchSticker == null || startDist <= 0) return;
        if (!zoomStarted) {
            zoomStarted = true;
            if (onStickerOperationListener != null) onStickerOperationListener.onZoomStarted(this);
        }
        float scale = (float) Math.hypot(e.getX() - slideX - midX, e.getY() - slideY - midY) / startDist;
        touchSticker.matrix.set(savedMatrix);
        touchSticker.matrix.postScale(scale, scale, midX, midY);
        limitScale(touchSticker, midX, midY);
        invalidate();
    }

    void finishIconZoom() {
    }

    /** Keeps the sticker's scale within [minScale, maxScale] about (px, py). */
    private void limitScale(Sticker s, float px, float py) {
        float scale = s.getCurrentScale();
        if (scale <= 0) return;
        float target = scale;
        if (minScale > 0 && scale < minScale) target = minScale;
        if (maxScale > 0 && scale > maxScale) target = maxScale;
        if (target != scale) s.matrix.postScale(target / scale, target / scale, px, py);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        OnStickerOperationListener l = onStickerOperationListener;
        float x = e.getX() - slideX, y = e.getY() - slideY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mode = NONE;
                moved = longPressFired = dragStarted = zoomStarted = false;
                touchSticker = null;
                touchIcon = null;
                downX = x;
                downY = y;
                Sticker h = handlingSticker;
                if (h != null && !stickers.contains(h)) h = null;
                if (h != null && h.movable && showIcons && iconsConfigured) {
                    float[] c = h.mappedCorners();
                    if (!icons.isEmpty()) {
                        for (BitmapStickerIcon icon : icons) {
                            float[] p = iconCenter(icon, c);
                            if (onIcon(x, y, p[0], p[1])) {
                                mode = ICON;
                                touchIcon = icon;
                                if (icon.iconEvent != null) icon.iconEvent.onActionDown(this, e);
                                return true;
                            }
                        }
                    } else if (onIcon(x, y, c[0], c[1])) {
                        mode = DELETE;
                        touchSticker = h;
                        return true;
                    } else if (onIcon(x, y, c[6], c[7])) {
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
                Sticker hit = findSticker(x, y);
                Sticker found = hit;
                if (found != null && h != null && found != h && !canChangeSticker) {
                    found = h.contains(x, y) ? h : null;
                }
                if (found != null && found.movable) {
                    select(found);
                    touchSticker = found;
                    mode = DRAG;
                    savedMatrix.set(found.matrix);
                    if (l != null) {
                        l.onStickerSelected(this, found, false);
                        l.onStickerActiveChanged(this, found, true);
                    }
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                } else {
                    if (handlingSticker != null) {
                        Sticker old = handlingSticker;
                        select(null);
                        if (l != null) l.onStickerActiveChanged(this, old, false);
                    }
                    if (hit != null && !hit.movable && l != null) l.onStickerSelected(this, hit, false);
                    if (onCanvasTouchListener != null) onCanvasTouchListener.onCanvasTouched(this);
                    if (slideEnabled) {
                        mode = SLIDE;
                        savedSlideX = slideX;
                    }
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (twoFinger && e.getPointerCount() >= 2 && handlingSticker != null
                        && stickers.contains(handlingSticker) && handlingSticker.movable) {
                    handler.removeCallbacks(longPress);
                    touchSticker = handlingSticker;
                    savedMatrix.set(touchSticker.matrix);
                    if (scaleMidFixed) {
                        float[] mid = touchSticker.mappedCenter();
                        midX = mid[0];
                        midY = mid[1];
                    } else {
                        midX = (e.getX(0) + e.getX(1)) / 2f - slideX;
                        midY = (e.getY(0) + e.getY(1)) / 2f - slideY;
                    }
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
                if (mode == SLIDE) {
                    // The content follows the finger; its position is measured in view coordinates.
                    float dx = e.getX() - (downX + savedSlideX);
                    if (!moved && Math.abs(dx) > touchSlop) moved = true;
                    if (moved) {
                        slideX = clampSlide(savedSlideX + dx);
                        invalidate();
                    }
                    return true;
                }
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    handler.removeCallbacks(longPress);
                }
                if (mode == ICON) {
                    if (touchIcon != null && touchIcon.iconEvent != null) touchIcon.iconEvent.onActionMove(this, e);
                    return true;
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
                    limitScale(touchSticker, midX, midY);
                    invalidate();
                } else if (mode == PINCH && e.getPointerCount() >= 2 && startDist > 0) {
                    float scale = spacing(e) / startDist;
                    touchSticker.matrix.set(savedMatrix);
                    touchSticker.matrix.postScale(scale, scale, midX, midY);
                    if (rotateEnabled) touchSticker.matrix.postRotate(angle(e) - startAngle, midX, midY);
                    limitScale(touchSticker, midX, midY);
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) mode = NONE;
                return true;
            case MotionEvent.ACTION_UP: {
                handler.removeCallbacks(longPress);
                if (mode == ICON) {
                    if (touchIcon != null && touchIcon.iconEvent != null) touchIcon.iconEvent.onActionUp(this, e);
                } else if (mode == DELETE && !moved && touchSticker != null) {
                    remove(touchSticker);
                    if (stickers.isEmpty() && l != null) l.onStickersCleared(this);
                } else if (mode == DRAG && !moved && !longPressFired && touchSticker != null) {
                    Sticker s = touchSticker;
                    if (l != null && s.callback != null) l.onStickerClicked(s, s.callback, false);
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
        touchIcon = null;
        invalidate();
    }

    /** Keeps the sticker's centre inside the visible part of the view, less the padding. */
    private void clamp(Sticker s) {
        int w = getWidth(), h = getHeight();
        int left = padLeft >= 0 ? padLeft : minPadding, top = padLeft >= 0 ? padTop : minPadding;
        int right = padLeft >= 0 ? padRight : minPadding, bottom = padLeft >= 0 ? padBottom : minPadding;
        if (w - left - right < 0 || h - top - bottom < 0) return;
        float[] c = s.mappedCenter();
        float cx = Math.max(left - slideX, Math.min(w - right - slideX, c[0]));
        float cy = Math.max(top - slideY, Math.min(h - bottom - slideY, c[1]));
        s.matrix.postTranslate(cx - c[0], cy - c[1]);
    }

    /** A slide that keeps the view over the stickers' horizontal extent (unchanged when they are narrower). */
    private float clampSlide(float x) {
        if (stickers.isEmpty() || getWidth() <= 0) return x;
        float minLeft = Float.MAX_VALUE, maxRight = -Float.MAX_VALUE;
        for (Sticker s : stickers) {
            RectF r = new RectF(0, 0, s.getWidth(), s.getHeight());
            s.matrix.mapRect(r);
            minLeft = Math.min(minLeft, r.left);
            maxRight = Math.max(maxRight, r.right);
        }
        float low = getWidth() - maxRight, high = -minLeft;
        if (low > high) return slideX;
        return Math.max(low, Math.min(high, x));
    }

    private static float spacing(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
