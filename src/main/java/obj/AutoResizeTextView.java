package obj;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size one pixel at a time, down to 8sp, until the text fits
 * the width and height it was laid out with. The size given in the layout or by setTextSize is
 * the largest used; each text or size change starts again from it.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;

	private float maxTextSize;
	private float minTextSize;
	/**
	 * Starts true so that the first layout fits the text.
	 */
	private boolean needsFit = true;
	/**
	 * True while applySize sets a fitted size. This keeps setTextSize and onTextChanged from
	 * taking that size as a new maximum or restarting the fit.
	 */
	private boolean fitting;

	public AutoResizeTextView(Context context) {
		super(context);
		init();
	}
	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// This is the size the superclass constructor already applied from the layout attributes.
		maxTextSize = getTextSize();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		if (!fitting) {
			maxTextSize = getTextSize();
			needsFit = true;
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Called from TextView's constructor too, before init() has run.
		if (maxTextSize > 0 && !fitting) {
			if (getTextSize() != maxTextSize)
				applySize(maxTextSize);
			needsFit = true;
			// a fixed-size TextView only redraws on new text; the fit needs a layout pass
			requestLayout();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh)
			needsFit = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (needsFit) {
			needsFit = false;
			// Fits the text to the area inside the padding and the compound drawables.
			fit(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
					bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
		}
	}

	private void fit(int width, int height) {
		CharSequence text = getText();
		if (width <= 0 || height <= 0 || text == null || text.length() == 0)
			return;

		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// Example: starting at 20px where 8sp is 16px, at most the sizes 19, 18, 17 and 16 are
		// tried.
		while (size > minTextSize && !fits(text, paint, size, width, height))
			size = Math.max(minTextSize, size - 1);

		if (size != getTextSize())
			applySize(size);
	}

	private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
		paint.setTextSize(size);
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		int maxLines = getMaxLines();	// -1 when limited by height instead of lines
		return layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines);
	}

	private void applySize(float px) {
		fitting = true;
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
		fitting = false;
	}
}
