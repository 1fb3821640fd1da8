/*
 * Shows a frame animation in an image view that replays itself after a pause until hidden. show()
 * makes the view visible, builds the FrameAnimationDrawable once and hands it to LoadingAnimator
 * to start. When the drawable reports its end, replayRunnable is posted 2000 ms later and calls
 * show() again. hide() cancels that pending replay, stops the animation and clears the image.
 */
package com.belribex.prettygirls.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cameras.prettygirls.R;
import com.belribex.commons.widget.drawable.FrameAnimationDrawable;
import com.belribex.commons.widget.drawable.loader.ResourceFrameLoader;
import com.belribex.prettygirls.LoadingAnimator;

public class ChapterNewView extends AppCompatImageView {
	private FrameAnimationDrawable chapterDrawable;
	private Context context;

	public ChapterNewView(Context context) {
		this(context, null);
	}

	public ChapterNewView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChapterNewView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	/**
	 * Created with the view, so it posts replayRunnable to the looper of the thread that built the
	 * view.
	 */
	private Handler handler = new Handler();
	// replays the animation once it has finished
	private Runnable replayRunnable = new Runnable() {
		public final void run() {
			show();
		}
	};

	public final void show() {
		setVisibility(VISIBLE);
		LoadingAnimator.stopAnimation(this);
		// The drawable is built on the first show() only and reused by every later call, including
		// replays.
		if (chapterDrawable == null) {
			chapterDrawable = new FrameAnimationDrawable(new ResourceFrameLoader(context, R.drawable.ar));
			chapterDrawable.listener = new FrameAnimationDrawable.AnimatedDrawableListener() {
				@Override
				public final void onAnimationStart() {
				}

				@Override
				public final void onAnimationEnd() {
					LoadingAnimator.stopAnimation(ChapterNewView.this);
					// Removing first keeps at most one replay queued, even if the end is reported
					// twice before it runs.
					handler.removeCallbacks(replayRunnable);
					handler.postDelayed(replayRunnable, 2000);
				}

				@Override
				public final void onAnimationProgress(int currentFrame) {
				}
			};
		}
		setImageDrawable(chapterDrawable);
		LoadingAnimator.startAnimation(this);
	}

	public final void hide() {
		// Cancelling before anything else stops a queued replay from calling show() and making the
		// view visible again after it was hidden.
		handler.removeCallbacks(replayRunnable);
		setVisibility(GONE);
		LoadingAnimator.stopAnimation(this);
		setImageDrawable(null);
	}
}
