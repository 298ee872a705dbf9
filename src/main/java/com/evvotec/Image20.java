/*
 * Produces a 500 by 380 picture from a background drawable with a title drawable over it,
 * optionally adds the user's typed text in yellow along the bottom, and saves it to the shared
 * picture collection or shares it through a FileProvider URI. onCreate shows a loading view for
 * two seconds. The timer's onFinish then finds the remaining views, registers this activity as
 * their click listener and draws the first composition. onClick branches on the view id, and its
 * compose, save and share paths all work on the one composedBitmap field, so the saved or shared
 * image is whatever was drawn most recently.
 */
package com.evvotec;

import textutils.TextHelper;

import formatutils.DateFormats;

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
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import factoryutils.IntentFactory;

import images.com.imagens.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import layoututils.LayoutUtils;
import checkutils.Checks;

public final class Image20 extends Activity implements View.OnClickListener {
    /**
     * Assigned and started in onCreate and cancelled in onDestroy, which therefore needs onCreate
     * to have run.
     */
    private CountDownTimer loadingTimer;

    public ImageView imageView;
    public LinearLayout loadingLayout, contentLayout;
    /**
     * A compose allocates a new composedBitmap each time; previewBitmap is only ever the same
     * object as it, not a separate copy.
     */
    public Bitmap backgroundBitmap, titleBitmap, composedBitmap, previewBitmap;
    public File imagesDir, imageFile;
    /**
     * Keeps the last URI made by a share on this screen; a share that writes nothing leaves it
     * unchanged, and a failed write clears it.
     */
    public Uri fileUri;
    public Canvas canvas;
    public Paint paint;
    public EditText editText;
    public String text;

