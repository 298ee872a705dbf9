package text;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.EditText;

/**
 * Reads the caption field and sets the caption layout's alignment and line spacing.
 */
public final class TextHelper {
    public static String getText(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Line height is the natural height times spacingMult plus spacingAdd pixels, so 20 px with
     * 1.0 and 4 gives 24 px.
     */
    public static StaticLayout.Builder configureLayout(StaticLayout.Builder builder, Layout.Alignment alignment,
            float spacingAdd, float spacingMult, boolean includePad) {
        return builder.setAlignment(alignment).setLineSpacing(spacingAdd, spacingMult).setIncludePad(includePad);
    }
}
