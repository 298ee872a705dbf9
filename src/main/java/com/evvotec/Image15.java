/*
 * Shows a loading panel for two seconds, then builds a 500x380 card from the img15 background and
 * the img_title03 title and shows it in dayImageView. The user can stamp the typed text along the
 * card's bottom edge in white, save the card to the shared image collection through MediaStore, or
 * share it as a JPEG through a FileProvider URI. The composing code, the save branch and the share
 * branch all use the resultBitmap field. Clicks only work after the timer has finished, and a save
 * or share before buttonSave is pressed writes the card without text.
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
 * Handles every button itself; onClick picks the action by the clicked view's id.
 */
public final class Image15 extends Activity implements View.OnClickListener {
    /**
     * Created and started in onCreate and cancelled in onDestroy, so it is never null when
     * onDestroy runs.
     */
    private CountDownTimer loadingTimer;

    public Bitmap backgroundBitmap;
    public Bitmap titleBitmap;
    public Paint paint;
    public Canvas canvas;
    /**
     * The composed card; onFinish and the buttonSave branch replace it, and the save and share
     * branches encode it.
     */
    public Bitmap resultBitmap;
    /**
     * Refers to the same object as resultBitmap (assignment, not a copy), so drawing on one shows
     * in the other.
     */
    public Bitmap previewBitmap;
    public String text;
    /**
     * Computed once when the activity instance is built, as yyyyMMdd_HHmmss (15 characters), so
     * every save and share in one instance reuses it.
     */
    public final String timeStamp = DateFormats.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    public EditText textInput;

    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;


