/*
 * Starts MenuImages under Robolectric and checks that it asks for storage write permission only
 * when that permission is not yet granted. It also checks that each of its 24 thumbnails shows a
 * 500×380 picture built from a template with a title on top, and that tapping a thumbnail opens
 * its own screen.
 */
package com.evvotec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The menu: its storage permission request and its 24 thumbnails.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuImagesTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Test
    public void thumbnailsShowTheirTemplatesAndOpenTheirScreens() {
        MenuImages menu = Robolectric.buildActivity(MenuImages.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        // The request uses code 1 and asks only for the storage permission.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);

        for (int n = 1; n <= 24; n++) {
            // A two-digit name, so 7 gives "07", which forms the view id img07, the drawable img07
            // and the class Image07.
            String name = String.format("%02d", n);
            ImageView thumbnail = menu.findViewById(menu.getResources().getIdentifier("img" + name, "id", menu.getPackageName()));
            Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            assertEquals(500, shown.getWidth());
            assertEquals(380, shown.getHeight());
            Bitmap template = BitmapFactory.decodeResource(menu.getResources(),
                    menu.getResources().getIdentifier("img" + name, "drawable", menu.getPackageName()));
            Bitmap title = BitmapFactory.decodeResource(menu.getResources(),
                    menu.getResources().getIdentifier("img_title0" + ((n - 1) % 4 + 1), "drawable", menu.getPackageName()));
            // The name is the assertion message, so a failure shows which thumbnail broke;
            // (20,200) must carry the template's color and (20,20) the title's.
            assertEquals(name, template.getPixel(0, 0), shown.getPixel(20, 200));
            assertEquals(name, title.getPixel(0, 0), shown.getPixel(20, 20));

            thumbnail.performClick();
            // getNextStartedActivity takes the queued intent off the list, so each pass sees only
            // the screen its own click started.
            assertEquals("com.evvotec.Image" + name, shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void grantedStoragePermissionIsNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MenuImages menu = Robolectric.buildActivity(MenuImages.class).setup().get();
        // Null means the activity made no permission request.
        assertNull(shadowOf(menu).getLastRequestedPermission());
    }
}
