/*
 * Runs an activity that shows a loading panel for two seconds, then an editor in which the img12
 * picture with the img_title04 overlay is composed into a 500 by 380 bitmap. Pressing the save
 * button rebuilds that composite and draws the typed text in yellow along the bottom edge. The
 * save and send image buttons export outputBitmap either into the MediaStore image collection or
 * as an internal file shared through a FileProvider chooser. outputBitmap is the state these
 * handlers share: it is created in onFinish before any click can arrive and is replaced on each
 * save-button press. dateStamp is fixed per instance, so saves and shares from one instance reuse
 * one file name.
 */
package com.evvotec;

import a1.TextHelper;

import a3.DateFormats;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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

import i2.LayoutUtils;

import images.com.imagens.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import q2.Checks;

public final class Image12 extends Activity implements View.OnClickListener {
    /**
     * Started in onCreate and cancelled in onDestroy.
     */
    private CountDownTimer loadingTimer;

    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;

    public ImageView dayImage;
    public EditText editText;
    public Canvas canvas;
    public Paint paint;
    /**
     * outputBitmap is the composite that is displayed, saved and shared. After a save-button
     * press, shownBitmap refers to that same object.
     */
    public Bitmap baseBitmap, titleBitmap, shownBitmap,outputBitmap;
    /**
     * imagesDir is files/images in app-private storage, and imageFile is the JPEG written there
     * for the share.
     */
    public File imageFile, imagesDir;
    /**
     * Keeps the URI from the last successful share write, and a press whose directory check fails
     * falls back to it.
     */
    public Uri shareUri;
    public String text;

    /**
     * Computed once when the activity object is constructed, so it does not change between
     * presses.
     */
    public final String dateStamp = DateFormats.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    /**
     * Used only in the MediaStore display name, after the savedImage string and an underscore.
     */
    public final String fileName = dateStamp + ".jpg";

    /**
     * The content panel is made INVISIBLE so it keeps its space during loading. All view wiring
     * and the first composite happen in the timer's onFinish.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image12);

        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        Checks.checkNotNull(contentLayout);
        contentLayout.setVisibility(View.INVISIBLE);

        // Show the loading screen for two seconds, then the editor.
        loadingTimer = new CountDownTimer(2000, 2000) {

            // With a 2000 ms interval over 2000 ms, ticks have nothing to do.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            // Fires once after two seconds unless onDestroy cancels the timer first. It removes
            // the loading panel with GONE, shows the content and routes the five buttons to
            // onClick.
            @Override
            public void onFinish() {
                Checks.checkNotNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);
                dayImage = findViewById(R.id.getDay);
                Checks.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);

                editText = findViewById(R.id.editText);

                Button buttonSave;
                buttonSave = findViewById(R.id.buttonSave);
                Checks.checkNotNull(buttonSave);
                buttonSave.setOnClickListener(Image12.this);

                ImageButton icMenu;
                icMenu = findViewById(R.id.icMenu);
                Checks.checkNotNull(icMenu);
                icMenu.setOnClickListener(Image12.this);

                ImageButton getCam;
                getCam = findViewById(R.id.getCam);
                Checks.checkNotNull(getCam);
                getCam.setOnClickListener(Image12.this);

                ImageButton saveImage;
                saveImage = findViewById(R.id.saveImage);
                Checks.checkNotNull(saveImage);
                saveImage.setOnClickListener(Image12.this);

                ImageButton sendImage;
                sendImage = findViewById(R.id.sendImage);
                Checks.checkNotNull(sendImage);
                sendImage.setOnClickListener(Image12.this);


                // This first composite carries no text, so the picture alone shows until the save
                // button is pressed.
                baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img12);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);

                // Fixed at 500 × 380 × 4 = 760,000 bytes whatever the drawable sizes, so anything
                // a drawable has beyond that area is cut off.
                outputBitmap =
                        Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Checks.checkNotNull(outputBitmap);
                canvas = new Canvas(outputBitmap);
                Checks.checkNotNull(baseBitmap);
                // The base is drawn unscaled first, then the title over it, so opaque title pixels
                // hide the base beneath them.
                canvas.drawBitmap(baseBitmap, 0, 0, paint);
                if (canvas != null) {
                    Checks.checkNotNull(titleBitmap);
                    canvas.drawBitmap(titleBitmap, 0, 0, paint);
                }
                // When no getDay view was found, the composite is built but stays off screen.
                if (dayImage != null) {
                    dayImage.setImageBitmap(outputBitmap);
                }
            }

        }.start();


    }

    /**
     * Chooses the action by the clicked view's id, and ids outside the five branches are ignored.
     */
    @Override
    public void onClick(View v) {
        // Each press starts again from a fresh bitmap, so only the current text appears, never
        // text typed before.
        if (v.getId() == R.id.buttonSave) {
            baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img12);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);

            int WIDTH = 500;
            int HEIGHT = 380;
            outputBitmap =
                    Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Checks.checkNotNull(outputBitmap);
            canvas = new Canvas(outputBitmap);
            Checks.checkNotNull(baseBitmap);
            canvas.drawBitmap(baseBitmap, 0, 0, paint);
            if (canvas != null) {
                Checks.checkNotNull(titleBitmap);
                canvas.drawBitmap(titleBitmap, 0, 0, paint);
            }

            text = TextHelper.getText(editText);

