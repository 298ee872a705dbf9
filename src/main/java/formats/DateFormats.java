package formats;

import android.text.StaticLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the current time for file names and builds the caption layout.
 */
public final class DateFormats {
    /**
     * Two calls within the pattern's smallest unit return identical text.
     */
    public static String formatNow(SimpleDateFormat format, String name) {
        return format.format(new Date());
    }

    public static StaticLayout buildLayout(StaticLayout.Builder builder, String builderName, String layoutName) {
        return builder.build();
    }
}
