/*
 * Shows a loading panel for two seconds, then draws the img16 background and the img_title04 title
 * into a 500x380 card and shows it in dayImageView. Pressing buttonSave redraws the card with the
 * typed text in yellow along its bottom. Other buttons open the menu or camera screen, save the
 * card to the shared image collection through MediaStore, or share it as a JPEG from private
 * storage through a FileProvider. The onFinish composition and buttonSave both write resultBitmap,
 * and the save and share branches encode whatever it holds at that moment. Since listeners are
 * only attached in onFinish, no action is possible before the timer ends.
 */
package com.evvotec;

import a1.TextHelper;

import a3.DateFormats;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import b2.IntentFactory;

import images.com.imagens.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import i2.LayoutUtils;

import q2.Checks;

/**
 * Acts as the click listener for all five buttons and tells them apart by view id.
 */
public final class Image16 extends Activity implements View.OnClickListener {
    /**
     * Started in onCreate and cancelled in onDestroy, so onDestroy always finds a timer to cancel.
     */
    private CountDownTimer loadingTimer;

    public Bitmap backgroundBitmap, titleBitmap;
    public Paint paint;
    public Canvas canvas;
    /**
     * The card that the preview, the save branch and the share branch all use; each buttonSave
     * click replaces it.
     */
    public Bitmap resultBitmap;
    /**
     * Only a second reference to resultBitmap, not a copy.
     */
    public Bitmap previewBitmap;
    public String text;
    /**
     * Evaluated once at construction with the pattern yyyyMMdd_HHmmss, so all files written by one
     * instance share this stamp.
     */
    public final String timeStamp = DateFormats.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)"); // Get the current time stamp
    /**
     * Because the name never changes while the activity lives, each share overwrites the same file
     * in files/images.
     */
    public final String fileName = timeStamp + ".jpg"; // File name built from the timestamp
    public File imagesDir, imageFile;
    /**
     * Set by the share branch and kept between clicks, so a failed directory creation leaves the
     * previous URI in place.
     */
    public Uri imageUri;
    
    public EditText textInput;
    public LinearLayout loadingLayout, contentLayout;
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.image16);

        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        Checks.checkNotNull(contentLayout);
        // INVISIBLE hides the content but still reserves its layout space until the timer ends.
        contentLayout.setVisibility(View.INVISIBLE);
        // One 2000 ms countdown with an equal interval; onTick is empty, so the work is all in
        // onFinish.
        loadingTimer = new CountDownTimer(2000, 2000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Checks.checkNotNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);
                // Until this runs dayImageView is null, and onClick relies on this lookup having
                // happened.
                dayImageView = findViewById(R.id.getDay);
                Checks.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);
                textInput = findViewById(R.id.editText);

                Button buttonSave = findViewById(R.id.buttonSave);
                Checks.checkNotNull(buttonSave);
                // Attaching listeners only after the delay means taps during the loading panel do
                // nothing.
                buttonSave.setOnClickListener(Image16.this);
                ImageButton icMenu = findViewById(R.id.icMenu);
                Checks.checkNotNull(icMenu);
                icMenu.setOnClickListener(Image16.this);
                ImageButton getCam = findViewById(R.id.getCam);
                Checks.checkNotNull(getCam);
                getCam.setOnClickListener(Image16.this);
                ImageButton saveImage = findViewById(R.id.saveImage);
                Checks.checkNotNull(saveImage);
                saveImage.setOnClickListener(Image16.this);
                ImageButton sendImage = findViewById(R.id.sendImage);
                Checks.checkNotNull(sendImage);
                sendImage.setOnClickListener(Image16.this);


                 backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img16);
                 titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);

                // A 500x380 ARGB_8888 bitmap uses 4 bytes per pixel, 760,000 bytes in all.
                resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // Create a Canvas object to draw onto the Bitmap
                Checks.checkNotNull(resultBitmap);
                canvas = new Canvas(resultBitmap);

                // Draw the background Bitmap onto the Canvas
                Checks.checkNotNull(backgroundBitmap);
                // Placed at (0, 0) at its own size; whatever falls outside 500x380 is cut off.
                canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

                // Draw the title Bitmap onto the Canvas
                if (canvas != null) {
                    Checks.checkNotNull(titleBitmap);
                    // The title is drawn second, so it covers the background where they overlap.
                    canvas.drawBitmap(titleBitmap, 0, 0, paint);
                }


                // findViewById gives null if the layout has no getDay view, so the preview is only
                // set when it exists.
                if (dayImageView != null) {
                    dayImageView.setImageBitmap(resultBitmap);

                }
            }
        }.start();


    }

    public ImageView dayImageView;
    @Override
    public void onClick(View v) {
        Intent i;
        Checks.checkNotNullParameter(v, "v");
        int id = v.getId();
        // A fresh bitmap and canvas are made on every click, so only the latest text appears on
        // the card.
        if (id == R.id.buttonSave) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img16);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
            resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Create a Canvas object to draw onto the Bitmap
            Checks.checkNotNull(resultBitmap);
            canvas = new Canvas(resultBitmap);

            // Draw the background Bitmap onto the Canvas
            Checks.checkNotNull(backgroundBitmap);
            canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

            // Draw the title Bitmap onto the Canvas
            if (canvas != null) {
                Checks.checkNotNull(titleBitmap);
                canvas.drawBitmap(titleBitmap, 0, 0, paint);
            }

            
            // Depends on textInput, which is only set in onFinish.
            text = TextHelper.textOf(textInput);

            // Given the anti-alias flag, 35f and yellow; shadow and outline settings are added
            // next.
            TextPaint tPaint = IntentFactory.newTextPaint(Paint.ANTI_ALIAS_FLAG, 35f, Color.YELLOW);

            // Adds a black shadow of radius 1 shifted one pixel right and one pixel up behind the
            // yellow text.
            tPaint.setShadowLayer(1, 1, -1, Color.BLACK);
            // Filling and stroking with width 1 thickens each glyph by the stroke.
            tPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            tPaint.setStrokeWidth(1);

            String source = text;
            Checks.checkNotNull(source);
            // The text is centered inside a 480-pixel-wide block anchored at x = 0, leaving a
            // 20-pixel band on the card's right.
            Layout layout = DateFormats.buildLayout(TextHelper.configureLayout(LayoutUtils.obtainLayoutBuilder(text, source, 0, tPaint, 480), Layout.Alignment.ALIGN_CENTER, 0.0f, 1.0f, false), "setIncludePad(...)", "build(...)");


            Checks.checkNotNull(canvas);
            // The state saved here is never restored, but this canvas is discarded on the next
            // click, so the offset does not carry over.
            canvas.save();    

            Checks.checkNotNull(canvas);
            // Shifts the origin down so the block's bottom meets the card's bottom; a
            // 120-pixel-tall layout gives 380 - 120 = 260.
            canvas.translate(0, canvas.getHeight() - layout.getHeight() - 0);
            layout.draw(canvas);


            // Once this is set, saving or sharing writes the card with its text.
            previewBitmap = resultBitmap;


            Checks.checkNotNull(dayImageView);
            dayImageView.setImageBitmap(previewBitmap);


        } else if (id == R.id.icMenu) {

            // Starts the menu screen; this activity stays in the back stack.
            i = new Intent(Image16.this, MenuImages.class);
            startActivity(i);


        } else if (id == R.id.getCam) {

            // Starts the camera capture screen the same way.
            i = new Intent(Image16.this, CamCapture.class);
            startActivity(i);

        } else if (id == R.id.saveImage) {

            // Saves the current card as a JPEG entry in the shared image collection and shows a
            // success or failure toast.
            ContentValues values = new ContentValues();
            final ContentResolver contentResolver = getContentResolver();
            Checks.checkNotNullValue(contentResolver, "getContentResolver(...)");
            // Shares its name with the Uri field, so within this branch the field is neither read
            // nor changed.
            OutputStream imageUri;

            final Toast save_after = Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

            try {
                int a = Build.VERSION.SDK_INT;

                // RELATIVE_PATH is available from API 29, so only this branch chooses the Pictures
                // directory.
                if (a >= Build.VERSION_CODES.Q) {
                    // android 10
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    // The returned content URI points at the new entry and is opened for writing
                    // below.
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Checks.checkNotNull(uri);
                    imageUri = contentResolver.openOutputStream(uri);
                    Checks.checkNotNull(imageUri);
                    if (resultBitmap != null) {
                        // JPEG at quality 90; with a null resultBitmap the entry gets no image
                        // bytes before the stream closes.
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageUri);
                    }
                    imageUri.close();


                } else {
                    // android 9 or lower
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    // Below API 29 the entry is inserted without a relative path, so MediaStore
                    // decides where it is stored.
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Checks.checkNotNull(uri);
                    imageUri = contentResolver.openOutputStream(uri);
                    Checks.checkNotNull(imageUri);
                    if (resultBitmap != null) {
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageUri);
                    }
                    // Closing the stream completes the write for this API level.
                    imageUri.close();
                }


                // Shown only when the insert, write and close all finished without an exception.
                save_after.show();


            } catch (Exception e) {

                // Catches any exception from the MediaStore steps and reports failure instead of
                // crashing.
                final Toast save_error = Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
                save_error.show();
            }


        } else if (id == R.id.sendImage) {

            try {
                // Internal app storage, not visible to other apps except through the FileProvider
                // URI made below.
                imagesDir = new File(getFilesDir(), "images");
                if (!imagesDir.exists()) {
                    Checks.checkNotNull(imagesDir);
                    // A false result from mkdirs skips writing, and imageUri then holds whatever
                    // the last share left there.
                    if (imagesDir.mkdirs()) {

                        // The leading slash joins the name onto the directory string; the File
                        // made from it below points to the same file.
                        String timeStamp1 = "/" + timeStamp + ".jpg";
                        String imageFilePath = imagesDir + timeStamp1;

                        // Opening with FileOutputStream truncates any earlier file of the same
                        // name.
                        FileOutputStream out = new FileOutputStream(imageFilePath);
                        if (resultBitmap != null) {
                            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        }
                        out.close();


                        imageFile = new File(imagesDir, timeStamp1);


                        // getUriForFile throws IllegalArgumentException unless a FileProvider with
                        // this authority covers the file's directory.
                        String authority = getPackageName() + ".fileprovider";
                        Checks.checkNotNull(imageFile);
                        imageUri = FileProvider.getUriForFile(this, authority, imageFile);

                    }
                } else {
                    // The directory already exists, so the JPEG is written at once, the same way
                    // as in the branch above.
                    String timeStamp1 = "/" + timeStamp + ".jpg";
                    String imageFilePath = imagesDir + timeStamp1;
                    FileOutputStream out = new FileOutputStream(imageFilePath);
                    if (resultBitmap != null) {
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    out.close();


                    imageFile = new File(imagesDir, timeStamp1);

                    String authority = getPackageName() + ".fileprovider";
                    Checks.checkNotNull(imageFile);
                    imageUri = FileProvider.getUriForFile(this, authority, imageFile);
                }
            } catch (IOException io) {
                io.printStackTrace();
                // A null URI makes the check below leave without sharing.
                imageUri = null;
            }

            if (imageUri != null) {
                Intent s = IntentFactory.newIntent(Intent.ACTION_SEND);
                // The URI goes into both EXTRA_OUTPUT and EXTRA_STREAM; ACTION_SEND receivers read
                // EXTRA_STREAM.
                s.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                final Uri dest = imageUri;

                LayoutUtils.prepareShareIntent(dest, getContentResolver(), imageUri, s, dest);


                s.putExtra(Intent.EXTRA_STREAM, imageUri);
                s.setType("image/*");
                s.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                // A ClipData item holding the URI lets the grant flags reach it when the chooser
                // forwards the intent.
                s.setClipData(ClipData.newRawUri("", imageUri));
                // Gives the chosen app temporary read and write access to this one URI.
                s.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Every share goes through a chooser titled with the app_title string instead of a
                // default app.
                Intent chooser = Intent.createChooser(s, getResources().getString(R.string.app_title));
                startActivity(chooser);

            } else {
                return;
            }

        }
    }

    /**
     * Stops the loading timer, so that it does not finish on a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the countdown could still reach onFinish and touch views after the
        // activity is destroyed.
        loadingTimer.cancel();
    }
}
