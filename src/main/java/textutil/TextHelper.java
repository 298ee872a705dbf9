/*
 * Helpers for a caption: read an EditText's text as a String, and set alignment, line spacing and
 * padding on a StaticLayout builder. The two readers share one body, as do the three layout
 * setters.
 */
package textutil;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.EditText;

/**
 * Reads the caption field and sets the caption layout's alignment and line spacing.
 */
public final class TextHelper {
    /**
     * Returns an immutable String, so later typing in the field does not change it.
     */
    public static String textOf(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Returns the same builder for chaining. Line height is the font height times spacingMult plus
     * spacingAdd, so 1.2 on a 20-pixel font gives 24.
     */
    public static StaticLayout.Builder configure(StaticLayout.Builder builder, Layout.Alignment alignment,
            float spacingAdd, float spacingMult, boolean includePad) {
        return builder.setAlignment(alignment).setLineSpacing(spacingAdd, spacingMult).setIncludePad(includePad);
    }

    public static StaticLayout.Builder configureLayout(StaticLayout.Builder builder, Layout.Alignment alignment,
            float spacingAdd, float spacingMult, boolean includePad) {
        return builder.setAlignment(alignment).setLineSpacing(spacingAdd, spacingMult).setIncludePad(includePad);
    }

    public static String readText(EditText editText) {
        return editText.getText().toString();
    }

    public static StaticLayout.Builder applyLayoutOptions(StaticLayout.Builder builder, Layout.Alignment alignment,
            float spacingAdd, float spacingMult, boolean includePad) {
        return builder.setAlignment(alignment).setLineSpacing(spacingAdd, spacingMult).setIncludePad(includePad);
    }
}
