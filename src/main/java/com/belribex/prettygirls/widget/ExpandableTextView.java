/*
 * Cuts text to three lines, ends it with " ..." and a clickable expand label, and colours parts of
 * the text by a highlight mode. setLimitedText stores the full text and measures it with
 * StaticLayout at the given width. It trims characters until the text, the ellipsis and the label
 * fit in three lines, then appends the label span. Clicking the label lifts maxLines, puts back
 * fullText through restoreText and notifies OnSpanClickListener. The setText override applies the
 * colours from the fields set by setHighlightRange, so that call must come before the text is set.
 */
package com.belribex.prettygirls.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.belribex.prettygirls.util.DensityUtil;

public class ExpandableTextView extends AppCompatTextView {

	private String fullText;
	private String expandText = "   展开 ";
	/**
	 * Holds the label with its ExpandClickSpan; initExpandSpan builds it and setTextExpand
	 * rebuilds it, so a new label only affects later setLimitedText calls.
	 */
	private SpannableString expandSpannable = null;
	public boolean isClickExpandable = false;

	/**
	 * 0 shows text unstyled, 1 and 2 choose the colouring branches in setText.
	 */
	private int displayMode = 0;
	private int prefixLength = 0;
	private int highlightStart = 0;
	private int highlightEnd = 0;
	private Context context;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initExpandSpan();
	}

	private void initExpandSpan() {
		expandSpannable = new SpannableString(expandText);
		ExpandClickSpan expandSpan = new ExpandClickSpan(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMaxLines(Integer.MAX_VALUE);
				restoreText();
				if (spanClickListener != null) {
					spanClickListener.onSpanClick();
				}
			}
		});
		expandSpannable.setSpan(expandSpan, 0, expandText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	/**
	 * 按 displayMode 为文本的各段设置颜色和字号
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Mode 1, with highlightStart 4 and highlightEnd 8: a 10-character text gets characters 0
		// to 3 dark and 4 to 7 gray at 11sp. A 6-character text gets 4 to 5 gray, and a text of 4
		// or fewer characters is all dark.
		if (displayMode == 1) {
			SpannableString ss = new SpannableString(text);
			if (text.length() > highlightStart) {
				ForegroundColorSpan leadSpan = new ForegroundColorSpan(0xff4d4d4d);
				ss.setSpan(leadSpan, 0, highlightStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (text.length() > highlightEnd) {
					ForegroundColorSpan gray = new ForegroundColorSpan(0xffa6a8ac);
					AbsoluteSizeSpan grayBig = new AbsoluteSizeSpan(DensityUtil.spToPx(context, 11));
					ss.setSpan(gray, highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(grayBig, highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ForegroundColorSpan grayA = new ForegroundColorSpan(0xffa6a8ac);
					AbsoluteSizeSpan grayBigA = new AbsoluteSizeSpan(DensityUtil.spToPx(context, 11));
					ss.setSpan(grayA, highlightStart, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(grayBigA, highlightStart, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				ForegroundColorSpan darkSpan = new ForegroundColorSpan(0xff4d4d4d);
				ss.setSpan(darkSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			super.setText(ss, type);
		} else if (displayMode == 2) {
			SpannableString ss = new SpannableString(text);
			if (text.length() > 2) {
				ForegroundColorSpan leadSpan = new ForegroundColorSpan(0xff4d4d4d);
				ss.setSpan(leadSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (text.length() > prefixLength + 2) {
					ForegroundColorSpan gray = new ForegroundColorSpan(0xcc80838a);
					ss.setSpan(gray, 2, 2 + prefixLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// The body needs more than prefixLength + 3 + highlightStart characters to
					// leave a gray tail after it.
					if (text.length() > prefixLength + 3 + highlightStart) {
						ForegroundColorSpan bodySpan = new ForegroundColorSpan(0xff4d4d4d);
						ss.setSpan(bodySpan, prefixLength + 3, prefixLength + 3 + highlightStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						if (text.length() > ss.length()) {
							ForegroundColorSpan gray2 = new ForegroundColorSpan(0xffa6a8ac);
							AbsoluteSizeSpan grayBig = new AbsoluteSizeSpan(DensityUtil.spToPx(context, 11));
							ss.setSpan(gray2, prefixLength + 3 + highlightStart, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(grayBig, prefixLength + 3 + highlightStart, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							ForegroundColorSpan gray2A = new ForegroundColorSpan(0xffa6a8ac);
							AbsoluteSizeSpan grayBigA = new AbsoluteSizeSpan(DensityUtil.spToPx(context, 11));
							ss.setSpan(gray2A, prefixLength + 3 + highlightStart, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(grayBigA, prefixLength + 3 + highlightStart, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					} else {
						// 兼容 只设置了前缀的情况
						ForegroundColorSpan bodySpan = new ForegroundColorSpan(0xff4d4d4d);
						ss.setSpan(bodySpan, prefixLength + 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else {
					ForegroundColorSpan gray1 = new ForegroundColorSpan(0xcc80838a);
					ss.setSpan(gray1, 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				ForegroundColorSpan darkSpan = new ForegroundColorSpan(0xff4d4d4d);
				ss.setSpan(darkSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			super.setText(ss, type);
		} else {
			super.setText(text, type);
		}
	}

	/**
	 * w is the view's full width; buildLayout subtracts the horizontal padding itself.
	 */
	public final void setLimitedText(CharSequence text, int w) {
		fullText = text.toString();

		boolean addExpand = false;
		String subString = text.toString();
		Layout layout = buildLayout(subString, w);
		// For five measured lines, getLineEnd(2) keeps the text up to the end of the third line as
		// the first candidate.
		if (layout.getLineCount() > 3) {
			subString = fullText.substring(0, layout.getLineEnd(2));
			// Concatenating the SpannableString into a String uses its plain text, so the label's
			// characters are measured without their span.
			layout = buildLayout(subString + " ..." + expandSpannable, w);
			addExpand = true;
			// Dropping one character per pass rebuilds the layout each time, so the cost grows
			// with how much must be cut.
			while (layout.getLineCount() > 3) {// 如果满足条件，说明这个替换后的文字需要减少
				final int end = subString.length() - 1;
				// An empty substring cannot shrink further, so the loop stops even if the suffix
				// alone needs more than three lines.
				if (end == -1) {
					break;
				}
				subString = subString.substring(0, end);
				layout = buildLayout(subString + " ..." + expandSpannable, w);
			}
			subString += " ...";
		}
		setText(subString);
		if (addExpand) {
			// The label is appended as a span instead of joined into the string, so its
			// ClickableSpan survives.
			append(expandSpannable);
		}
		// ClickableSpan only receives taps while a LinkMovementMethod is set.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setContent(CharSequence content) {
		String subString = content.toString();
		setText(subString);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public final void setHighlightRange(int mode, int prefixLength, int start, int end) {
		displayMode = mode;
		this.prefixLength = prefixLength;
		highlightStart = start;
		highlightEnd = end;
	}

	public interface OnSpanClickListener {
		void onSpanClick();
	}

	private OnSpanClickListener spanClickListener;

	public void setOnSpanClickListener(OnSpanClickListener listener) {
		this.spanClickListener = listener;
	}

	/**
	 * Shows the text stored by the last setLimitedText call, styled again by the setText override.
	 */
	public final void restoreText() {
		this.setText(fullText);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	private Layout buildLayout(String subString, int w) {
		// The layout uses the view's paint and line spacing, so its line count matches what the
		// view would show at that width.
		return new StaticLayout(subString, getPaint(), w - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);
	}

	public void setIsClickExpandable(boolean expandable) {
		isClickExpandable = expandable;
	}

	public void setTextExpand(String expandText) {
		this.expandText = expandText;
		expandSpannable = new SpannableString(this.expandText);
		ExpandClickSpan expandSpan = new ExpandClickSpan(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMaxLines(Integer.MAX_VALUE);
				restoreText();
				if (spanClickListener != null) {
					spanClickListener.onSpanClick();
				}
			}
		});
		expandSpannable.setSpan(expandSpan, 0, this.expandText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	public final class ExpandClickSpan extends ClickableSpan {

		private int textColor;
		View.OnClickListener clickListener;

		ExpandClickSpan(View.OnClickListener listener) {
			clickListener = listener;
			textColor = 0xffaeb4bf;
		}

		//设置该span中的字体的色彩
		public final void updateDrawState(TextPaint paint) {
			paint.setColor(textColor);
			paint.setUnderlineText(false);//不显示下划线
		}

		public final void onClick(View view) {
			// The flag is set before the listener runs, so the listener already sees the label as
			// clicked.
			isClickExpandable = true;
			if (clickListener != null) {
				clickListener.onClick(view);
			}
		}
	}
}
