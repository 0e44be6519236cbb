package com.caltavex.android.apps.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose one-line text shrinks from the size it was given until it fits its box inside
 * the padding.
 */
public class FontFitTextView extends TextView
{
    // The size asked for through setTextSize; fitting never goes above it.
    private float maxTextSize;

    public FontFitTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    // A fixed-size TextView is not measured again when its text changes; the new text must be fitted too.
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        float height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        String text = getText().toString();
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > 1 && (paint.measureText(text) > width || paint.getFontMetrics().bottom - paint.getFontMetrics().top > height)) {
            size -= 1;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