    /**
     * Fixed when the activity object is constructed, so all saves and shares from this instance
     * use one timestamp and repeated shares overwrite the same internal file.
     */
    public final String timeStamp = DateFormats.formatDate(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    /**
     * Appears only in the gallery display name, after a localized prefix and an underscore.
     */
    public final String imageFileName = timeStamp + ".jpg";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image20);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        Checks.checkNotNull(contentLayout);
        // INVISIBLE keeps the content's space in the layout until the timer reveals it.
        contentLayout.setVisibility(View.INVISIBLE);
        // With the duration equal to the interval and an empty onTick, the timer only serves to
        // run onFinish after about 2000 ms.
        loadingTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) { }
            @Override
            public void onFinish() {
                Checks.checkNotNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);
                imageView = findViewById(R.id.getDay);
                Checks.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);
                editText = findViewById(R.id.editText);
                Button buttonSave = findViewById(R.id.buttonSave);
                Checks.checkNotNull(buttonSave);
                // Listeners are attached only in onFinish, so button presses during the loading
                // delay have no effect.
                buttonSave.setOnClickListener(Image20.this);
                ImageButton icMenu = findViewById(R.id.icMenu);
                Checks.checkNotNull(icMenu);
                icMenu.setOnClickListener(Image20.this);
                ImageButton getCam = findViewById(R.id.getCam);
                Checks.checkNotNull(getCam);
                getCam.setOnClickListener(Image20.this);
                ImageButton saveImage = findViewById(R.id.saveImage);
                Checks.checkNotNull(saveImage);
                saveImage.setOnClickListener(Image20.this);
                ImageButton sendImage = findViewById(R.id.sendImage);
                Checks.checkNotNull(sendImage);
                sendImage.setOnClickListener(Image20.this);
                // Draws background then title at the origin, matching the compose branch; the
                // title covers the background and parts beyond the bitmap's 500 by 380 bounds are
                // clipped.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img20);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
                composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Checks.checkNotNull(composedBitmap);
                canvas = new Canvas(composedBitmap);
                Checks.checkNotNull(backgroundBitmap);
                canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                if (canvas != null) {
                    Checks.checkNotNull(titleBitmap);
                    canvas.drawBitmap(titleBitmap, 0, 0, paint);
                }
                if (imageView != null) {
                    imageView.setImageBitmap(composedBitmap);
                }
            }
        }.start();
    }

    /**
     * Compares the view id with each button id in turn; unmatched ids fall through with no action.
     * dirReady defaults to true so that an existing images directory is used without calling
     * mkdirs.
     */
    @Override
    public void onClick(View v) {
        final ContentValues contentValues;
        Checks.checkNotNullParameter(v, "v");
        final int i = v.getId();
        boolean dirReady = true;
        if (i == R.id.buttonSave) {
            // Starts from fresh decodes on a new bitmap, so each press shows only the current text
            // and the earlier text is discarded.
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img20);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
            composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Checks.checkNotNull(composedBitmap);
            canvas = new Canvas(composedBitmap);
            Checks.checkNotNull(backgroundBitmap);
            canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
            if (canvas != null) {
                Checks.checkNotNull(titleBitmap);
                canvas.drawBitmap(titleBitmap, 0, 0, paint);
            }
            text = TextHelper.getText(editText);
            // Yellow text with a black shadow of radius 1 shifted one pixel right and one pixel
            // up; FILL_AND_STROKE at width 1 thickens each glyph a little.
            final TextPaint textPaint = IntentFactory.newTextPaint(Paint.ANTI_ALIAS_FLAG, 35, Color.YELLOW);
            textPaint.setShadowLayer(1, 1, -1, Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(1);
            final String str = text;
            Checks.checkNotNull(str);
            // The text is laid out centered, with the width of 480 passed to the builder.
            final StaticLayout.Builder layoutBuilder = LayoutUtils.obtainBuilder(text, str, 0, textPaint, 480);
            final StaticLayout.Builder builder = TextHelper.configureBuilder(layoutBuilder, Layout.Alignment.ALIGN_CENTER, 0, 1, false);
            String str2 = "setIncludePad(...)";
            final Layout staticLayout = DateFormats.buildLayout(builder, str2, "build(...)");
            Checks.checkNotNull(canvas);
            canvas.save();
            /* Texto desenhado na parte de baixo da imagem */
            canvas.translate(0, canvas.getHeight() - staticLayout.getHeight() - 0);
            staticLayout.draw(canvas);
            // From here on, save and share write the bitmap that includes the text, until the next
            // compose replaces it.
            previewBitmap = composedBitmap;
            Checks.checkNotNull(imageView);
            imageView.setImageBitmap(previewBitmap);
        } else if (i == R.id.getCam) {
            startActivity(new Intent(this, CamCapture.class));
        } else if (i == R.id.icMenu) {
            startActivity(new Intent(this, MenuImages.class));
        } else if (i == R.id.saveImage) {
            /* Salva a imagem na galeria pelo MediaStore */
            contentValues = new ContentValues();
            final ContentResolver resolver = getContentResolver();
            Checks.checkNotNullExpressionValue(resolver, "getContentResolver(...)");
            Bitmap bitmap;
            try {
                // The name joins the localized prefix, "_" and the timestamp file name, for
                // example prefix_yyyyMMdd_HHmmss.jpg; the pre-Q branch stores the identical name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + imageFileName);
                else  contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + imageFileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // RELATIVE_PATH is available only from Android 10 (Q); on older versions no folder
                // is given.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The gallery entry is inserted first to obtain a content URI, and the JPEG at
                    // quality 90 is then streamed into it.
                    final Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Checks.checkNotNull(imageUri);
                    final OutputStream fos = resolver.openOutputStream(imageUri);
                    Checks.checkNotNull(fos);
                    if (composedBitmap != null) {
                        bitmap = composedBitmap;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                    fos.close();
                } else {
                    final Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Checks.checkNotNull(imageUri);
                    final OutputStream fos = resolver.openOutputStream(imageUri);
                    Checks.checkNotNull(fos);
                    if (composedBitmap != null) {
                        bitmap = composedBitmap;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                    fos.close();
                }
                // The saved message appears only when compress and close both returned normally.
                final Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
                toast.show();
            } catch (final Exception exception) {
                final Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
                toast2.show();
            }
        } else if (i == R.id.sendImage) {
            /* Grava a imagem em arquivo interno e compartilha pelo FileProvider */
            try {
                // The image goes into an "images" folder in private app storage, which other apps
                // can reach only through the provider URI created below.
                final File filesDir = getFilesDir();
                imagesDir = new File(filesDir, "images");
                if (!imagesDir.exists()) {
                    Checks.checkNotNull(imagesDir);
                    // If mkdirs returns false, the write is skipped and fileUri keeps its earlier
                    // value.
                    dirReady = imagesDir.mkdirs();
                }
                if (dirReady) {
                    // The slash at the start makes string concatenation with the directory a valid
                    // path; new File(imagesDir, fileName) refers to the same file.
                    String fileName = "/" + timeStamp + ".jpg";
                    String path = this.imagesDir + fileName;
                    final FileOutputStream fos = new FileOutputStream(path);
                    Bitmap bitmap = composedBitmap;
                    if (bitmap != null) {
                        bitmap = composedBitmap;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                    fos.close();
                    imageFile = new File(imagesDir, fileName);
                    // The authority is the package name plus ".fileprovider", and a provider with
                    // this authority must be declared for getUriForFile to work.
                    final String authority = getPackageName() + ".fileprovider";
                    Checks.checkNotNull(imageFile);
                    fileUri = FileProvider.getUriForFile(this, authority, this.imageFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                fileUri = null;
            }
            if (fileUri == null) return;
            // The URI is attached as EXTRA_STREAM and as ClipData; placing it in ClipData makes
            // the read and write grant flags cover it for the receiver. EXTRA_OUTPUT repeats it.
            Intent shareIntent = IntentFactory.newIntent("android.intent.action.SEND");
            shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            LayoutUtils.attachUri(fileUri, getContentResolver(), fileUri, shareIntent, fileUri);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
            shareIntent.setClipData(ClipData.newRawUri("", fileUri));
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Shows a chooser titled with the app title, so the user selects where the image is
            // sent.
            final Intent creteSendImage = Intent.createChooser(shareIntent, getResources().getString(R.string.app_title));
            startActivity(creteSendImage);
        }
    }

    /**
     * Stops the loading timer, so that it does not finish on a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingTimer.cancel();
    }
}
