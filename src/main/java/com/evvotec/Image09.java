/*
 * Shows a loading panel for two seconds, then builds a 500×380 picture from a base drawable with a
 * title drawable drawn over it at the origin, and shows it in the preview. Pressing the save
 * button rebuilds that picture from scratch and draws the typed text along its bottom edge, in
 * white with a black shadow. The finished picture lives in resultBitmap. The gallery save reads it
 * from there, and so does the share action, and each writes it as a JPEG at quality 90. Click
 * listeners are attached only when the timer finishes, so clicks can arrive only after the views
 * and bitmap fields have been set.
 */
package com.evvotec;

import textutil.TextHelper;

import dateutil.DateFormats;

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

import factory.IntentFactory;

import images.com.imagens.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import layoututil.LayoutUtils;

/**
 * One listener serves all five buttons, and onClick tells them apart by view id.
 */
public final class Image09 extends Activity implements View.OnClickListener {
    /**
     * Kept in a field so that onDestroy can cancel it.
     */
    private CountDownTimer loadingTimer;

    public LinearLayout loadingLayout, contentLayout;
    public EditText textInput;
    public ImageView previewImage;
    public String text;
    /**
     * baseBitmap and titleBitmap hold decoded drawables, and resultBitmap is the 500×380 composite
     * that save and share read. After text is drawn, outputBitmap points at the same object as
     * resultBitmap.
     */
    public Bitmap baseBitmap, titleBitmap, resultBitmap, outputBitmap;
    public Paint paint;
    /**
     * Bound to resultBitmap; a new canvas replaces it each time the picture is rebuilt.
     */
    public Canvas canvas;
    /**
     * Computed once, when the activity object is created, so every save and share from this
     * instance uses the same stamp.
     */
    public final String dateTimeStamp = DateFormats.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    /**
     * Used only in the MediaStore display name; the share file builds its own name from
     * dateTimeStamp.
     */
    public final String uniqueFileName = dateTimeStamp + ".jpg";
    /**
     * Keeps its value across sendImage clicks for the life of this instance.
     */
    public Uri shareUri = null;
    /**
     * imagesDir is the images folder under getFilesDir(), and sharedFile is the JPEG last written
     * there for sharing.
     */
    public File imagesDir, sharedFile;

