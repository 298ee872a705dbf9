/*
 * Starts a StaticLayout builder over part of a text, and fills a share Intent's data and type.
 */
package layouts;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Obtains caption layout builders and sets the share intent's data and type.
 */
public final class LayoutUtils {
    /**
     * Lays out source from start to text.length(), so source must be at least as long as text.
     */
    public static StaticLayout.Builder obtainBuilder(CharSequence text, CharSequence source, int start,
            TextPaint paint, int width) {
        return StaticLayout.Builder.obtain(source, start, text.length(), paint, width);
    }

    /**
     * The type comes from typeUri, not from data; a null type leaves the intent untyped.
     */
    public static void prepareShare(Uri uri, ContentResolver resolver, Uri typeUri, Intent intent, Uri data) {
        intent.setDataAndType(data, resolver.getType(typeUri));
    }
}
