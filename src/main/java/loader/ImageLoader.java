package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes a drawable resource and shows it in a view.
 */
public final class ImageLoader {

    public static Bitmap load(ImageView view, Context context, int resId) {
        // decodeResource gives null when the resource is not a decodable image, and the view is
        // then cleared.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        view.setImageBitmap(bitmap);
        return bitmap;
    }
}
