/*
 * Runs an activity that shows a loading panel for two seconds, then an editor in which the img11
 * picture with the img_title03 overlay is composed into a 500 by 380 bitmap. The save button
 * rebuilds that composite from scratch and draws the typed text in white along the bottom edge.
 * Two image buttons then write outputBitmap either into the MediaStore image collection or to an
 * internal file that is shared through a FileProvider chooser. outputBitmap is the state all these
 * handlers share: onFinish creates it before any click can be dispatched, and each save-button
 * press replaces it. Because dateStamp is fixed per activity instance, every save and share from
 * one instance reuses the same file name.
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

public final class Image11 extends Activity implements View.OnClickListener {
    /**
     * Kept so that onDestroy can cancel it; it is started once, in onCreate.
     */
    private CountDownTimer loadingTimer;

    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;

    public ImageView dayImage;
    public EditText editText;
    public Canvas canvas;
    public Paint paint;
    /**
     * baseBitmap and titleBitmap are decoded from drawables. outputBitmap is the composite that is
     * shown, saved and shared. After a save-button press, shownBitmap points at that same object.
     */
    public Bitmap baseBitmap, titleBitmap, shownBitmap, outputBitmap;
    /**
     * imagesDir is files/images in app-private storage, and imageFile is the JPEG written there
     * for sharing.
     */
    public File imageFile, imagesDir;
    /**
     * Holds the URI from the last successful share write, and is reused when a later press cannot
     * create the directory.
     */
    public Uri shareUri;
    public String text;

    /**
     * Evaluated once, when the activity object is built, so it stays the same for every press in
     * this instance.
     */
    public final String dateStamp = DateFormats.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    /**
     * Used only by the MediaStore save, where it is prefixed with the savedImage string and an
     * underscore.
     */
    public final String fileName = dateStamp + ".jpg";

    /**
     * Inflates the layout and hides the content panel with INVISIBLE, which keeps its space while
     * the loading panel shows. All button wiring and the first composite wait for the timer's
     * onFinish.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image11);

        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        Checks.checkNotNull(contentLayout);
        contentLayout.setVisibility(View.INVISIBLE);

        // Show the loading screen for two seconds, then the editor.
        loadingTimer = new CountDownTimer(2000, 2000) {

            // The interval equals the total time, so ticks carry no work and only onFinish
            // matters.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            // Runs once after 2000 ms unless onDestroy cancels the timer first. It hides the
            // loading panel with GONE so that it stops taking space, then looks up the views and
            // routes all five buttons to this activity's onClick.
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
                buttonSave.setOnClickListener(Image11.this);

                ImageButton icMenu;
                icMenu = findViewById(R.id.icMenu);
                Checks.checkNotNull(icMenu);
                icMenu.setOnClickListener(Image11.this);

                ImageButton getCam;
                getCam = findViewById(R.id.getCam);
                Checks.checkNotNull(getCam);
                getCam.setOnClickListener(Image11.this);

                ImageButton saveImage;
                saveImage = findViewById(R.id.saveImage);
                Checks.checkNotNull(saveImage);
                saveImage.setOnClickListener(Image11.this);

                ImageButton sendImage;
                sendImage = findViewById(R.id.sendImage);
                Checks.checkNotNull(sendImage);
                sendImage.setOnClickListener(Image11.this);

                // The first composite has no text, so the bare picture is shown until the save
                // button is pressed.
                baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img11);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);

                // The size is fixed and independent of the drawables: at ARGB_8888 it takes 500 ×
                // 380 × 4 = 760,000 bytes, and any part of a drawable beyond 500 by 380 is cut
                // off.
                outputBitmap =
                        Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);

                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Checks.checkNotNull(outputBitmap);
                canvas = new Canvas(outputBitmap);
                Checks.checkNotNull(baseBitmap);
                // The base is drawn unscaled at the origin and the title on top of it, so the
                // title covers the base wherever its pixels are opaque.
                canvas.drawBitmap(baseBitmap, 0, 0, paint);
                if (canvas != null) {
                    Checks.checkNotNull(titleBitmap);
                    canvas.drawBitmap(titleBitmap, 0, 0, paint);
                }
                // If findViewById found no getDay view, the composite is still built but not
                // displayed.
                if (dayImage != null) {
                    dayImage.setImageBitmap(outputBitmap);
                }

            }

        }.start();

    }

    /**
     * Dispatches on the clicked view's id, and an id matching none of the five branches does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        // Every press draws base and title into a new bitmap, so text from an earlier press never
        // piles up; the previous outputBitmap is replaced, not drawn over.
        if (v.getId() == R.id.buttonSave) {
            baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img11);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);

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

            // The text is 35 px and white. The black shadow has radius 1 and is offset 1 px right
            // and 1 px up, while FILL_AND_STROKE with a stroke width of 1 thickens each glyph
            // slightly.
            TextPaint textPaint = IntentFactory.newTextPaint(Paint.ANTI_ALIAS_FLAG, 35.0F, Color.WHITE);
            textPaint.setShadowLayer(1, 1, -1, Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(1.0F);

            Checks.checkNotNull(text);
            // The layout is built with width 480 and ALIGN_CENTER inside the 500 px wide bitmap.
            Layout textLayout = DateFormats.buildLayout(
                    TextHelper.configureLayout(LayoutUtils.obtainBuilder(text, text, 0, textPaint, 480),
                            Layout.Alignment.ALIGN_CENTER, 0.0F, 1.0F, false),
                    "setIncludePad(...)", "build(...)");

            // Draw the text centered along the bottom edge of the picture.
            Checks.checkNotNull(canvas);
            canvas.save();
            // Moves the origin down so that the layout's last line ends at the bottom edge. For
            // example, a layout 80 px tall is drawn from y = 380 − 80 = 300, and one taller than
            // 380 px starts above the top, so its first lines fall outside the bitmap.
            canvas.translate(0.0F, canvas.getHeight() - textLayout.getHeight() - 0.0F);
            textLayout.draw(canvas);

            // This assigns the same object, not a copy.
            shownBitmap = outputBitmap;
            Checks.checkNotNull(dayImage);
            dayImage.setImageBitmap(shownBitmap);

        } else if (v.getId() == R.id.icMenu) {
            // Opens the menu on top of this activity; since this activity is not finished, back
            // returns here.
            startActivity(new Intent(this, MenuImages.class));
        } else if (v.getId() == R.id.getCam) {
            // Opens the camera screen the same way, leaving this activity in place beneath it.
            startActivity(new Intent(this, CamCapture.class));
        } else if (v.getId() == R.id.saveImage) {
            // Writes outputBitmap as a JPEG at quality 90 into the shared image collection. The
            // success toast is built up front and shown only after the stream closes.
            Context context = getApplicationContext();
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = getContentResolver();

            // This local shadows the field text, which still holds the typed string.
            CharSequence text = getResources().getString(R.string.saveImage);
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            try {
                // From Android 10 on, RELATIVE_PATH places the entry under Pictures, while the
                // older branch supplies only the name and the MIME type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    // insert creates the row first, and the JPEG bytes then go through the stream
                    // opened on the returned URI.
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
                // Any exception thrown while inserting, opening, compressing or closing lands here
                // and shows the nosaveImage toast instead.
                context = getApplicationContext();
                CharSequence text2 = getResources().getString(R.string.nosaveImage);

                toast = Toast.makeText(context, text2, duration);
                toast.show();
            }
        } else if (v.getId() == R.id.sendImage) {
            // Write the picture to internal storage and share it through the FileProvider.
            try {
                // This app-private directory is the one the FileProvider has to expose for the
                // share to work.
                imagesDir = new File(getFilesDir(), "images");
                File file = imagesDir;
                // True when the directory already exists; otherwise mkdirs is tried. If that
                // fails, nothing is written and shareUri keeps whatever an earlier press left.
                boolean mkdirs = (file != null ? file.exists() : false);
                if (mkdirs || ((file = imagesDir) != null && (mkdirs = file.mkdirs()) != false)) {
                    // The leading slash is joined onto the directory path here and resolved as a
                    // child by new File below, so both name the same file. Because the name
                    // repeats within an instance, each press overwrites the previous JPEG.
                    String fileNme = "/" + dateStamp + ".jpg";
                    FileOutputStream stream = new FileOutputStream(imagesDir + fileNme);
                    if (outputBitmap != null) {
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    }
                    stream.close();
                    imageFile = new File(imagesDir, fileNme);

                    Context applicationContext = this;
                    // This authority must match a FileProvider declared for the app whose paths
                    // cover files/images, and getUriForFile throws IllegalArgumentException for a
                    // file outside them.
                    String packageName = getPackageName() + ".fileprovider";
                    Checks.checkNotNull(imageFile);
                    shareUri = FileProvider.getUriForFile(applicationContext, packageName, imageFile);
                }
            } catch (IOException e) {
                // A write failure clears shareUri, so the check below returns instead of sharing a
                // URI from an earlier press.
                e.printStackTrace();
                shareUri = null;
            }

            // Set only after a successful write, here or on an earlier press, and cleared by a
            // failed one; with none, the button does nothing.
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
            // Carrying the URI in ClipData as well as in EXTRA_STREAM lets the read and write
            // grant flags reach the app picked in the chooser.
            shareIntent.setClipData(ClipData.newRawUri("", shareUri));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            String str2 = getResources().getString(R.string.app_title);

            // Wrapping the intent makes the user pick a target every time, with app_title as the
            // chooser title.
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
        // loadingTimer is assigned in onCreate, which runs before onDestroy, so it is non-null
        // here.
        loadingTimer.cancel();
    }
}
