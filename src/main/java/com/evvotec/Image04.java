/*
 * Composes a 500 by 380 pixel image from two drawables, reveals it after a two-second loading
 * view, and lets the user draw a typed caption in yellow at its bottom, store the result in the
 * media collection as a JPEG, or send it through a share chooser. The timer started in onCreate
 * does the setup in onFinish: it looks up the views, makes this activity the listener of the five
 * buttons and draws the captionless first picture. onClick branches on the view id, and the
 * caption, save and send paths share canvasBitmap, which each caption press rebuilds from scratch.
 * The exported file name comes from timeStamp, fixed once per activity instance.
 */
package com.evvotec;

import text.TextHelper;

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
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import intents.IntentFactory;

import images.com.imagens.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import layouts.LayoutUtils;

import checks.Checks;

public final class Image04 extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate and cancelled in onDestroy; its onFinish is what makes the screen
     * respond to presses.
     */
    private CountDownTimer loadingTimer;

    public Paint paint;

    public Canvas canvas;

    /**
     * Drawn unscaled at the origin, so anything outside 500 by 380 pixels is clipped.
     */
    public Bitmap backgroundBitmap;

    public Bitmap titleBitmap;

    /**
     * Points at the same bitmap as canvasBitmap once a caption has been drawn.
     */
    public Bitmap shownBitmap;

    /**
     * The bitmap that save and send write out; it reflects the last composition, captioned or not.
     */
    public Bitmap canvasBitmap;
    public String caption;
    public File shareFile;
    public File imagesDir;
    public ImageView p_imageView;
    public LinearLayout p_layoutLoading;
    public LinearLayout p_layoutContent;
    public EditText p_textoFrase;
    /**
     * Formatted once, when the activity object is created, with the pattern yyyyMMdd_HHmmss; all
     * saves and sends from this instance reuse this 15-character stamp, so repeated sends
     * overwrite one file.
     */
    public final String timeStamp = DateFormats.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    /**
     * Read only by the save branch, which prefixes it with the savedImage string and an
     * underscore.
     */
    public final String saveFileName = timeStamp + ".jpg";
    /**
     * Survives between presses; because the send branch tests it after the try block, an older
     * value remains when nothing new was written.
     */
    public Uri shareUri;

    /**
     * Chooses the action by the pressed view's id; any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        Checks.checkNotNullParameter(view, "v");
        int id = view.getId();
        if (id == R.id.buttonSave) {
            // A new bitmap is built on each press, so earlier captions disappear and the text
            // always lands on a fresh background and title.
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img04);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
            int width = 500;
            int height = 380;
            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Bitmap target = canvasBitmap;
            Checks.checkNotNull(target);
            Canvas newCanvas = new Canvas(target);
            Canvas drawCanvas = canvas = newCanvas;
            Bitmap background = backgroundBitmap;
            Checks.checkNotNull(background);
            drawCanvas.drawBitmap(background, 0.0f, 0.0f, paint);
            Canvas titleCanvas = canvas;
            if (titleCanvas != null) {
                Bitmap title = titleBitmap;
                Checks.checkNotNull(title);
                titleCanvas.drawBitmap(title, 0.0f, 0.0f, paint);
            }
            // The typed text is stored in caption; an empty field simply produces no visible text.
            String entered = caption = TextHelper.getText(p_textoFrase);
            float textSize = (float) 35;
            // Yellow, anti-aliased text at 35 pixels.
            TextPaint textPaint = IntentFactory.newTextPaint(Paint.ANTI_ALIAS_FLAG, textSize, Color.YELLOW);
            float unit = (float) 1;
            // Shadow with radius 1, shifted one pixel right and one pixel up, in opaque black.
            textPaint.setShadowLayer(unit, unit, -unit, Color.BLACK);
            // Stroking the glyph outline with width 1 on top of the fill makes the letters a
            // little bolder, helping them stand out against the image along with the shadow.
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(unit);
            Checks.checkNotNull(caption);
            String checkedCaption = caption;
            // Lines are wrapped at a width of 480 and centered within it; drawn from x 0 on a
            // 500-wide canvas, they center on x 240, not 250.
            Layout textLayout = DateFormats.buildLayout(TextHelper.configureLayout(
                    LayoutUtils.obtainBuilder(entered, checkedCaption, 0, textPaint, 480),
                    Layout.Alignment.ALIGN_CENTER, 0.0f, 1.0f, false), "setIncludePad(...)", "build(...)");
            Canvas saveCanvas = canvas;
            Checks.checkNotNull(saveCanvas);
            // Stores the current matrix ahead of the translate; since a new canvas is made on the
            // next press, the offset never accumulates.
            saveCanvas.save();
            Canvas moveCanvas = canvas;
            Checks.checkNotNull(moveCanvas);
            // Example: a canvas 380 pixels high and a layout 84 pixels high give a shift of 296,
            // so the caption occupies rows 296 to 380; a layout taller than 380 yields a negative
            // shift and its first lines are cut off.
            Canvas heightCanvas = canvas;
            Checks.checkNotNull(heightCanvas);
            // Place the caption at the bottom edge of the picture
            moveCanvas.translate(0.0f, (float) (heightCanvas.getHeight() - textLayout.getHeight()));
            // The text is drawn into canvasBitmap through the shared canvas, becoming part of what
            // save and send export.
            textLayout.draw(canvas);
            shownBitmap = canvasBitmap;
            ImageView imageView = p_imageView;
            // p_imageView is assigned in onFinish before this listener exists, so a press can only
            // reach this point with it set.
            Checks.checkNotNull(imageView);
            imageView.setImageBitmap(shownBitmap);
            return;
        } else if (id == R.id.getCam) {
            Intent camIntent = new Intent(this, CamCapture.class);
            startActivity(camIntent);
            return;
        } else if (id == R.id.icMenu) {
            Intent menuIntent = new Intent(this, MenuImages.class);
            startActivity(menuIntent);
            return;
        } else if (id == R.id.saveImage) {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            Checks.checkNotNullExpressionValue(contentResolver, "getContentResolver(...)");
            // Built before the write, but shown only when the write completes without throwing.
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
            try {
                // From Android 10 on, relative_path puts the entry in Pictures; earlier versions
                // leave out that column and the media provider decides the location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.put("_display_name", getResources().getString(R.string.savedImage) + "_" + saveFileName);
                    contentValues.put("mime_type", "image/jpeg");
                    contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                    // insert adds the media entry and returns its content URI, and the stream
                    // opened on that URI takes the JPEG data.
                    Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Checks.checkNotNull(imageUri);
                    OutputStream stream = contentResolver.openOutputStream(imageUri);
                    Checks.checkNotNull(stream);
                    Bitmap picture = canvasBitmap;
                    // With no picture yet, the entry is created empty and the success toast still
                    // appears.
                    if (picture != null) {
                        // JPEG quality 90 out of 100.
                        picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    }
                    stream.close();
                } else {
                    contentValues.put("_display_name", getResources().getString(R.string.savedImage) + "_" + saveFileName);
                    contentValues.put("mime_type", "image/jpeg");
                    Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Checks.checkNotNull(imageUri);
                    OutputStream os = contentResolver.openOutputStream(imageUri);
                    Checks.checkNotNull(os);
                    Bitmap picture = canvasBitmap;
                    if (picture != null) {
                        picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    }
                    os.close();
                }
                toast.show();
                return;
            } catch (Exception e2) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (id == R.id.sendImage) {
            try {
                // The image is written to the private files/images directory; other apps get at it
                // only through the FileProvider URI created below.
                File filesDir = getFilesDir();
                imagesDir = new File(filesDir, "images");
                File file = imagesDir;
                boolean dirReady = true;
                if (!file.exists()) {
                    File image = imagesDir;
                    Checks.checkNotNull(image);
                    // A false result from mkdirs clears dirReady, skips the write and leaves
                    // shareUri as it was.
                    dirReady = image.mkdirs();
                }
                if (dirReady) {
                    // The leading slash lets the path be formed by concatenation; new
                    // File(directory, fileName) below names the same file inside imagesDir.
                    String fileName = "/" + timeStamp + ".jpg";
                    String filePath = imagesDir + fileName;
                    FileOutputStream os = new FileOutputStream(filePath);
                    Bitmap picture = canvasBitmap;
                    if (picture != null) {
                        picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    }
                    os.close();
                    File directory = imagesDir;
                    shareFile = new File(directory, fileName);
                    // This authority has to match a provider declared in the manifest whose paths
                    // include files/images, or getUriForFile throws IllegalArgumentException.
                    String authority = getPackageName() + ".fileprovider";
                    File shareF = shareFile;
                    Checks.checkNotNull(shareF);
                    shareUri = FileProvider.getUriForFile(this, authority, shareF);
                }
            } catch (IOException e3) {
                // Only IOException is handled here; nulling shareUri stops the check below from
                // sending an older file.
                e3.printStackTrace();
                shareUri = null;
            }
            // Without a URI, for instance after a failed attempt, the press does nothing
            // visible.
            if (shareUri == null) {
                return;
            }
            Intent sendIntent = IntentFactory.newIntent("android.intent.action.SEND");
            // The URI is attached under "output" and, further down, under the standard stream
            // extra.
            sendIntent.putExtra("output", shareUri);
            Uri sharedUri = shareUri;
            ContentResolver resolver = getContentResolver();
            Uri outputUri = shareUri;
            LayoutUtils.prepareShare(outputUri, resolver, outputUri, sendIntent, sharedUri);
            sendIntent.putExtra("android.intent.extra.STREAM", shareUri);
            sendIntent.setType("image/*");
            sendIntent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
            // Putting the URI in ClipData makes the grant flags below cover it, so the target app
            // can read it through the clip data.
            sendIntent.setClipData(ClipData.newRawUri("", shareUri));
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The user chooses the target each time from a chooser titled with app_title.
            Intent chooser = Intent.createChooser(sendIntent, getResources().getString(R.string.app_title));
            startActivity(chooser);
            return;
        }
    }

    /**
     * Only the loading state is set up here; button listeners are attached when the timer
     * finishes, so earlier presses have no effect.
     */
    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.image04);
        p_layoutLoading = findViewById(R.id.layoutLoading);
        p_layoutContent = findViewById(R.id.layoutContent);
        LinearLayout content = p_layoutContent;
        Checks.checkNotNull(content);
        // INVISIBLE keeps the layout space of the hidden content.
        content.setVisibility(View.INVISIBLE);
        // Show the loading view for two seconds before the content appears
        loadingTimer = new CountDownTimer(2000, 2000) {
            // Interval and total are both 2000 ms, and no work is done per tick.
            @Override
            public final void onTick(long millisUntilFinished) {
            }

            @Override
            public final void onFinish() {
                // The timer was created on the main thread, so onFinish runs there and may change
                // views directly.
                LinearLayout loading = p_layoutLoading;
                Checks.checkNotNull(loading);
                loading.setVisibility(View.GONE);
                // The image and text views are found here, not in onCreate; onClick relies on them
                // and cannot run before the listeners below are attached.
                p_imageView = findViewById(R.id.getDay);
                LinearLayout shownContent = p_layoutContent;
                Checks.checkNotNull(shownContent);
                shownContent.setVisibility(View.VISIBLE);
                p_textoFrase = findViewById(R.id.editText);
                Button saveButton = findViewById(R.id.buttonSave);
                Checks.checkNotNull(saveButton);
                saveButton.setOnClickListener(Image04.this);
                ImageButton menuButton = findViewById(R.id.icMenu);
                Checks.checkNotNull(menuButton);
                menuButton.setOnClickListener(Image04.this);
                ImageButton camButton = findViewById(R.id.getCam);
                Checks.checkNotNull(camButton);
                camButton.setOnClickListener(Image04.this);
                ImageButton saveImageButton = findViewById(R.id.saveImage);
                Checks.checkNotNull(saveImageButton);
                saveImageButton.setOnClickListener(Image04.this);
                ImageButton sendImageButton = findViewById(R.id.sendImage);
                Checks.checkNotNull(sendImageButton);
                sendImageButton.setOnClickListener(Image04.this);
                // Same drawing steps as the caption branch minus the text, so the first picture
                // shown has no caption.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img04);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
                int width = 500;
                int height = 380;
                canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Bitmap target = canvasBitmap;
                Checks.checkNotNull(target);
                Canvas newCanvas = new Canvas(target);
                Canvas drawCanvas = canvas = newCanvas;
                Bitmap background = backgroundBitmap;
                Checks.checkNotNull(background);
                drawCanvas.drawBitmap(background, 0.0f, 0.0f, paint);
                Canvas titleCanvas = canvas;
                if (titleCanvas != null) {
                    Bitmap title = titleBitmap;
                    Checks.checkNotNull(title);
                    titleCanvas.drawBitmap(title, 0.0f, 0.0f, paint);
                }
                ImageView useSetImageBitmap = p_imageView;
                // Without a getDay view in the layout, the picture is composed but not displayed.
                if (useSetImageBitmap != null) {
                    useSetImageBitmap.setImageBitmap(canvasBitmap);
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
        // loadingTimer is set in onCreate, which always precedes onDestroy.
        loadingTimer.cancel();
    }
}