            // Yellow 35 px text with a black shadow of radius 1, offset 1 px right and 1 px up.
            // The 1 px FILL_AND_STROKE outline makes the glyphs slightly bolder.
            TextPaint textPaint = IntentFactory.newTextPaint(Paint.ANTI_ALIAS_FLAG, 35.0F, Color.YELLOW);
            textPaint.setShadowLayer(1, 1, -1, Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(1.0F);

            Checks.checkNotNull(text);
            // The layout is built with width 480 and ALIGN_CENTER, 20 px narrower than the bitmap.
            Layout textLayout = DateFormats.buildLayout(
                    TextHelper.configureLayout(LayoutUtils.obtainBuilder(text, text, 0, textPaint, 480),
                            Layout.Alignment.ALIGN_CENTER, 0.0F, 1.0F, false),
                    "setIncludePad(...)", "build(...)");

            // Draw the text centered along the bottom edge of the picture.
            Checks.checkNotNull(canvas);
            canvas.save();
            // Shifts the origin so that the layout ends at the bottom edge. For example, with a
            // 120 px layout the text starts at y = 380 − 120 = 260, and anything taller than 380
            // px starts above the top and loses its first lines.
            canvas.translate(0.0F, canvas.getHeight() - textLayout.getHeight() - 0.0F);
            textLayout.draw(canvas);

            // A reference assignment, so both fields name one bitmap.
            shownBitmap = outputBitmap;
            Checks.checkNotNull(dayImage);
            dayImage.setImageBitmap(shownBitmap);

        } else if (v.getId() == R.id.icMenu) {
            // The menu opens on top of this activity, and back returns here because nothing calls
            // finish.
            startActivity(new Intent(this, MenuImages.class));
        } else if (v.getId() == R.id.getCam) {
            // The camera screen likewise opens above this activity.
            startActivity(new Intent(this, CamCapture.class));
        } else if (v.getId() == R.id.saveImage) {
            // Exports outputBitmap as a quality-90 JPEG into the shared image collection, and the
            // success toast appears only after the stream is closed.
            Context context = getApplicationContext();
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            // This local hides the field text for the rest of this branch.
            CharSequence text = getResources().getString(R.string.saveImage);
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            try {
                // RELATIVE_PATH exists from Android 10 on and files the entry under Pictures,
                // while the older branch sets only the name and the type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    // The row is inserted first, and the bytes follow through the stream opened on
                    // its URI.
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Checks.checkNotNull(uri);
                    OutputStream fos = contentResolver.openOutputStream(uri);
                    Checks.checkNotNull(fos);
                    if (outputBitmap != null) {
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                    fos.close();
                } else {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Checks.checkNotNull(uri);
                    OutputStream fos = contentResolver.openOutputStream(uri);
                    Checks.checkNotNull(fos);
                    if (outputBitmap != null) {
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                    fos.close();
                }
                toast.show();
            } catch (Exception e) {
                // Reached by any exception from insert, openOutputStream, compress or close, and
                // shows nosaveImage instead of the success text.
                context = getApplicationContext();
                CharSequence text2 = getResources().getString(R.string.nosaveImage);
                toast = Toast.makeText(context, text2, duration);
                toast.show();
            }
        } else if (v.getId() == R.id.sendImage) {
            // Write the picture to internal storage and share it through the FileProvider.
            try {
                // The directory the FileProvider must be configured to serve.
                imagesDir = new File(getFilesDir(), "images");
                File file = imagesDir;
                // Uses the existing directory or tries to create it. When both fail, nothing is
                // written and shareUri keeps any earlier value.
                boolean mkdirs = (file != null ? file.exists() : false);
                if (mkdirs || ((file = imagesDir) != null && (mkdirs = file.mkdirs()) != false)) {
                    // String joining here and new File below both yield files/images plus the
                    // stamp name, and repeated presses overwrite that one file.
                    String fileNme = "/" + dateStamp + ".jpg";
                    FileOutputStream stream = new FileOutputStream(imagesDir + fileNme);
                    if (outputBitmap != null) {
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    }
                    stream.close();
                    imageFile = new File(imagesDir, fileNme);
                    Context applicationContext = this;
                    // Must match a FileProvider declared for this app; getUriForFile throws
                    // IllegalArgumentException if the file lies outside its configured paths.
                    String packageName = getPackageName() + ".fileprovider";
                    Checks.checkNotNull(imageFile);
                    shareUri = FileProvider.getUriForFile(applicationContext, packageName, imageFile);
                }
            } catch (IOException e) {
                // A failed write clears shareUri, so the check that follows stops the share.
                e.printStackTrace();
                shareUri = null;
            }
            // shareUri is null only when no write has succeeded yet or the last one failed.
            if (shareUri == null) {
                return;
            }
            Intent shareIntent = IntentFactory.newIntent("android.intent.action.SEND");
            shareIntent.putExtra("output", shareUri);
            ContentResolver resolver = getContentResolver();
            LayoutUtils.setIntentData(shareUri, resolver, shareUri, shareIntent, shareUri);

            shareIntent.putExtra("android.intent.extra.STREAM", shareUri);
            shareIntent.setType("image/*");
            shareIntent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
            // The ClipData copy of the URI is what lets the two grant flags apply to the chosen
            // receiver.
            shareIntent.setClipData(ClipData.newRawUri("", shareUri));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            String str2 = getResources().getString(R.string.app_title);

            // The chooser titled with app_title forces the user to pick a target on every send.
            shareIntent = Intent.createChooser(shareIntent, str2);
            startActivity(shareIntent);
        }
    }

    /**
     * Stops the loading timer, so that it does not finish on a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Safe to call here because onCreate, which assigns loadingTimer, always runs first.
        loadingTimer.cancel();
    }
}
