/*
 * A vertically scrolling chapter map. It stacks a list of background bitmaps, scaled to the view
 * width, and draws level entries from a list of beans on top of them, placing each entry by its
 * stored position and choosing its bitmap by its type. The size pass measures the stacked content
 * and derives the scroll range. Touch input scrolls by drags and flings through the scroller, and
 * single taps are hit-tested against the entries and reported to a click listener. A handler
 * sequences the claw pulse and star-fade animations, and draw code reads the state it leaves,
 * changing an entry's type as the claw moves along the list.
 */
package com.belribex.prettygirls.chapter.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.CycleInterpolator;

import com.cameras.prettygirls.R;
import com.belribex.commons.widget.drawable.FrameAnimationDrawable;
import com.belribex.commons.widget.drawable.loader.ResourceFrameLoader;
import com.belribex.prettygirls.chapter.bean.ChapterChildBean;
import com.belribex.prettygirls.chapter.bean.ChapterChildType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CanvasScrollView extends View
{
    private Context context;
    /**
     * Total height of the background stack after width scaling, in pixels; layoutBitmaps sets it
     * and it drives the scroll bounds.
     */
    protected int contentLength;
    private Paint.FontMetrics fontMetrics;
    protected FlingScroller scroller;
    float textSizeLarge;
    float textSizeSmall;
    protected VelocityTracker velocityTracker;
    protected int minFlingVelocity;
    /**
     * Index in childBeans of the entry that the star overlay and claw pulse apply to; the
     * handler's step message advances it by one.
     */
    private int animIndex;
    protected int maxFlingVelocity;
    private int viewHeight;
    private boolean isCatClawAnimating;
    /**
     * Defaults to true, in which case the backgrounds are stacked upward from the bottom edge and
     * scrolling runs through negative Y values.
     */
    private boolean reverseLayout;
    private OnFinishSizeChangeListener onFinishSizeChangeListener;
    private OnChildClickListener clickListener;
    /**
     * Created in init with the hosting Activity; it runs the delayed claw steps and the guide
     * timeout runnable.
     */
    private ClawSequenceHandler handler;
    private int viewWidth;
    /**
     * Bitmaps keyed by entry type, including the star and gift art; it must be set before the
     * first draw or tap, because both dereference it.
     */
    private Map<ChapterChildType, Bitmap> bitmapMap;
    private Paint bitmapPaint;
    private Paint textPaint;
    private float fontHeight;
    private Paint alphaPaint;
    private ObjectAnimator firstClawAnimator;
    private ObjectAnimator nextClawAnimator;
    private ObjectAnimator alphaAnimator;
    private ObjectAnimator firstBlueClawAnimator;
    /**
     * Property driven by the three claw animators; drawClawChild scales the active entry by it
     * around the bitmap's centre.
     */
    private float catClawScale;
    private float lastTouchY;
    private FrameAnimationDrawable guideDrawable;
    private float rotationX;
    Matrix matrix;
    /**
     * Alpha from 0 to 255 applied to the star overlay; the alpha animator drives it from 10 to
     * 255.
     */
    private int alpha;
    private List<ChapterChildBean> childBeans;
    private boolean needSlide;
    private boolean isShowGuide;
    /**
     * Holds the same bitmap objects as srcBitmaps; the width scale is applied through the canvas
     * matrix when drawing, not stored in these bitmaps.
     */
    private List<Bitmap> scaledBitmaps;
    private List<Bitmap> srcBitmaps;
    /**
     * Width scale of the last background processed in layoutBitmaps, used for every background in
     * reverse layout.
     */
    float scale;
    private Paint strokePaint;
    private GestureDetector gestureDetector;
    int tailHeight;
    float totalScaledHeight;
    /**
     * Scroll clamp bounds used by scrollTo and fling; in reverse layout the range is negative up
     * to zero.
     */
    protected int minScrollY;
    protected int maxScrollY;
    protected int currentHeight;
    private boolean isAnimating;
    /**
     * While true, a BLUE entry under the claw is not turned PINK; it marks the second claw step
     * started by the handler.
     */
    private boolean isNextStepPending;
    public boolean showFirstBlueClawAnim;
    /**
     * While true, gift entries are drawn with the animated guide drawable instead of their bitmap.
     */
    private boolean isHidingGift;

    /**
     * Setter found by name by the claw ObjectAnimators; invalidating on every value makes each
     * animation frame redraw.
     */
    public void setCatClawScale(float catClawScale)
    {
        this.catClawScale = catClawScale;
        invalidate();
    }

    public void setRotationX(float rotationX)
    {
        this.rotationX = rotationX;
        invalidate();
    }

    /**
     * Int setter that receives the alpha animator's values; it only redraws while a star animation
     * is active, otherwise the value is stored for the next draw.
     */
    public void setAlpha(int alpha)
    {
        this.alpha = alpha;
        if (this.isAnimating) {
            invalidate();
        }
    }


    /**
     * Replaces the background list by copying; layoutBitmaps must run afterwards, through a size
     * change or a direct call, before the new list is measured and drawn.
     */
    public void setSrcBitmapList(List<Bitmap> list)
    {
        this.srcBitmaps.clear();
        this.srcBitmaps.addAll(list);
    }

    public List<Bitmap> getSrcBitmapList()
    {
        return this.srcBitmaps;
    }

    /**
     * Copies the entries into the view's own list; drawChildren may later change an entry's type
     * in place, so those changes show up on the caller's bean objects.
     */
    public void setChildBeans(List<ChapterChildBean> list)
    {
        this.childBeans.clear();
        this.childBeans.addAll(list);
    }

    /**
     * Also accepts drawables while the guide drawable exists, so its frame updates, delivered
     * through setCallback(this), lead to redraws.
     */
    protected boolean verifyDrawable(Drawable drawable)
    {
        return (super.verifyDrawable(drawable)) || (this.guideDrawable != null);
    }

    /**
     * The final call clears every pending message and posted runnable, which also drops a pending
     * showGuide timeout together with its onGuideEnd callback.
     */
    public final void cancelMessages()
    {
        this.handler.removeMessages(16);
        this.handler.removeMessages(21);
        this.handler.removeMessages(17);
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs the timed claw steps: message 21 moves the claw to the next entry, and message 16, sent
     * one second later, ends the claw state; it acts only while the Activity is still reachable.
     */
    final class ClawSequenceHandler
            extends Handler
    {
        private WeakReference<Activity> activityRef;

        public ClawSequenceHandler(Activity activity)
        {
            // A weak reference, so a queued delayed message does not keep a finished Activity
            // alive; once it is collected, messages are ignored.
            this.activityRef = new WeakReference<>(activity);
        }

        public final void handleMessage(Message message)
        {
            Activity activity = this.activityRef.get();
            if (activity != null)
            {
                // Step message: advance to the next entry and pulse it, but only while the index
                // stays inside the list; past the end, nothing happens and no stop message is
                // sent.
                if (message.what == 21)
                {
                    CanvasScrollView.this.animIndex += 1;
                    if (CanvasScrollView.this.animIndex < CanvasScrollView.this.childBeans.size())
                    {
                        CanvasScrollView.this.isCatClawAnimating = true;
                        // Marks the second step, so that drawChildren turns a GRAY entry here BLUE
                        // rather than a BLUE one PINK.
                        CanvasScrollView.this.isNextStepPending = true;
                        // Resets the pulse scale and full star opacity before the next pulse, so
                        // the first frame drawn does not reuse the previous animator's last value.
                        CanvasScrollView.this.catClawScale = 1.0F;
                        CanvasScrollView.this.alpha = 255;
                        CanvasScrollView.this.invalidate();
                        CanvasScrollView.this.nextClawAnimator.start();
                        message = Message.obtain();
                        message.what = 16;
                        // Only one advance per sequence; 21 is not reposted, so the claw moves by
                        // exactly one entry.
                        CanvasScrollView.this.handler.sendMessageDelayed(message, 1000L);
                    }
                }
                else
                {
                    if (message.what == 16)
                    {
                        // Stop message: clearing both flags makes the next draw render the entry
                        // at animIndex as a plain bitmap with its new type.
                        CanvasScrollView.this.isNextStepPending = false;
                        CanvasScrollView.this.isCatClawAnimating = false;
                        CanvasScrollView.this.invalidate();
                        CanvasScrollView.this.cancelAnimators();
                    }
                    return;
                }
            }
        }
    }

    public CanvasScrollView(Context context)
    {
        super(context);
        // Each claw animator goes from 1.0 to 1.07, and init gives it a one-cycle
        // CycleInterpolator, so the scale swings to 1.07, back through 1.0 to 0.93 and returns to
        // 1.0 over 900 ms.
        this.firstClawAnimator = ObjectAnimator.ofFloat(this, "catClawScale", new float[]{1.0F, 1.07F});
        this.nextClawAnimator = ObjectAnimator.ofFloat(this, "catClawScale", new float[]{1.0F, 1.07F});
        this.alphaAnimator = ObjectAnimator.ofInt(this, "alpha", new int[]{10, 255});
        this.firstBlueClawAnimator = ObjectAnimator.ofFloat(this, "catClawScale", new float[]{1.0F, 1.07F});
        this.matrix = new Matrix();
        this.alpha = 0;
        this.childBeans = new ArrayList();
        this.needSlide = true;
        this.scaledBitmaps = new ArrayList();
        this.srcBitmaps = new ArrayList();
        this.scale = 1.0F;
        this.tailHeight = 0;
        this.totalScaledHeight = 0.0F;
        this.minScrollY = 0;
        this.maxScrollY = 0;
        this.currentHeight = 0;
        this.reverseLayout = true;
        this.isAnimating = false;
        this.isNextStepPending = false;
        this.showFirstBlueClawAnim = false;
        this.isHidingGift = false;
        // Tap hit test: entry positions are in content coordinates, so scrollY is subtracted
        // before comparing with the view-local touch. For example, an entry at posY 500 with a
        // 100-pixel bitmap, with scrollY 200, is hit for y from 300 to 400 inclusive; the first
        // matching entry in list order wins.
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            public final boolean onSingleTapUp(MotionEvent event)
            {
                float x = event.getX();
                float y = event.getY();
                float scrollY = CanvasScrollView.this.getScrollY();
                for (ChapterChildBean child : CanvasScrollView.this.childBeans)
                {
                    Bitmap bitmap;
                    // The gift animation type has no bitmap of its own here, so its hit box uses
                    // the plain gift bitmap's size.
                    if (child.getType().equals(ChapterChildType.CHAPTER_GIFT_ANIM)) {
                        bitmap = CanvasScrollView.this.bitmapMap.get(ChapterChildType.CHAPTER_GIFT);
                    } else {
                        bitmap = CanvasScrollView.this.bitmapMap.get(child.getType());
                    }
                    if ((child.getPosX() <= x) && (child.getPosX() + bitmap.getWidth() >= x) && (child.getPosY() - scrollY <= y) && (child.getPosY() - scrollY + bitmap.getHeight() >= y))
                    {
                        if (CanvasScrollView.this.clickListener != null) {
                            CanvasScrollView.this.clickListener.onChildClick(child);
                        }
                        break;
                    }
                }
                return super.onSingleTapUp(event);
            }
        });
        init(context);
    }

    public CanvasScrollView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        // Same field defaults, animators and tap hit test as the single-argument constructor; a
        // change made in one constructor has to be repeated in all three.
        this.firstClawAnimator = ObjectAnimator.ofFloat(this, "catClawScale", new float[]{1.0F, 1.07F});
        this.nextClawAnimator = ObjectAnimator.ofFloat(this, "catClawScale", new float[]{1.0F, 1.07F});
        this.alphaAnimator = ObjectAnimator.ofInt(this, "alpha", new int[]{10, 255});
        this.firstBlueClawAnimator = ObjectAnimator.ofFloat(this, "catClawScale", new float[]{1.0F, 1.07F});
        this.matrix = new Matrix();
        this.alpha = 0;
        this.childBeans = new ArrayList();
        this.needSlide = true;
        this.scaledBitmaps = new ArrayList();
        this.srcBitmaps = new ArrayList();
        this.scale = 1.0F;
        this.tailHeight = 0;
        this.totalScaledHeight = 0.0F;
        this.minScrollY = 0;
        this.maxScrollY = 0;
        this.currentHeight = 0;
        this.reverseLayout = true;
        this.isAnimating = false;
        this.isNextStepPending = false;
        this.showFirstBlueClawAnim = false;
        this.isHidingGift = false;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            public final boolean onSingleTapUp(MotionEvent event)
            {
                float x = event.getX();
                float y = event.getY();
                float scrollY = CanvasScrollView.this.getScrollY();
                for (ChapterChildBean child : CanvasScrollView.this.childBeans)
                {
                    Bitmap bitmap;
                    if (child.getType().equals(ChapterChildType.CHAPTER_GIFT_ANIM)) {
                        bitmap = CanvasScrollView.this.bitmapMap.get(ChapterChildType.CHAPTER_GIFT);
                    } else {
                        bitmap = CanvasScrollView.this.bitmapMap.get(child.getType());
                    }
                    if ((child.getPosX() <= x) && (child.getPosX() + bitmap.getWidth() >= x) && (child.getPosY() - scrollY <= y) && (child.getPosY() - scrollY + bitmap.getHeight() >= y))
                    {
                        if (CanvasScrollView.this.clickListener != null) {
                            CanvasScrollView.this.clickListener.onChildClick(child);
                        }
                        break;
                    }
                }
                return super.onSingleTapUp(event);
            }
        });
        init(context);
    }

    public CanvasScrollView(Context context, AttributeSet attributeSet, int defStyleAttr)
    {
        super(context, attributeSet, defStyleAttr);
        // Same setup as the other two constructors, kept in step with them.
        this.firstClawAnimator = ObjectAnimator.ofFloat(this, "catClawScale", new float[]{1.0F, 1.07F});
        this.nextClawAnimator = ObjectAnimator.ofFloat(this, "catClawScale", new float[]{1.0F, 1.07F});
        this.alphaAnimator = ObjectAnimator.ofInt(this, "alpha", new int[]{10, 255});
        this.firstBlueClawAnimator = ObjectAnimator.ofFloat(this, "catClawScale", new float[]{1.0F, 1.07F});
        this.matrix = new Matrix();
        this.alpha = 0;
        this.childBeans = new ArrayList();
        this.needSlide = true;
        this.scaledBitmaps = new ArrayList();
        this.srcBitmaps = new ArrayList();
        this.scale = 1.0F;
        this.tailHeight = 0;
        this.totalScaledHeight = 0.0F;
        this.minScrollY = 0;
        this.maxScrollY = 0;
        this.currentHeight = 0;
        this.reverseLayout = true;
        this.isAnimating = false;
        this.isNextStepPending = false;
        this.showFirstBlueClawAnim = false;
        this.isHidingGift = false;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            public final boolean onSingleTapUp(MotionEvent event)
            {
                float x = event.getX();
                float y = event.getY();
                float scrollY = CanvasScrollView.this.getScrollY();
                for (ChapterChildBean child : CanvasScrollView.this.childBeans)
                {
                    Bitmap bitmap;
                    if (child.getType().equals(ChapterChildType.CHAPTER_GIFT_ANIM)) {
                        bitmap = CanvasScrollView.this.bitmapMap.get(ChapterChildType.CHAPTER_GIFT);
                    } else {
                        bitmap = CanvasScrollView.this.bitmapMap.get(child.getType());
                    }
                    if ((child.getPosX() <= x) && (child.getPosX() + bitmap.getWidth() >= x) && (child.getPosY() - scrollY <= y) && (child.getPosY() - scrollY + bitmap.getHeight() >= y))
                    {
                        if (CanvasScrollView.this.clickListener != null) {
                            CanvasScrollView.this.clickListener.onChildClick(child);
                        }
                        break;
                    }
                }
                return super.onSingleTapUp(event);
            }
        });
        init(context);
    }

    /**
     * Shared setup for all constructors; the context must be an Activity, because it is cast for
     * the handler and any other context fails here with a ClassCastException.
     */
    private void init(Context context)
            {
        this.context = context;
        this.handler = new ClawSequenceHandler((Activity)context);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(Color.BLACK);
        this.strokePaint.setStrokeWidth(1.0F);
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Metrics from the paint's default size; setFontHeight recomputes them for the actual text
        // sizes before any text is drawn.
        this.fontMetrics = this.textPaint.getFontMetrics();
        this.fontHeight = (this.fontMetrics.bottom - this.fontMetrics.top);
        this.alphaPaint = new Paint();
        this.alphaPaint.setAlpha(255);
        this.scroller = new FlingScroller(context);
        this.velocityTracker = VelocityTracker.obtain();
        this.maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        this.minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // The large size is kept as a fractional dimension, while the small size is rounded to
        // whole pixels.
        this.textSizeLarge = context.getResources().getDimension(R.dimen.f6);
        this.textSizeSmall = context.getResources().getDimensionPixelSize(R.dimen.f7);
        this.textPaint.setTextSize(this.textSizeLarge);
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        this.textPaint.setTypeface(typeface);
        this.firstClawAnimator.setDuration(900L);
        this.firstClawAnimator.setInterpolator(new CycleInterpolator(1.0F));
        this.nextClawAnimator.setDuration(900L);
        this.nextClawAnimator.setInterpolator(new CycleInterpolator(1.0F));
        this.firstBlueClawAnimator.setDuration(900L);
        this.firstBlueClawAnimator.setInterpolator(new CycleInterpolator(1.0F));
        // The first blue claw keeps pulsing until stopBlueClawLoop cancels it.
        this.firstBlueClawAnimator.setRepeatMode(ValueAnimator.RESTART);
        this.firstBlueClawAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // The fade goes from 10 to 255 over 500 ms, starting slowly because of the accelerate
        // curve; it is what the star overlay's paint alpha follows.
        this.alphaAnimator.setDuration(500L);
        this.alphaAnimator.setInterpolator(new AccelerateInterpolator());
        this.guideDrawable = new FrameAnimationDrawable(new ResourceFrameLoader(context, R.drawable.aq));
        // Bounds sit at the origin at the drawable's natural size; drawChildren moves it to each
        // gift's position with a translate matrix.
        this.guideDrawable.setBounds(0, 0, this.guideDrawable.getIntrinsicWidth(), this.guideDrawable.getIntrinsicHeight());
        this.guideDrawable.setFrameIndex(0);
        // With the view as callback, frame changes invalidate this view, which is what
        // verifyDrawable's override allows.
        this.guideDrawable.setCallback(this);
    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the finite animators so that they no longer call the setters after detach; the
        // endless blue-claw animator is stopped only by stopBlueClawLoop.
        cancelAnimators();
    }

    /**
     * Covers the first-claw, next-claw and alpha animators only; firstBlueClawAnimator is left
     * running and has to be cancelled separately.
     */
    public final void cancelAnimators()
    {
        if (this.firstClawAnimator != null) {
            this.firstClawAnimator.cancel();
        }
        if (this.nextClawAnimator != null) {
            this.nextClawAnimator.cancel();
        }
        if (this.alphaAnimator != null) {
            this.alphaAnimator.cancel();
        }
    }

    /**
     * Starts the claw sequence on the entry at animIndex: the first pulse and the star fade run
     * together, and then the handler's step fires 1200 ms later (900 ms of pulse plus 300 ms).
     */
    public final void playClawSequence()
    {
        cancelAnimators();
        this.firstClawAnimator.start();
        this.alphaAnimator.start();
        Message message = Message.obtain();
        message.what = 21;
        // Cleared so that, during the first pulse, a BLUE entry under the claw is turned PINK by
        // drawChildren.
        this.isNextStepPending = false;
        this.handler.sendMessageDelayed(message, this.firstClawAnimator.getDuration() + 300L);
    }

    /**
     * The flag makes drawChildren pulse the BLUE entry named "1-1" with the endless animator.
     */
    public final void startBlueClawLoop()
    {
        cancelAnimators();
        this.showFirstBlueClawAnim = true;
        this.firstBlueClawAnimator.start();
    }

    public final void stopBlueClawLoop()
    {
        // Does nothing unless the loop was started or the flag was set, so repeated calls are
        // harmless.
        if (this.showFirstBlueClawAnim)
        {
            cancelAnimators();
            this.firstBlueClawAnimator.cancel();
            this.showFirstBlueClawAnim = false;
            invalidate();
        }
    }

    public final void startAlphaFade()
    {
        cancelAnimators();
        this.alphaAnimator.start();
    }

    /**
     * Every size change redoes the background layout and the scroll bounds.
     */
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        layoutBitmaps(width, height);
    }

    /**
     * Sums each background's height scaled to the view width. For example, a 1080-wide view and a
     * 720x2000 bitmap give scale 1.5 and add 3000 to contentLength; the sum is truncated to int
     * after each bitmap.
     */
    public final void layoutBitmaps(int width, int height)
    {
        this.viewWidth = width;
        this.viewHeight = height;
        this.contentLength = 0;
        this.scaledBitmaps.clear();
        this.scaledBitmaps.addAll(this.srcBitmaps);
        int lastBottom = 0;
        for (Bitmap bitmap : this.srcBitmaps)
        {
            this.scale = ((float) this.viewWidth / bitmap.getWidth());
            this.contentLength = (int)(this.contentLength + bitmap.getHeight() * this.scale);
            this.totalScaledHeight += bitmap.getHeight() * this.scale;
            // Recomputed on every pass, so after the loop tailHeight equals the last background's
            // unscaled height, and 0 when the list is empty.
            lastBottom = this.contentLength + bitmap.getHeight();
        }
        this.tailHeight = (lastBottom - this.contentLength);
        // Uses the laid-out height, which can be 0 when this is called directly before layout,
        // making the scroll range the whole content length.
        this.currentHeight = getHeight();
        if (this.onFinishSizeChangeListener != null) {
            // The listener is told before the scroll bounds below are updated, so reading them
            // from inside the callback gives the previous values.
            this.onFinishSizeChangeListener.onFinishSizeChange(this.viewHeight, this.contentLength, this.scale);
        }
        if (this.reverseLayout)
        {
            // For example, contentLength 3000 and height 1000 allow scrollY from -2000 up to 0,
            // which reveals the stack upward from the bottom.
            this.minScrollY = (-(this.contentLength - this.currentHeight));
            this.maxScrollY = 0;
            return;
        }
        this.minScrollY = 0;
        this.maxScrollY = (this.contentLength - this.currentHeight);
    }

    public void setOnFinishSizeChange(OnFinishSizeChangeListener listener)
    {
        this.onFinishSizeChangeListener = listener;
    }

    public void setBitmapMap(Map<ChapterChildType, Bitmap> map)
    {
        this.bitmapMap = map;
    }

    /**
     * Takes the spec sizes whatever their mode and adds the padding on top of them.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        this.viewWidth = (width + (getPaddingLeft() + getPaddingRight()));
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        this.viewHeight = (height + (getPaddingTop() + getPaddingBottom()));
        setMeasuredDimension(this.viewWidth, this.viewHeight);
    }

    /**
     * While the scroller reports motion, its current position is applied and another frame is
     * requested, which keeps flings and smooth scrolls animating.
     */
    public void computeScroll()
    {
        super.computeScroll();
        if (this.scroller.computeScrollOffset())
        {
            scrollTo(this.scroller.positionX.value, this.scroller.positionY.value);
            invalidate();
        }
    }

    /**
     * Every scroll path goes through this clamp; hitting either bound ends any running fling, and
     * unchanged Y values skip the system call.
     */
    public void scrollTo(int x, int y)
    {
        if (y < this.minScrollY)
        {
            finishFlingAtTop();
            y = this.minScrollY;
        }
        if (y > this.maxScrollY)
        {
            finishFlingAtBottom();
            y = this.maxScrollY;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    public int getLength()
    {
        return this.contentLength;
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int offset = 0;
        // Reverse layout draws from the last bitmap to the first, each stacked above the previous
        // one, starting at the bottom edge.
        if (this.reverseLayout)
        {
            int i = this.scaledBitmaps.size() - 1;
            while (i >= 0)
            {
                Bitmap bitmap = this.scaledBitmaps.get(i);
                canvas.save();
                this.matrix.reset();
                this.matrix.postScale(this.scale, this.scale);
                // The translation keeps the bottom edge fixed: viewHeight*scale +
                // (1-scale)*viewHeight equals viewHeight. For example, with viewHeight 1000 and
                // scale 1.5, an unscaled span from -1000 to 1000 maps to -2000 to 1000 on screen.
                this.matrix.postTranslate(0.0F, (1.0F - this.scale) * this.viewHeight);
                canvas.concat(this.matrix);
                canvas.drawBitmap(bitmap, 0.0F, this.viewHeight - bitmap.getHeight() + offset, this.bitmapPaint);
                canvas.restore();
                // The offset is in unscaled units, because the matrix applies the scale
                // afterwards.
                offset -= bitmap.getHeight();
                i -= 1;
            }
        }
        else
        {
            // Forward layout stacks the bitmaps downward at their own size, without the width
            // scale.
            for (Bitmap bitmap : this.scaledBitmaps)
            {
                canvas.drawBitmap(bitmap, 0.0F, offset, this.bitmapPaint);
                offset += bitmap.getHeight();
            }
        }
        // Entries are drawn last so they sit above the backgrounds, in the same scrolled
        // coordinates.
        drawChildren(canvas);
    }

    public void setIsShowFirstBlueCatClawAnim(boolean show)
    {
        this.showFirstBlueClawAnim = show;
    }

    /**
     * Makes the entry at index draw its star through the alpha overlay instead of as a plain
     * bitmap.
     */
    public final void setStarsAnim(int index)
    {
        this.isAnimating = true;
        this.animIndex = index;
        invalidate();
    }

    /**
     * Sets the claw target directly, for use before playClawSequence or on its own for a static
     * mark.
     */
    public final void setCatClawAnim(int index)
    {
        this.isCatClawAnimating = true;
        this.isAnimating = true;
        this.animIndex = index;
        invalidate();
    }

    public void setIsShowGuide(boolean show)
    {
        this.isShowGuide = show;
    }

    public final void showGuide()
    {
        this.isHidingGift = true;
        this.isShowGuide = true;
        invalidate();
        // After 2075 ms the gifts return to their bitmaps, and onGuideEnd fires only if the guide
        // is still flagged as shown; calling setIsShowGuide(false) first suppresses it. The
        // listener must be set by then.
        this.handler.postDelayed(new Runnable()
        {
            public final void run()
            {
                CanvasScrollView.this.isHidingGift = false;
                CanvasScrollView.this.invalidate();
                if (CanvasScrollView.this.isShowGuide)
                {
                    CanvasScrollView.this.isShowGuide = false;
                    CanvasScrollView.this.clickListener.onGuideEnd();
                }
            }
        }, 2075L);
    }

    /**
     * Draws each entry by type: gifts, buttons with small white labels, and level entries with
     * large coloured labels and optional stars. Claw state can change an entry's type here, before
     * its label colour is chosen.
     */
    private void drawChildren(Canvas canvas)
    {
        for (int i = 0; i < this.childBeans.size(); i++)
        {
            ChapterChildBean child = this.childBeans.get(i);
            Bitmap bitmap = this.bitmapMap.get(child.getType());
            Bitmap starBitmap = getStarBitmap(child.getLevel().getStarNum());
            if ((child.getType().equals(ChapterChildType.CHAPTER_GIFT)) || (child.getType().equals(ChapterChildType.CHAPTER_GIFT_RECEIVE))) {
                if (this.isHidingGift) {
                    // while the guide is shown the gift is replaced by the animated drawable
                    if (!this.guideDrawable.isRunning()) {
                        // Starting the drawable only when it is stopped avoids restarting its
                        // frames on every redraw.
                        this.guideDrawable.start();
                    }
                    canvas.save();
                    this.matrix.reset();
                    this.matrix.postTranslate(child.getPosX(), child.getPosY());
                    canvas.concat(this.matrix);
                    this.guideDrawable.draw(canvas);
                    canvas.restore();
                    continue;
                }
                if (bitmap == null) {
                    continue;
                }
                // Stopping it here ends the frame callbacks once no gift uses the guide drawable.
                if (this.guideDrawable.isRunning()) {
                    this.guideDrawable.stop();
                }
                canvas.drawBitmap(bitmap, child.getPosX(), child.getPosY(), this.strokePaint);
                continue;
            }
            if (child.getType().equals(ChapterChildType.CHAPTER_GIFT_ANIM)) {
                if (!this.guideDrawable.isRunning()) {
                    this.guideDrawable.start();
                }
                canvas.save();
                this.matrix.reset();
                this.matrix.postTranslate(child.getPosX(), child.getPosY());
                canvas.concat(this.matrix);
                this.guideDrawable.draw(canvas);
                canvas.restore();
                continue;
            }
            if (bitmap == null) {
                continue;
            }
            float height = bitmap.getHeight();
            float width = bitmap.getWidth();
            String name = child.getName();
            float textOffsetY;
            if ((child.getType().equals(ChapterChildType.BUTTON_LAST)) || (child.getType().equals(ChapterChildType.BUTTON_NEXT)))
            {
                setFontHeight(this.textSizeSmall);
                this.textPaint.setColor(Color.parseColor("#FFFFFF"));
                // Centres the text box vertically. For example, height 100, fontHeight 40 and
                // bottom 8 give a baseline at 100 - 30 - 8 = 62.
                textOffsetY = height - (height - this.fontHeight) / 2.0F - this.fontMetrics.bottom;
                canvas.drawBitmap(bitmap, child.getPosX(), child.getPosY(), this.strokePaint);
            }
            else
            {
                setFontHeight(this.textSizeLarge);
                // Level labels sit lower: the baseline is at 45% of the bitmap height plus one
                // line of text, less the descent.
                textOffsetY = height * 0.45F + this.fontHeight - this.fontMetrics.bottom;
                if ((child.getType().equals(ChapterChildType.PINK)) && (starBitmap != null)) {
                    if ((this.isAnimating) && (this.animIndex == i)) {
                        // Only the entry being animated fades its star in through the alpha paint;
                        // the other PINK entries draw their star at full opacity just above the
                        // bitmap.
                        drawStarOverlay(canvas, child);
                    } else {
                        canvas.drawBitmap(starBitmap, child.getPosX(), child.getPosY() - starBitmap.getHeight(), this.strokePaint);
                    }
                }
                if (("1-1".equals(child.getName())) && (child.getType().equals(ChapterChildType.BLUE)) && (this.showFirstBlueClawAnim)) {
                    drawClawChild(canvas, child);
                } else if ((this.isCatClawAnimating) && (i == this.animIndex)) {
                    if ((child.getType().equals(ChapterChildType.BLUE)) && (!this.isNextStepPending)) {
                        // The claw promotes the entry in place: BLUE becomes PINK in the first
                        // step and GRAY becomes BLUE in the pending step. Because the bean is
                        // changed, the new type stays after the animation ends.
                        child.setType(ChapterChildType.PINK);
                    } else if (child.getType().equals(ChapterChildType.GRAY)) {
                        child.setType(ChapterChildType.BLUE);
                    }
                    drawClawChild(canvas, child);
                } else {
                    canvas.drawBitmap(bitmap, child.getPosX(), child.getPosY(), this.strokePaint);
                }
            }

            // Only GRAY, BLUE and PINK set a colour; any other type keeps the colour left by the
            // previous entry, such as the buttons' white.
            switch (child.getType())
            {
                case GRAY:  this.textPaint.setColor(Color.parseColor("#B3B3B3"));
                    break;
                case BLUE:  this.textPaint.setColor(Color.parseColor("#74A0CC"));
                    break;
                case PINK:  this.textPaint.setColor(Color.parseColor("#D47499"));
                    break;
                default:
                    break;
            }
            // Centres the label horizontally over the bitmap using the text width measured at the
            // size just chosen.
            float textOffsetX = (width - this.textPaint.measureText(name)) / 2.0F;
            canvas.drawText(name, child.getPosX() + textOffsetX, child.getPosY() + textOffsetY, this.textPaint);
            canvas.drawText(name, child.getPosX() + textOffsetX, child.getPosY() + textOffsetY, this.textPaint);
        }
    }

    /**
     * Looks up the bitmap by the entry's current type, so a type changed just before this call is
     * drawn with its new art.
     */
    private void drawClawChild(Canvas canvas, ChapterChildBean child)
    {
        Bitmap bitmap = this.bitmapMap.get(child.getType());
        canvas.save();
        this.matrix.reset();
        float x = child.getPosX();
        float y = child.getPosY();
        // Scales about the bitmap's centre, with halves rounded down by integer division, so the
        // pulse grows and shrinks in place.
        this.matrix.postScale(this.catClawScale, this.catClawScale, bitmap.getWidth() / 2 + x, bitmap.getHeight() / 2 + y);
        canvas.concat(this.matrix);
        canvas.drawBitmap(bitmap, x, y, this.strokePaint);
        canvas.restore();
    }

    private void drawStarOverlay(Canvas canvas, ChapterChildBean child)
    {
        Bitmap bitmap = getStarBitmap(child.getLevel().getStarNum());
        if (bitmap != null)
    {
        canvas.save();
        float x = child.getPosX();
        float y = child.getPosY() - bitmap.getHeight();
        // The paint's alpha follows the animated value, from 10 to 255, so the star fades in.
        this.alphaPaint.setAlpha(this.alpha);
        canvas.drawBitmap(bitmap, x, y, this.alphaPaint);
        canvas.restore();
    }
    }

    /**
     * Two and three stars map to their own bitmaps; any other count, including 0, gets the
     * one-star bitmap.
     */
    private Bitmap getStarBitmap(int starNum)
    {
        Bitmap bitmap = this.bitmapMap.get(ChapterChildType.STARS_1);
        switch (starNum)
        {
            default:
                break;
            case 2:
                bitmap = this.bitmapMap.get(ChapterChildType.STARS_2);
                break;
            case 3:
                bitmap = this.bitmapMap.get(ChapterChildType.STARS_3);
                break;
        }
        return bitmap;
    }

    /**
     * Called before each label is drawn, because buttons and levels use different sizes and the
     * vertical offsets depend on the metrics of the size in use.
     */
    void setFontHeight(float textSize)
    {
        this.textPaint.setTextSize(textSize);
        this.fontMetrics = this.textPaint.getFontMetrics();
        this.fontHeight = (this.fontMetrics.bottom - this.fontMetrics.top);
    }

    private void finishFlingAtTop()
    {
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
    }

    private void finishFlingAtBottom()
    {
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
    }

    public void setNeedSlide(boolean needSlide)
    {
        this.needSlide = needSlide;
    }

    /**
     * Taps are detected first and whatever needSlide is set to, so entries stay clickable while
     * scrolling is turned off.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        this.gestureDetector.onTouchEvent(event);
        float y = event.getY();
        // The tracker is recycled on every finger lift, so a new one is obtained lazily for the
        // next gesture.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        if (!this.needSlide) {
            return super.onTouchEvent(event);
        }
        int j;
        switch (event.getAction())
        {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                event.getX();
                this.lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger movement and scroll run opposite ways: dragging down 30 pixels gives -30,
                // lowering scrollY toward the upper part of the content.
                j = (int) (this.lastTouchY - y);
                scrollBy(0, j);
                this.lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Velocity in pixels per second, capped at the system maximum; a value below the
                // minimum fling speed ends the drag without a fling.
                this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                j = (int) this.velocityTracker.getYVelocity();
                if (Math.abs(j) > this.minFlingVelocity) {
                    // Negated for the same reason as drag deltas: an upward swipe has negative
                    // velocity but must increase scrollY.
                    fling(-j);
                }
                if (this.velocityTracker != null)
                {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
        }
        // Claims every event so this view keeps receiving the rest of the gesture.
        return true;
    }


    /**
     * Takes effect at the next layoutBitmaps and draw; it does not recompute the current scroll
     * bounds.
     */
    public void setReverseLayout(boolean reverseLayout)
    {
        this.reverseLayout = reverseLayout;
    }

    private void fling(int velocityY)
    {
        // Passes the current clamp bounds so the fling stays within the content; the invalidate
        // starts the computeScroll loop.
        this.scroller.startFling(getScrollY(), velocityY, this.minScrollY, this.maxScrollY);
        invalidate();
    }

    /**
     * Distance is relative to the current scrollY, and scrollTo still clamps the result to the
     * content bounds.
     */
    public final void smoothScrollBy(int distance)
    {
        this.scroller.startSmoothScroll(getScrollY(), distance);
        invalidate();
    }


    public void setOnClickChildListener(OnChildClickListener listener)
    {
        this.clickListener = listener;
    }
    public interface OnFinishSizeChangeListener
    {
        /**
         * Reports the view height, the scaled content length and the width scale after each layout
         * pass.
         */
        void onFinishSizeChange(int viewHeight, int contentLength, float scale);
    }

    public static abstract interface OnChildClickListener
    {
        public abstract void onChildClick(ChapterChildBean child);

        /**
         * Called once after the guide timeout in showGuide, unless the guide flag was cleared
         * before it fired.
         */
        public abstract void onGuideEnd();
    }
}