    @Override
    public final void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image09);

        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        // INVISIBLE, unlike GONE, keeps the content's space in the layout while the loading panel
        // shows.
        contentLayout.setVisibility(View.INVISIBLE);

        // Total and interval are both 2000 ms. onTick is left empty, and the real setup waits for
        // onFinish, about two seconds after start().
        loadingTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick (long millisUntilFinished) {}

            @Override
            public void onFinish () {
                loadingLayout.setVisibility(View.GONE);

                // These lookups must happen before the listeners below are set, because onClick
                // reads previewImage and textInput without null checks.
                previewImage = findViewById(R.id.getDay);
                contentLayout.setVisibility(View.VISIBLE);
                textInput = findViewById(R.id.editText);
                Button buttonSave = findViewById(R.id.buttonSave);
                // Because listeners are registered only here, no click can reach onClick before
                // previewImage, textInput and resultBitmap exist.
                buttonSave.setOnClickListener(Image09.this);
                ImageButton icMenu = findViewById(R.id.icMenu);
                icMenu.setOnClickListener(Image09.this);
                ImageButton getCam = findViewById(R.id.getCam);
                getCam.setOnClickListener(Image09.this);
                ImageButton saveImage = findViewById(R.id.saveImage);
                saveImage.setOnClickListener(Image09.this);
                ImageButton sendImage = findViewById(R.id.sendImage);
                sendImage.setOnClickListener(Image09.this);
                // The same two resources are decoded again in the buttonSave branch.
                baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img09);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                // Every draw below lands in this fixed 500×380 bitmap, and anything past its
                // bounds is clipped.
                resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Bitmap bitmap = resultBitmap;
                canvas = new Canvas(bitmap);
                Canvas canvasBase = canvas;
                Bitmap base = baseBitmap;
                // The base is drawn first and the title second at the same origin, so the title's
                // opaque pixels cover the base.
                canvasBase.drawBitmap(base, 0, 0, paint);
                if (canvas != null) {
                    Canvas canvasTitle = canvas;
                    Bitmap title = titleBitmap;
                    canvasTitle.drawBitmap(title, 0, 0, paint);
                }
                if (previewImage != null) {
                    previewImage.setImageBitmap(resultBitmap);
                }
            }
        }.start();
    }

    @Override
    public void onClick (View view) {
        // Each arrow case runs alone, with no fall-through into the next.
        switch (view.getId()) {
            case R.id.buttonSave -> {
                // The picture is redrawn from fresh resources so that text from an earlier press
                // is not left under the new text. Each press allocates a new resultBitmap.
                baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img09);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Canvas canvas1 = new Canvas(resultBitmap);
                canvas = canvas1;
                canvas1.drawBitmap(baseBitmap, 0, 0, paint);
                if (canvas != null) {
                    canvas.drawBitmap(titleBitmap, 0, 0, paint);
                }
                // The text is read at press time, so edits made after the last press show up only
                // on the next one.
                text = TextHelper.readText(textInput);
                // The arguments passed are the anti-alias flag, 35 and white. The shadow below has
                // blur radius 1, is offset 1 px right and 1 px up, and is black.
                TextPaint textPaint = IntentFactory.newTextPaint(
                    Paint.ANTI_ALIAS_FLAG, 35, Color.WHITE
                );
                textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
                // FILL_AND_STROKE with stroke width 1 makes each glyph slightly heavier than a
                // plain fill.
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setStrokeWidth(1);
                String text0 = text;
                TextPaint textPaint1 = textPaint;
                String text1 = text;
                // The builder gets the text, the paint and 480. The next call passes centre
                // alignment, line spacing 0 added and 1.0 multiplier, and false.
                StaticLayout.Builder layoutBuilder = LayoutUtils.obtainBuilder(text0, text1, 0, textPaint1, 480);
                StaticLayout.Builder alignedBuilder = TextHelper.applyLayoutOptions(layoutBuilder, Layout.Alignment.ALIGN_CENTER,
                    0.0f, 1.0f, false
                );
                Layout layout = DateFormats.buildLayout(alignedBuilder, "setIncludePad(...)", "build(...)");
                Canvas canvas2 = canvas;
                // save() records the unshifted state before the translate below.
                canvas2.save();
                Canvas canvas3 = canvas;
                Canvas canvas4 = canvas;
                // The origin moves down by the canvas height minus the layout height, so the last
                // line ends at the bottom edge. For example, a layout 84 px tall gives y = 380 −
                // 84 = 296. A layout taller than 380 gives a negative offset, and its top lines
                // fall above the bitmap.
                canvas3.translate(
                    0.0f, (float) canvas4.getHeight() - ((float) layout.getHeight()) - 0.0f
                );
                layout.draw(canvas);
                // Both fields now refer to the same bitmap, so a later save or share includes the
                // text.
                outputBitmap = resultBitmap;
                ImageView imageView = previewImage;
                imageView.setImageBitmap(outputBitmap);
            }

            case R.id.icMenu -> startActivity(new Intent(Image09.this,MenuImages.class));

            case R.id.getCam -> startActivity(new Intent(Image09.this, CamCapture.class));

            // Writes resultBitmap into the shared image collection through MediaStore. The success
            // toast is created first but shown only when every step finishes.
            case R.id.saveImage -> {
                ContentValues contentValues = new ContentValues();
                ContentResolver contentResolver = getContentResolver();
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage),
                    Toast.LENGTH_SHORT
                );
                try {
                    String savedFileName;
                    int i = Build.VERSION.SDK_INT;
                    // From Android Q (API 29), RELATIVE_PATH puts the file under Pictures. Older
                    // versions insert the same row without that column.
                    if (i >= Build.VERSION_CODES.Q) {
                        savedFileName = getResources().getString(R.string.savedImage);
                        // The name is the savedImage string, an underscore and uniqueFileName.
                        // Because uniqueFileName is fixed per instance, repeated saves ask for the
                        // same name.
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, savedFileName
                            + "_" + uniqueFileName);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.
                            DIRECTORY_PICTURES);
                        // insert creates the media row and returns the URI that is written to
                        // next.
                        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues
                        );
                        OutputStream outputStream = contentResolver.openOutputStream(uri);
                        OutputStream outputStream0 = outputStream;
                        Bitmap bitmap = resultBitmap;
                        if (bitmap != null) {
                            // Quality is 90 of 100. When resultBitmap is null, the stream is
                            // opened and closed with nothing written to it.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream0);
                        }
                        outputStream0.close();
                    }  else {
                        savedFileName = getResources().getString(R.string.savedImage);
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, savedFileName
                            + "_" + uniqueFileName);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues
                        );
                        OutputStream outputStream = contentResolver.openOutputStream(uri);
                        OutputStream outputStream0 = outputStream;
                        Bitmap bitmap = resultBitmap;
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream0);
                        }
                        outputStream0.close();
                    }
                    toast.show();
                } catch (Exception exception) {
                    // Any exception from insert, open, compress or close ends up here and shows
                    // the failure string instead of the success toast.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage),
                        Toast.LENGTH_SHORT
                    ).show();
                }
            }

            case R.id.sendImage -> {
                // The label lets the mkdirs failure jump past the write straight to the shareUri
                // check.
                writeFile: {
                    try {
                        FileOutputStream fileOutputStream;
                        File filesDir = getFilesDir();
                        // This is private app storage, and it must be among the FileProvider's
                        // configured paths for getUriForFile to accept files in it.
                        imagesDir = new File(filesDir, "images");
                        File file = imagesDir;
                        if (!file.exists()) {
                            File imageDir = imagesDir;
                            // Without the folder no new file is written; a URI from an earlier share is still used
                            if (!imageDir.mkdirs()) {
                                break writeFile;
                            }
                        }
                        // Store bitmap in the app's files directory for sharing
                        File imageDir = imagesDir;
                        // The leading slash is harmless with File(parent, child). The name comes
                        // from the per-instance stamp, so each share overwrites the same file.
                        String savedDate = "/" + dateTimeStamp + ".jpg";
                        String savedFilePath = imageDir + savedDate;
                        fileOutputStream = new FileOutputStream(savedFilePath);
                        Bitmap bitmap = resultBitmap;
                        if (bitmap != null) {
                            // Uses the same JPEG quality of 90 as the gallery save.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        }
                        fileOutputStream.close();
                        File imageDir1 = imagesDir;
                        // Rebuilds the File for the path just written so that a FileProvider URI
                        // can be made from it.
                        sharedFile = new File(imageDir1, savedDate);
                        // Content URI for the file through the app's FileProvider
                        String authority = getPackageName() + ".fileprovider";
                        File fileToShare = sharedFile;
                        shareUri = FileProvider.getUriForFile(this, authority, fileToShare);
                    } catch (IOException exception) {
                        // After an I/O failure, shareUri is cleared so that no older file is
                        // sent.
                        exception.printStackTrace();
                        shareUri = null;
                    }
                }
                // This is null when no file has been shared yet from this activity instance, or the
                // last write failed.
                if (shareUri == null) {
                    return;
                }
                Intent shareIntent = IntentFactory.newIntent("android.intent.action.SEND");
                // shareUri is also put under the "output" key, alongside EXTRA_STREAM below.
                shareIntent.putExtra("output", shareUri);
                Intent permissionIntent = shareIntent;
                Uri uri = shareUri;
                ContentResolver contentResolver = getContentResolver();
                Uri uri0 = shareUri;
                // The helper receives shareUri twice, the content resolver and the share intent.
                LayoutUtils.addUriToIntent(uri0, contentResolver, uri0, permissionIntent, uri);
                Intent getUriIntent = shareIntent;
                Uri shareUri0 = shareUri;
                getUriIntent.putExtra(Intent.EXTRA_STREAM, shareUri0);
                // The wildcard image type lets any image-accepting app appear in the chooser.
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().
                    getString(R.string.app_title)
                );
                // URI grant flags apply to URIs in an intent's data or clip data. Placing shareUri
                // in the clip data, with an empty label, lets the flags below cover it.
                shareIntent.setClipData(
                    ClipData.newRawUri("", shareUri0)
                );
                // The read and write grants let the app picked in the chooser open shareUri,
                // which only this app's FileProvider serves.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The chooser asks the user to pick a target each time, and the app title string
                // is its heading.
                startActivity(
                    Intent.createChooser(shareIntent,
                        getResources().getString(R.string.app_title)
                    )
                );
            }
        }
    }

    /**
     * Stops the loading timer, so that it does not finish on a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loadingTimer is always assigned in onCreate, so this call never meets a null field.
        loadingTimer.cancel();
    }
}
