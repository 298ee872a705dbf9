/*
 * Robolectric tests that run every check against all 24 editor activities, loaded by class name,
 * and then against CamCapture once. Each check opens a fresh screen, clicks one button and
 * inspects the visible effect: the caption pixels, the gallery row and its JPEG, the failure
 * toast, the share chooser, or the next activity started.
 */
package com.evvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import images.com.imagens.R;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.time.Duration;

import com.sun.management.UnixOperatingSystemMXBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The 24 editor screens: caption, save, share, back to the menu and the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @SuppressWarnings("unchecked")
    private static Activity open(int n) throws Exception {
        // Builds the class name from n with two digits, so 7 becomes com.evvotec.Image07. A
        // missing class throws ClassNotFoundException and fails the test.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(String.format("com.evvotec.Image%02d", n));
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Advances the main looper by two seconds, so posted and delayed work runs before the test
        // reads the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static Bitmap preview(Activity activity) {
        // Assumes the getDay view holds a BitmapDrawable; anything else throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.getDay)).getDrawable()).getBitmap();
    }

    private static long openFiles() {
        // Needs a Unix JVM whose operating-system bean is the com.sun implementation; on any other
        // JVM the cast fails.
        return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
    }

    /**
     * Clicks the button and checks that the click leaves no file open behind it.
     */
    private static void clickClosingItsFiles(Activity activity, int button) {
        long before = openFiles();
        activity.findViewById(button).performClick();
        long after = openFiles();
        // Any rise fails the check: 40 before and 41 after gives "left 1 file(s) open".
        assertTrue(activity.getClass().getSimpleName() + " left " + (after - before) + " file(s) open", after <= before);
    }

    private static void assertJpeg500x380(Activity activity, Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so outMimeType, outWidth and outHeight are filled without
        // decoding any pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(500, options.outWidth);
        assertEquals(380, options.outHeight);
    }

    @Test
    public void captionIsDrawnAlongTheBottomInWhiteOrYellow() throws Exception {
        for (int n = 1; n <= 24; n++) {
            Activity activity = open(n);
            // Copied before the save click, so the comparison keeps the template's pixels even if
            // saving redraws the shown bitmap.
            Bitmap template = preview(activity).copy(Bitmap.Config.ARGB_8888, false);
            ((EditText) activity.findViewById(R.id.editText)).setText("Caption");
            activity.findViewById(R.id.buttonSave).performClick();
            Bitmap captioned = preview(activity);
            // Odd screens expect white caption text and even screens yellow: screen 3 is white,
            // screen 4 yellow.
            int colour = n % 2 == 1 ? Color.WHITE : Color.YELLOW;
            int inTemplate = 0;
            int inCaption = 0;
            // Scans the bottom 60 rows, y 320 to 379, across the full 500-pixel width.
            for (int y = 320; y < 380; y++) {
                for (int x = 0; x < 500; x++) {
                    inTemplate += template.getPixel(x, y) == colour ? 1 : 0;
                    inCaption += captioned.getPixel(x, y) == colour ? 1 : 0;
                }
            }
            // The template must contain none of the caption colour in the band, and the result
            // more than 50 such pixels. The top-centre pixel at (250, 10) must stay unchanged.
            assertEquals("screen " + n, 0, inTemplate);
            assertTrue("screen " + n, inCaption > 50);
            assertEquals("screen " + n, template.getPixel(250, 10), captioned.getPixel(250, 10));
        }
    }

    @Test
    public void saveWritesAJpegToTheGallery() throws Exception {
        for (int n = 1; n <= 24; n++) {
            Activity activity = open(n);
            clickClosingItsFiles(activity, R.id.saveImage);
            assertEquals(activity.getString(R.string.saveImage), ShadowToast.getTextOfLatestToast());
            try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
                // Rows persist across the loop, so after screen n saves there are exactly n. The
                // test takes the last row as the newest one.
                assertEquals(n, rows.getCount());
                rows.moveToLast();
                // The name must be the savedImage string, an underscore, eight digits, an
                // underscore, six digits and .jpg.
                assertTrue(rows.getString(1), rows.getString(1).matches(activity.getString(R.string.savedImage) + "_\\d{8}_\\d{6}\\.jpg"));
                assertJpeg500x380(activity, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.getLong(0)));
            }
        }
    }

    @Test
    public void failedGalleryInsertShowsNosaveImage() throws Exception {
        // Registers the refusing provider under the media authority, so each gallery insert in
        // this test returns null.
        Robolectric.setupContentProvider(RefusingMediaProvider.class, MediaStore.AUTHORITY);
        for (int n = 1; n <= 24; n++) {
            Activity activity = open(n);
            activity.findViewById(R.id.saveImage).performClick();
            // Only the latest toast is compared, so each screen's own click must show nosaveImage.
            assertEquals("screen " + n, activity.getString(R.string.nosaveImage), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareSendsTheJpegThroughTheFileProvider() throws Exception {
        for (int n = 1; n <= 24; n++) {
            Activity activity = open(n);
            clickClosingItsFiles(activity, R.id.sendImage);
            // The click must start a chooser titled with app_title that wraps an ACTION_SEND
            // intent.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(activity.getString(R.string.app_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("images.com.imagens.fileprovider", stream.getAuthority());
            // The stream is a file-provider URI whose path is /images/ followed by eight digits,
            // an underscore, six digits and .jpg.
            assertTrue(stream.getPath(), stream.getPath().matches("/images/\\d{8}_\\d{6}\\.jpg"));
            assertEquals(stream, send.getClipData().getItemAt(0).getUri());
            int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            // The mask checks that both grant flags are set while allowing any other flags.
            assertEquals(grants, send.getFlags() & grants);
            assertJpeg500x380(activity, stream);
        }
    }

    @Test
    public void menuButtonReturnsToTheMenu() throws Exception {
        for (int n = 1; n <= 24; n++) {
            Activity activity = open(n);
            activity.findViewById(R.id.icMenu).performClick();
            // The started activity is matched against MenuImages by class name.
            assertEquals("screen " + n, MenuImages.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void cameraButtonOpensCamCaptureWhichShowsThePicture() throws Exception {
        for (int n = 1; n <= 24; n++) {
            Activity activity = open(n);
            activity.findViewById(R.id.getCam).performClick();
            assertEquals("screen " + n, CamCapture.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // CamCapture is built directly to check its own request and its result handling.
        CamCapture camera = Robolectric.buildActivity(CamCapture.class).setup().get();
        Intent request = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Feeds back a 64x48 bitmap as the "data" extra with RESULT_OK, as a camera app would.
        shadowOf(camera).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        ImageView shown = camera.findViewById(R.id.camImage);
        assertNotNull(shown.getDrawable());
        // assertSame requires the very bitmap instance delivered in the result.
        assertSame(picture, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    /**
     * A gallery whose inserts fail, as a full or missing storage would.
     */
    public static final class RefusingMediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true lets the provider load.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A null from insert is the failure that the save path must report with the
            // nosaveImage toast.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
