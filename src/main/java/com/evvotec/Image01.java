/*
 * Shows a loading view for two seconds, then builds a 500×380 picture from a background and a
 * title drawable, on which the user can stamp typed text. Every button sends its click to onClick,
 * which dispatches on the view id: one button redraws the picture with the text, two open other
 * screens, one writes the picture to the media store and one writes it to private storage and
 * offers it through a share chooser. The listeners, the text field and the preview are only set up
 * in the timer's onFinish, so no click can arrive before the content is shown. Saving and sharing
 * both encode whatever outputBitmap holds at that moment, with the text or without it.
 */
package com.evvotec;

import textutil.TextHelper;

import formats.DateFormats;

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

import factories.IntentFactory;

import images.com.imagens.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import layouts.LayoutUtils;

public final class Image01 extends Activity implements View.OnClickListener {

    /**
     * Kept in a field so onDestroy can reach it. Its onFinish is also where every content view is
     * looked up and wired.
     */
    private CountDownTimer loadingTimer;

    public File imagesDir;
    public File imageFile;
    /**
     * Set by the share branch from the FileProvider and reset to null when writing the file
     * throws. The share intent is built only while it is non-null.
     */
    public Uri shareUri;

    /**
     * Formatted once, when the activity object is constructed. Every save and share from one
     * screen instance therefore reuses the same name, and each share overwrites the same private
     * file.
     */
    public final String timestamp = DateFormats.formatNow(
            new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()),
            "format(...)"
    );
    /**
     * Used in the media store display name. The share branch builds its own path from timestamp
     * with the same .jpg suffix.
     */
    public final String fileName = timestamp + ".jpg";

    public ImageView previewImage;
    public EditText textInput;

    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;

    public Bitmap backgroundBitmap;
    public Bitmap titleBitmap;
    /**
     * outputBitmap is the picture that save and share encode. displayBitmap is only ever assigned
     * that same object before it is set on the preview.
     */
    public   Bitmap outputBitmap, displayBitmap;
    public Canvas canvas;
    public Paint paint;
    public String overlayText;




    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image01);


        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);

        // INVISIBLE rather than GONE keeps the content's space in the layout while the loading
        // view covers the screen.
        contentLayout.setVisibility(View.INVISIBLE);




        // Shows the loading layout for two seconds, then the content
        loadingTimer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public final void onFinish() {

                loadingLayout.setVisibility(View.GONE);
                previewImage = findViewById(R.id.getDay);
                contentLayout.setVisibility(View.VISIBLE);
                textInput = findViewById(R.id.editText);
                Button saveButton = findViewById(R.id.buttonSave);
                saveButton.setOnClickListener(Image01.this);
                ImageButton menuButton = findViewById(R.id.icMenu);
                menuButton.setOnClickListener(Image01.this);
                ImageButton imageButton = findViewById(R.id.getCam);
                imageButton.setOnClickListener(Image01.this);
                ImageButton saveImageButton = findViewById(R.id.saveImage);
                saveImageButton.setOnClickListener(Image01.this);
                ImageButton sendImage =  findViewById(R.id.sendImage);
                sendImage.setOnClickListener(Image01.this);

                // Draws the first preview without text. The background and then the title are
                // drawn at the origin, so the title covers the background wherever it is opaque,
                // and anything past 500×380 is clipped.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img01);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                outputBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // Dibuja el fondo y el título
                canvas = new Canvas(outputBitmap);
                canvas.drawBitmap(backgroundBitmap, 0f, 0f, paint);
                if (canvas != null) {
                    canvas.drawBitmap(titleBitmap, 0f, 0f, paint);
                }

                if (previewImage != null) {
                    previewImage.setImageBitmap(outputBitmap);
                }
            }
        }.start();
    }

    /**
     * Dispatches on the clicked view's id. Each matching branch ends the call, so one click
     * triggers at most one action.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        int i= v.getId();
        // Rebuilds the picture from freshly decoded bitmaps on every press, so text from an
        // earlier press is discarded rather than drawn over. The current text is then laid out and
        // drawn on top.
        if(i==R.id.buttonSave){

            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img01);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
            outputBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Dibuja el fondo y el título
            canvas = new Canvas(outputBitmap);
            canvas.drawBitmap(backgroundBitmap, 0f, 0f, paint);
            if (canvas != null) {
                canvas.drawBitmap(titleBitmap, 0f, 0f, paint);
            }

            overlayText = TextHelper.textOf(textInput);

            // White text at size 35, with a black shadow one pixel right and one pixel up. The 1
            // px FILL_AND_STROKE stroke thickens each glyph slightly.
            TextPaint textPaint = IntentFactory.newTextPaint(Paint.ANTI_ALIAS_FLAG, 35f, Color.WHITE);
            textPaint.setShadowLayer(1,1,-1,Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(1);

            String string = overlayText;
            // The layout is 480 px wide and is drawn from x=0 below. Centered lines therefore
            // center on x=240, not on the picture's middle at x=250.
            StaticLayout.Builder layoutBuilder = LayoutUtils.obtainBuilder(overlayText, string, 0, textPaint,480);

            // Centered text, 480px wide, drawn at the bottom of the image
            Layout staticLayout = DateFormats.buildLayout(TextHelper
                    .configure(layoutBuilder, Layout.Alignment.ALIGN_CENTER, 0f, 1.0f, false),
                    "setIncludePad(...)",
                    "build(...)"
            );

            canvas.save();
            // Moves the origin down so the bottom of the layout meets the bottom of the picture.
            // On the 380 px canvas, a layout 80 px tall starts at y=300. A layout taller than 380
            // px gives a negative offset, and its first lines fall off the top.
            canvas.translate(0f, ((float) canvas.getHeight()) - ((float) staticLayout.getHeight()) - 0.0f);
            staticLayout.draw(canvas);
            // The preview shows the very bitmap that save and share encode.
            displayBitmap =  outputBitmap;
            previewImage.setImageBitmap(displayBitmap);

            return;
        }
        if (i == R.id.icMenu) {
            intent = new Intent(this, MenuImages.class);
            startActivity(intent);
            return;
        }
        if(i==R.id.getCam){
            intent = new Intent(this, CamCapture.class);
            startActivity(intent);
            return;
        }
        // Each press inserts a new media store row. The row is named from the savedImage string,
        // an underscore and this screen's fixed file name, and the picture is written into it as a
        // JPEG at quality 90.
        if(i==R.id.saveImage){
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            Toast Msgimage =Toast.makeText(getApplicationContext(),getResources().getString(R.string.saveImage),Toast.LENGTH_SHORT);
            try {
                int version=Build.VERSION.SDK_INT;
                String myFileName= fileName;
                OutputStream outputStream;
                // The RELATIVE_PATH column exists only from Android 10 (Q) on, where it places the
                // file under Pictures. The else branch inserts the same values without it.
                if (version >= Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + myFileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    outputStream = contentResolver.openOutputStream(uri);
                    Bitmap bitmap3 = outputBitmap;
                    if (bitmap3 != null) {
                        bitmap3.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                }else{
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + myFileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    outputStream = contentResolver.openOutputStream(uri);
                    Bitmap bitmap3 = outputBitmap;
                    if (bitmap3 != null) {
                        bitmap3.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                }
                outputStream.close();
                // Reached only after compress returns and the stream is closed. Any exception in
                // the block, including one from insert or openOutputStream, shows the failure
                // message instead.
                Msgimage.show();
            }catch (Exception e){
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.nosaveImage),Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Writes the picture into an images folder under the app's private files directory. It is
        // then exposed as a content URI through FileProvider, so the receiving app can read it
        // under a URI grant.
        if(i==R.id.sendImage){
            try {
                File filesDir = getFilesDir();
                imagesDir = new File(filesDir, "images");
                // Because of the short-circuit, mkdirs runs only when the folder is missing.
                if (imagesDir.exists() || imagesDir.mkdirs()) {
                    // The leading slash is needed for the string concatenation on the next line.
                    // new File(imagesDir, str) resolves the same child path, so both name one
                    // file.
                    String str = "/" + timestamp + ".jpg";
                    FileOutputStream stream = new FileOutputStream(imagesDir + str);
                    if (outputBitmap != null) {
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    }
                    stream.close();
                    imageFile = new File(imagesDir, str);
                    // This authority must match a FileProvider declared by the app, and the images
                    // folder must lie under one of its configured paths, or getUriForFile rejects
                    // the file.
                    String package_name = getPackageName() + ".fileprovider";
                    shareUri = FileProvider.getUriForFile(this, package_name, imageFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                shareUri = null;
            }
            // shareUri is null when no share on this screen has produced a URI yet, or when the
            // last write failed, so an older picture is never sent in its place.
            if (shareUri == null) return;

            intent = IntentFactory.newIntent("android.intent.action.SEND");
            intent.putExtra("output", shareUri);

            Uri uri=shareUri;
            ContentResolver contentResolver = getContentResolver();
            LayoutUtils.prepareShare(uri,contentResolver,shareUri,intent,shareUri);
            // The URI is passed both as EXTRA_STREAM and as ClipData. The read and write grant
            // flags then apply to it for whichever app the user picks, and the chooser shows
            // app_title as its heading.
            intent.putExtra("android.intent.extra.STREAM", shareUri);
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
            intent.setClipData(ClipData.newRawUri("", shareUri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent = Intent.createChooser(intent, getResources().getString(R.string.app_title));
            startActivity(intent);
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
