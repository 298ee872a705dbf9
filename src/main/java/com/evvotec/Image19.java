/*
 * Builds a 500 by 380 image from a background drawable with a title drawable drawn over it, can
 * stamp the user's typed text along the bottom, and then saves the result to the shared picture
 * collection or shares it through a FileProvider URI. onCreate keeps the content hidden behind a
 * two-second timer. When the timer finishes, the remaining views are looked up, the activity is
 * registered as click listener and the first composition is shown. onClick dispatches on the
 * clicked view's id, and its compose, save and share branches all read or replace the shared
 * composedBitmap field, so saving and sharing use whatever was last drawn into it.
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

public final class Image19 extends Activity implements View.OnClickListener {
    /**
     * Created and started in onCreate and cancelled in onDestroy, which relies on onCreate having
     * assigned it.
     */
    private CountDownTimer loadingTimer;

    public ImageView imageView;
    public LinearLayout loadingLayout, contentLayout;
    /**
     * composedBitmap is replaced by a new bitmap on every compose; previewBitmap is only ever set
     * to that same object, not to a copy.
     */
    public Bitmap backgroundBitmap, titleBitmap, composedBitmap, previewBitmap;
    public File imagesDir, imageFile;
    /**
     * Holds the last URI produced by a share on this screen; it is kept when a later share skips
     * writing and is cleared when a write throws.
     */
    public Uri fileUri;
    public Canvas canvas;
    public Paint paint;
    public EditText editText;
    public String text;

    /**
     * Computed once per activity instance, so every save and share from this screen reuses the
     * same timestamp; repeated shares overwrite one internal file.
     */
    public final String timeStamp = DateFormats.formatDate(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    /**
     * Used only for the gallery display name, after a localized prefix and an underscore.
     */
    public final String imageFileName = timeStamp + ".jpg";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image19);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        Checks.checkNotNull(contentLayout);
        // INVISIBLE keeps the content in the layout while the loading view covers the screen; the
        // timer later makes it visible.
        contentLayout.setVisibility(View.INVISIBLE);
        // Duration and interval are both 2000 ms and onTick is empty, so all of the setup happens
        // once, in onFinish.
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
                // Listeners are attached only here, so no button reacts during the loading delay.
                buttonSave.setOnClickListener(Image19.this);
                ImageButton icMenu = findViewById(R.id.icMenu);
                Checks.checkNotNull(icMenu);
                icMenu.setOnClickListener(Image19.this);
                ImageButton getCam = findViewById(R.id.getCam);
                Checks.checkNotNull(getCam);
                getCam.setOnClickListener(Image19.this);
                ImageButton saveImage = findViewById(R.id.saveImage);
                Checks.checkNotNull(saveImage);
                saveImage.setOnClickListener(Image19.this);
                ImageButton sendImage = findViewById(R.id.sendImage);
                Checks.checkNotNull(sendImage);
                sendImage.setOnClickListener(Image19.this);
                // Same base composition as the compose branch: background and then title, both at
                // the top-left corner, so the title covers the background and anything beyond 500
                // by 380 is clipped by the bitmap's bounds.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img19);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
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
     * Matches the view id against each button; an id that matches none does nothing. dirReady
     * starts true so that an already existing images directory counts as ready without calling
     * mkdirs.
     */
    @Override
    public void onClick(View v) {
        final ContentValues contentValues;
        Checks.checkNotNullParameter(v, "v");
        final int i = v.getId();
        boolean dirReady = true;
        if (i == R.id.buttonSave) {
            // Decodes fresh and draws onto a new bitmap each time, so pressing again replaces the
            // earlier text instead of stacking new text over it.
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img19);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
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
            final TextPaint textPaint = IntentFactory.newTextPaint(Paint.ANTI_ALIAS_FLAG, 35, Color.WHITE);
            // Adds a black shadow of radius 1 shifted one pixel right and one pixel up, and fills
            // and strokes the glyphs at width 1 so they look slightly bolder.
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
            // Points previewBitmap at the bitmap with text, so save and share now write the text
            // version until the next compose.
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
                // The display name is the localized prefix, "_" and the timestamp file name, as in
                // prefix_yyyyMMdd_HHmmss.jpg; both API branches store the same name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + imageFileName);
                else  contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + imageFileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // RELATIVE_PATH exists only from Android 10 (Q), so older versions set no folder
                // and MediaStore places the image by its own default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // insert creates the gallery entry first and returns its content URI; the JPEG
                    // at quality 90 is then written through a stream opened on that URI.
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
                // The success toast is reached only after compress and close have both returned
                // without throwing.
                final Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
                toast.show();
            } catch (final Exception exception) {
                final Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
                toast2.show();
            }
        } else if (i == R.id.sendImage) {
            /* Grava a imagem em arquivo interno e compartilha pelo FileProvider */
            try {
                // Writes into an "images" folder under the app's private files directory, which is
                // not readable by other apps except through the FileProvider URI built below.
                final File filesDir = getFilesDir();
                imagesDir = new File(filesDir, "images");
                if (!imagesDir.exists()) {
                    Checks.checkNotNull(imagesDir);
                    // When mkdirs returns false, nothing is written and fileUri keeps whatever
                    // value it had before.
                    dirReady = imagesDir.mkdirs();
                }
                if (dirReady) {
                    // The leading slash lets plain concatenation with the directory form a full
                    // path; new File(imagesDir, fileName) below names the same file.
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
                    // getUriForFile needs a provider with this authority, the package name plus
                    // ".fileprovider", declared for the app.
                    final String authority = getPackageName() + ".fileprovider";
                    Checks.checkNotNull(imageFile);
                    fileUri = FileProvider.getUriForFile(this, authority, this.imageFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                fileUri = null;
            }
            // This is null when no share on this screen has produced a URI or the last write
            // failed, and then nothing is sent.
            if (fileUri == null) return;
            // The URI goes out as EXTRA_STREAM and also as ClipData, since the read and write
            // grant flags apply to the URIs in the intent's ClipData; EXTRA_OUTPUT carries the
            // same URI.
            Intent shareIntent = IntentFactory.newIntent("android.intent.action.SEND");
            shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            LayoutUtils.attachUri(fileUri, getContentResolver(), fileUri, shareIntent, fileUri);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
            shareIntent.setClipData(ClipData.newRawUri("", fileUri));
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Wraps the send intent in a chooser titled with the app title, so the user picks the
            // receiving app.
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
