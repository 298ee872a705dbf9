/*
 * Builds a 500 by 380 picture from a background drawable, a title drawable drawn over it and a
 * caption the user types, then lets the user preview, save or share it. onCreate shows a loading
 * view for two seconds. The timer's onFinish then looks up the views, routes every button to
 * onClick and draws a first preview with no caption. onClick branches on the clicked view id. The
 * render, save and share branches all go through the resultBitmap field, so saving or sharing uses
 * whatever was last drawn into it. The timestamp fields are fixed when the instance is built, so
 * every file it writes reuses one name.
 */
package com.evvotec;

import a1.TextHelper;

import a3.TimeUtils;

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

import i2.LayoutUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import q2.Checks;

public final class Image23 extends Activity implements View.OnClickListener {
    /**
     * Started in onCreate and cancelled in onDestroy; its finish callback is where the views are
     * found and the listeners attached, so no button reacts before it fires.
     */
    private CountDownTimer loadingTimer;

    /**
     * The one picture that each render writes into and that both the save and share branches
     * compress; each render replaces it with a new bitmap rather than drawing over the old one.
     */
    public Bitmap resultBitmap = null;
    public Canvas canvas = null;
    public Paint paint = null;
    public Bitmap backgroundBitmap = null;
    public Bitmap titleBitmap = null;
    public EditText editText = null;
    public Bitmap finalBitmap = null;
    /**
     * Caption read from editText during the last render; the save and share branches never read
     * it, they use the pixels already in resultBitmap.
     */
    public String text = null;
    public ImageView previewImage = null;
    /**
     * Content URI of the last shared file; when a later share cannot create the folder, the value
     * from an earlier share is kept and used.
     */
    public Uri shareUri;
    public File imageFile;
    public File imageDir;
    public LinearLayout loadingLayout = null;
    public LinearLayout contentLayout = null;
    /**
     * Computed once, when the instance is created, by TimeUtils.formatNow with a yyyyMMdd_HHmmss
     * pattern in the default locale; being final, it stays the same for every save and share made
     * from this screen.
     */
    public final String timeStamp = TimeUtils.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    /**
     * Suffix of the MediaStore display name; the share branch builds its own path from timeStamp
     * instead.
     */
    public final String fileName = timeStamp + ".jpg";

    @Override
    public void onClick(View v) {
        // Only the camera, menu and share branches set this; the render, save and unknown-id
        // branches return before the single startActivity at the end.
        Intent intent = null;
        Checks.notNullParameter(v, "v");
        int viewId = v.getId();
        // Rendering starts again from the drawables on each press, so an earlier caption never
        // shows under a new one.
        if (viewId == R.id.buttonSave) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img23);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
            // All drawing below uses this bitmap's pixel area; both drawables are placed with
            // their top-left corner at the origin, and anything beyond 500 by 380 is clipped.
            resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Bitmap bitmap = resultBitmap;
            Checks.notNull(bitmap);
            canvas = new Canvas(bitmap);
            Checks.notNull(backgroundBitmap);
            // Background first, then the title on top of it, so the title stays visible where the
            // two overlap.
            canvas.drawBitmap(backgroundBitmap, 0f, 0f, paint);
            if (canvas != null) {
                Checks.notNull(titleBitmap);
                canvas.drawBitmap(titleBitmap, 0f, 0f, paint);
            }
            // Read at press time, so the caption matches what the field holds at that moment.
            text = TextHelper.textOf(editText);

