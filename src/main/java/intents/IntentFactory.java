/*
 * Makes a bare Intent for an action, and a TextPaint sized and coloured.
 */
package intents;

import android.content.Intent;
import android.text.TextPaint;

/**
 * Creates the share intent and the caption paint.
 */
public final class IntentFactory {
    public static Intent newIntent(String action) {
        return new Intent(action);
    }

    /**
     * Each call returns a new paint; color is packed ARGB.
     */
    public static TextPaint newTextPaint(int flags, float textSize, int color) {
        TextPaint paint = new TextPaint(flags);
        paint.setTextSize(textSize);
        paint.setColor(color);
        return paint;
    }
}
