/*
 * Activity that opens the device camera as soon as it is created and, when a picture comes back,
 * shows the returned bitmap in the camImage view.
 */
package com.evvotec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import images.com.imagens.R;

/**
 * Camera screen: asks the device's camera app for a picture and shows the one it returns.
 */
public final class CamCapture extends Activity {
    public static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cam_capture);
        // The request is made after the layout is set, so the view already exists when the result
        // arrives.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, a different request code or an empty result leaves the view
        // untouched.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null) {
            Bitmap picture = (Bitmap) data.getExtras().get("data");
            ((ImageView) findViewById(R.id.camImage)).setImageBitmap(picture);
        }
    }
}