    /**
     * Fixed for the life of the instance, so repeated saves give each MediaStore entry the same
     * display name and repeated shares overwrite the same private file.
     */
    public final String fileName = timeStamp + ".jpg";
    public File imagesDir;
    public File imageFile;
    /**
     * Keeps the last share URI; the share branch reads it even when no new file was written on
     * that click.
     */
    public Uri imageUri;


    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.image15);

        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        Checks.checkNotNull(contentLayout);
        // INVISIBLE rather than GONE keeps the content's space in the layout while the loading
        // panel shows.
        contentLayout.setVisibility(View.INVISIBLE);
        // Runs for 2000 ms with a 2000 ms interval; onTick does nothing, so only onFinish matters.
        loadingTimer = new CountDownTimer(2000, 2000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Checks.checkNotNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);
                // Looked up here, so dayImageView stays null until the timer finishes.
                dayImageView = findViewById(R.id.getDay);
                Checks.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);
                textInput = findViewById(R.id.editText);

                Button buttonSave = findViewById(R.id.buttonSave);
                Checks.checkNotNull(buttonSave);
                // Listeners are attached only in onFinish, so the five buttons do nothing during
                // the first two seconds.
                buttonSave.setOnClickListener(Image15.this);
                ImageButton icMenu = findViewById(R.id.icMenu);
                Checks.checkNotNull(icMenu);
                icMenu.setOnClickListener(Image15.this);
                ImageButton getCam = findViewById(R.id.getCam);
                Checks.checkNotNull(getCam);
                getCam.setOnClickListener(Image15.this);
                ImageButton saveImage = findViewById(R.id.saveImage);
                Checks.checkNotNull(saveImage);
                saveImage.setOnClickListener(Image15.this);
                ImageButton sendImage = findViewById(R.id.sendImage);
                Checks.checkNotNull(sendImage);
                sendImage.setOnClickListener(Image15.this);


                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img15);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);

                // 500 x 380 pixels at 4 bytes each in ARGB_8888 comes to 760,000 bytes per card.
                resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // Create a Canvas object to draw onto the Bitmap
                Checks.checkNotNull(resultBitmap);
                canvas = new Canvas(resultBitmap);

                // Draw the background Bitmap onto the Canvas
                Checks.checkNotNull(backgroundBitmap);
                // Drawn at the top-left at its own pixel size; any part beyond 500x380 is clipped
                // by the bitmap's bounds.
                canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

                // Draw the title Bitmap onto the Canvas
                if (canvas != null) {
                    Checks.checkNotNull(titleBitmap);
                    // Drawn after the background so the title sits on top of it.
                    canvas.drawBitmap(titleBitmap, 0, 0, paint);
                }


                // Guarded because findViewById returns null when the layout has no view with this
                // id.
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
        // Rebuilds the card from the resources on every click, so text from an earlier click is
        // not left under the new text.
        if (id == R.id.buttonSave) {

            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.img15);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);

            resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            Checks.checkNotNull(resultBitmap);
            canvas = new Canvas(resultBitmap);
            Checks.checkNotNull(backgroundBitmap);
            canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
            if (canvas != null) {
                Checks.checkNotNull(titleBitmap);
                canvas.drawBitmap(titleBitmap, 0, 0, paint);
            }



            // The text comes from the field, which is only set once onFinish has run.
            text = TextHelper.textOf(textInput);

            // Gets the anti-alias flag, 35f and white; the shadow and stroke settings below are
            // applied to this paint.
            TextPaint tPaint = IntentFactory.newTextPaint(Paint.ANTI_ALIAS_FLAG, 35f, Color.WHITE);


            // A one-pixel black shadow offset one pixel right and one pixel up keeps the white
            // text readable on light parts of the background.
            tPaint.setShadowLayer(1, 1, -1, Color.BLACK);
            // With FILL_AND_STROKE and a stroke width of 1, each glyph is filled and also
            // outlined, which makes it slightly bolder.
            tPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            tPaint.setStrokeWidth(1);

            String source = text;
            Checks.checkNotNull(source);
            // Lays the text out centered in a 480-pixel width starting at x = 0, so on the
            // 500-pixel card it leaves 20 pixels on the right.
            Layout layout = DateFormats.buildLayout(TextHelper.configureLayout(LayoutUtils.obtainLayoutBuilder(text, source, 0, tPaint, 480), Layout.Alignment.ALIGN_CENTER, 0.0f, 1.0f, false), "setIncludePad(...)", "build(...)");


            Checks.checkNotNull(canvas);
            // The saved state is not restored here; the translation below only affects this
            // canvas, which the next buttonSave click replaces.
            canvas.save();

            Checks.checkNotNull(canvas);
            // Moves the origin so the text block ends at the bottom edge; for example, a layout 80
            // pixels tall gives 380 - 80 = 300, so the text fills rows 300 to 380.
            canvas.translate(0, canvas.getHeight() - layout.getHeight() - 0);
            layout.draw(canvas);


            // From here on the save and share branches write the card with its text.
            previewBitmap = resultBitmap;


            Checks.checkNotNull(dayImageView);
            dayImageView.setImageBitmap(previewBitmap);

        } else if (id == R.id.icMenu) {
            // Opens the menu screen on top of this one without finishing it.
            i = new Intent(Image15.this, MenuImages.class);
            startActivity(i);

        } else if (id == R.id.getCam) {
            i = new Intent(Image15.this, CamCapture.class);
            startActivity(i);

        } else if (id == R.id.saveImage) {
            // Writes the current card as a JPEG into the shared image collection and reports the
            // result with a toast.
            final ContentValues values = new ContentValues();
            final ContentResolver contentResolver = getContentResolver();
            Checks.checkNotNullValue(contentResolver, "getContentResolver(...)");
            // This local stream has the same name as the Uri field, so the field keeps its value
            // in this branch.
            OutputStream imageUri;

            final Toast save_after = Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

            try {
                int a = Build.VERSION.SDK_INT;

                // API 29 (Android 10) added RELATIVE_PATH, which places the file under the
                // Pictures directory.
                if (a >= Build.VERSION_CODES.Q) {
                    // android 10
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    // insert creates the entry and returns its content URI, which is then opened
                    // for writing.
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Checks.checkNotNull(uri);
                    imageUri = contentResolver.openOutputStream(uri);
                    Checks.checkNotNull(imageUri);
                    if (resultBitmap != null) {
                        // Quality 90 of 100; if resultBitmap is still null, the stream is closed
                        // without any image data written to it.
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageUri);
                    }
                    imageUri.close();


                } else {

                    // android 9 or lower
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    // No RELATIVE_PATH here, because that column only exists from API 29;
                    // MediaStore chooses where the file goes.
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Checks.checkNotNull(uri);
                    imageUri = contentResolver.openOutputStream(uri);
                    Checks.checkNotNull(imageUri);
                    if (resultBitmap != null) {
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageUri);
                    }
                    imageUri.close();
                }


                // Reached only when the branch for this API level has finished without throwing.
                save_after.show();


            } catch (Exception e) {
                // Any exception from inserting, opening, writing or closing ends up here and shows
                // the failure toast.
                final Toast save_error = Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
                save_error.show();

            }

        } else if (id == R.id.sendImage) {

            try {
                // App-private storage under files/images, which the FileProvider below maps to a
                // content URI.
                imagesDir = new File(getFilesDir(), "images");
                if (!imagesDir.exists()) {
                    Checks.checkNotNull(imagesDir);
                    // If mkdirs returns false, nothing is written and imageUri keeps its earlier
                    // value, null on a first share.
                    if (imagesDir.mkdirs()) {
                        // The leading slash lets this string be appended to the directory path;
                        // new File(imagesDir, timeStamp1) below resolves to the same file.
                        String timeStamp1 = "/" + timeStamp + ".jpg";
                        String imageFilePath = imagesDir + timeStamp1;

                        // Opening the stream replaces any earlier file with this name, so each
                        // share in one instance overwrites the last.
                        FileOutputStream out = new FileOutputStream(imageFilePath);
                        if (resultBitmap != null) {
                            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        }
                        out.close();

                        imageFile = new File(imagesDir, timeStamp1);
                        // Must match the authority of a FileProvider declared for the app, or
                        // getUriForFile throws IllegalArgumentException.
                        String authority = getPackageName() + ".fileprovider";
                        Checks.checkNotNull(imageFile);
                        imageUri = FileProvider.getUriForFile(this, authority, imageFile);

                    }
                } else {
                    // The directory already exists, so the file is written straight away, the same
                    // way as in the branch above.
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
                // Clearing the URI makes the check below return without opening the share sheet.
                imageUri = null;
            }

            if (imageUri != null) {
                Intent s = IntentFactory.newIntent(Intent.ACTION_SEND);
                // The URI is put in both EXTRA_OUTPUT and EXTRA_STREAM; EXTRA_STREAM is the extra
                // ACTION_SEND receivers read.
                s.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                final Uri dest = imageUri;
                LayoutUtils.prepareShareIntent(dest, getContentResolver(), imageUri, s, dest);
                s.putExtra(Intent.EXTRA_STREAM, imageUri);
                s.setType("image/*");
                s.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                // Putting the URI in ClipData lets the grant flags below apply to it when the
                // chooser passes the intent on.
                s.setClipData(ClipData.newRawUri("", imageUri));
                // The receiving app is granted temporary read and write access to the FileProvider
                // URI.
                s.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Each time, the chooser lets the user pick the app to share with, titled with the
                // app_title string.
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
        // onFinish must not run after the views are gone, so the pending countdown is dropped
        // here.
        loadingTimer.cancel();
    }
}
