/*
 * Applies one fixed typeface to a text span both when the text is measured and when it is drawn,
 * so line layout and painting use the same font.
 */
package at.jalbelix.scbracket.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures its text in the given typeface.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    /**
     * Only the typeface changes; the size and colour already on the paint are kept.
     */
    private void apply(Paint paint) {
        paint.setTypeface(typeface);
    }
}