            // White caption at size 35; the black shadow of radius 1, offset one pixel right and
            // one up, and the one-pixel stroke outline the glyphs against the picture.
            TextPaint textPaint = IntentFactory.newTextPaint(Paint.ANTI_ALIAS_FLAG, 35f, Color.WHITE);
            textPaint.setShadowLayer(1f, 1f, -1f, Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(1f);
            Checks.notNull(text);
            // The caption is centered, and the height of this layout sets where it is drawn below.
            Layout layout = TimeUtils.buildLayout(TextHelper.configureLayout(LayoutUtils.obtainLayout(text, text, 0, textPaint, 480),
                    Layout.Alignment.ALIGN_CENTER, 0.0F, 1.0F, false), "setIncludePad(...)", "build(...)");

            Checks.notNull(canvas);
            // Records the untranslated state before the translation; nothing later in this branch
            // draws from the original origin.
            canvas.save();
            Checks.notNull(canvas);
            // Shift down so the caption sits at the bottom edge of the image
            canvas.translate(0f, (canvas.getHeight() - layout.getHeight()) - 0f);
            layout.draw(canvas);


            // Points at the same bitmap as resultBitmap rather than a copy.
            finalBitmap = resultBitmap;
            Checks.notNull(previewImage);
            // previewImage is looked up in the timer's onFinish, which is also where this button
            // gets its listener, so it is set whenever this branch runs.
            previewImage.setImageBitmap(finalBitmap);
            return;

        } else if (viewId == R.id.getCam) {
            intent = new Intent(this, CamCapture.class);
        } else if (viewId == R.id.icMenu) {
            intent = new Intent(this, MenuImages.class);

        } else if (viewId == R.id.saveImage) {
            // Save branch: inserts a MediaStore image entry, streams the JPEG into it and shows
            // the success toast; any exception along the way jumps to the failure toast instead.
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            Checks.notNullExpression(contentResolver, "getContentResolver(...)");
            Toast toastSave = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
            try {
                OutputStream outputStream;
                Uri imageUri;
                Bitmap bitmap;
                // From Android 10 (Q) on, the entry also gets a relative path under Pictures;
                // earlier releases get only the name and type, so the media provider chooses where
                // it goes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put("_display_name", getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put("mime_type", "image/jpeg");
                    values.put("relative_path", Environment.DIRECTORY_PICTURES);
                    imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Checks.notNull(imageUri);
                    outputStream = getContentResolver().openOutputStream(imageUri);
                    Checks.notNull(outputStream);
                    bitmap = resultBitmap;
                    if (bitmap != null) {
                        // JPEG at quality 90 of 100; when resultBitmap is null nothing is written
                        // and the stream is just closed.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                } else {
                    values.put("_display_name", getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put("mime_type", "image/jpeg");
                    imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Checks.notNull(imageUri);
                    outputStream = getContentResolver().openOutputStream(imageUri);
                    Checks.notNull(outputStream);
                    bitmap = resultBitmap;
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                }
                // Reached only when the stream closed without an exception.
                toastSave.show();
                return;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                return;
            }

        } else if (viewId == R.id.sendImage) {
            // Share branch: writes the picture to an images folder in app-private storage and
            // exposes it through FileProvider, because other apps cannot open that folder
            // directly.
            try {
                File filesDir = getFilesDir();
                imageDir = new File(filesDir, "images");
                // Goes on only if the folder already exists or is created now; otherwise the write
                // is skipped and shareUri keeps its earlier value.
                if (imageDir.exists() || imageDir != null && imageDir.mkdirs()) {
                    // Same name for every share from this instance, so each new share overwrites
                    // the earlier file.
                    String imageFileName = "/" + timeStamp + ".jpg";
                    String imageFilePath = imageDir + imageFileName;
                    FileOutputStream fos = new FileOutputStream(imageFilePath);
                    if (resultBitmap != null) {
                        Bitmap bitmap2 = resultBitmap;
                        bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                    fos.close();
                    imageFile = new File(imageDir, imageFileName);
                    // Must equal a FileProvider authority declared for the app, whose paths must
                    // cover the images folder, or getUriForFile rejects the file.
                    String authority = getPackageName() + ".fileprovider";
                    Checks.notNull(imageFile);
                    shareUri = FileProvider.getUriForFile(this, authority, imageFile);
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                shareUri = null;
            }

            if (shareUri == null) {
                return;
            }

            // The URI is put both under "output" and under the EXTRA_STREAM key.
            Intent shareIntent = IntentFactory.newIntent("android.intent.action.SEND");
            shareIntent.putExtra("output", shareUri);
            Uri shareUriCopy = shareUri;
            LayoutUtils.attachUri(shareUri, getContentResolver(), shareUriCopy, shareIntent, shareUriCopy);

            shareIntent.putExtra("android.intent.extra.STREAM", shareUri);
            shareIntent.setType("image/*");
            shareIntent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
            // Putting the URI in ClipData as well lets the read and write grants below reach,
            // through the chooser, the app the user picks.
            ClipData clipData = ClipData.newRawUri("", shareUri);
            shareIntent.setClipData(clipData);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser asks the user for a target app each time; it is what the startActivity
            // at the end launches.
            intent = Intent.createChooser(shareIntent, getResources().getString(R.string.app_title));
        } else {
            // Any other view id ends here without launching anything.
            return;
        }
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image23);

        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        Checks.notNull(contentLayout);
        // Hidden but still laid out while the loading view shows; onFinish makes it visible.
        contentLayout.setVisibility(View.INVISIBLE);

        // Show the loading view for two seconds before revealing the content
        loadingTimer = new CountDownTimer(2000, 2000) {
            // Total time and interval are both 2000 ms and ticks do nothing, so only onFinish has
            // an effect.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Checks.notNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);

                // Found here so the caption render can later show its result in it.
                previewImage = findViewById(R.id.getDay);
                Checks.notNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);

                editText = findViewById(R.id.editText);
                Button button = findViewById(R.id.buttonSave);
                Checks.notNull(button);
                // The activity handles all five buttons itself; onClick tells them apart by view
                // id.
                button.setOnClickListener(Image23.this);
                ImageButton imageButton = findViewById(R.id.icMenu);
                Checks.notNull(imageButton);
                imageButton.setOnClickListener(Image23.this);
                ImageButton camButton = findViewById(R.id.getCam);
                Checks.notNull(camButton);
                camButton.setOnClickListener(Image23.this);
                ImageButton saveButton = findViewById(R.id.saveImage);
                Checks.notNull(saveButton);
                saveButton.setOnClickListener(Image23.this);
                ImageButton shareButton = findViewById(R.id.sendImage);
                Checks.notNull(shareButton);
                shareButton.setOnClickListener(Image23.this);

                // The same drawing as the caption render, minus the caption, which gives the first
                // preview.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img23);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
                resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Bitmap bitmap = resultBitmap;
                Checks.notNull(bitmap);
                canvas = new Canvas(bitmap);

                Checks.notNull(backgroundBitmap);
                canvas.drawBitmap(backgroundBitmap, 0f, 0f, paint);
                if (canvas != null) {
                    Checks.notNull(titleBitmap);
                    canvas.drawBitmap(titleBitmap, 0f, 0f, paint);
                }

                // findViewById returns null when the layout has no such id, so the preview is set
                // only if the view was found.
                if (previewImage != null) {
                    previewImage.setImageBitmap(resultBitmap);
                }
            }
        }.start();
    }

    /**
     * Stops the loading timer, so that it does not finish on a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling also covers the case where the timer already finished.
        loadingTimer.cancel();
    }
}
