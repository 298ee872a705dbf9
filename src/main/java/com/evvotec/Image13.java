/*
 * Composes a picture from a fixed background and a title image, lets the user stamp typed text
 * along its bottom edge, and writes the result either to the shared picture collection or to a
 * private file that is offered through a share chooser. onCreate shows a loading layout for two
 * seconds, then its timer looks up the views, wires all five buttons to onClick and draws a
 * caption-free preview. The caption button rebuilds resultBitmap from scratch, and the save and
 * send branches compress whatever resultBitmap holds at that moment. The timeStamp fixed when the
 * object is built names every file this screen writes.
 */
package com.evvotec;

import textutils.TextHelper;

import dateutils.DateFormats;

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

import factories.IntentFactory;

import layoututils.LayoutUtils;

import images.com.imagens.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import checks.Checks;

/**
 * Listeners are attached only inside the timer's onFinish, so no click reaches onClick before
 * dayImage and textInput have been looked up.
 */
public final class Image13 extends Activity implements View.OnClickListener {

    /**
     * Kept so onDestroy can cancel the pending onFinish started in onCreate.
     */
    private CountDownTimer loadingTimer;

    /**
     * Computed once, when the activity object is constructed, in the 15-character pattern
     * yyyyMMdd_HHmmss, so every save and send from one instance of this screen reuses the same
     * stamp.
     */
    public final String timeStamp = DateFormats.formatCurrentDate(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    /**
     * Read only by the gallery display name; the send branch declares a local fileName and builds
     * its own path from timeStamp.
     */
    public final String fileName = timeStamp + ".jpg";

    // display
    public ImageView dayImage;

    // layout
    public LinearLayout layoutLoading;
    public LinearLayout layoutContent;

    // Bitmap
    public Bitmap backgroundBitmap;
    public Bitmap titleBitmap;
    public Bitmap resultBitmap;
    public Bitmap displayBitmap;
    public Canvas drawCanvas;

    public EditText textInput;
    public String captionText;
    public Paint paint;

    public File imagesDir;
    public File imageFile;
    public Uri shareUri;

    public void onClick(View v) {
        Checks.checkNotNullParameter(v, "v");

        if (v.getId() == R.id.buttonSave) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img13);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
            // A new 500 by 380 bitmap and canvas on each press discard the previous caption and
            // the previous translate, so captions never pile up; both images are drawn at the
            // top-left corner, title over background.
            resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            drawCanvas = new Canvas(resultBitmap);
            drawCanvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, paint);
            if (drawCanvas != null) {
                drawCanvas.drawBitmap(titleBitmap, 0.0F, 0.0F, paint);
            }
            // The text box is 480 pixels wide and centred, leaving 10 pixels spare on each side of
            // the 500-pixel bitmap; 35-pixel white glyphs with a 1-pixel stroke and a black shadow
            // offset 1 right and 1 up keep the caption readable over the picture.
            captionText = TextHelper.getText(textInput);
            TextPaint textPaint = IntentFactory.createTextPaint(Paint.ANTI_ALIAS_FLAG, 35.0F, Color.WHITE);
            textPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(1.0F);
            Layout staticLayout = DateFormats.buildLayout(TextHelper.applyLineSpacing(LayoutUtils.createBuilder(captionText, captionText, 0, textPaint, 480), Layout.Alignment.ALIGN_CENTER, 0.0F, 1.0F, false), "setIncludePad(...)", "build(...)");
            drawCanvas.save();
            Canvas canvas = this.drawCanvas;
            Checks.checkNotNull(canvas);
            // Shifting the origin down by canvas height minus layout height bottom-aligns the
            // caption: for a layout 84 pixels tall the text starts at y = 380 - 84 = 296 and ends
            // at the bottom edge.
            canvas.translate(0.0F, ((float) this.drawCanvas.getHeight()) - ((float) staticLayout.getHeight()) - 0.0F);
            staticLayout.draw(this.drawCanvas);
            // displayBitmap refers to the same bitmap as resultBitmap, so the preview shows
            // exactly what save and send will write.
            displayBitmap = resultBitmap;
            dayImage.setImageBitmap(displayBitmap);
        }

        else if (v.getId() == R.id.getCam) {
            startActivity(new Intent(this, CamCapture.class));
        }

        else if (v.getId() == R.id.icMenu) {
            startActivity(new Intent(this, MenuImages.class));
        }

        else if (v.getId() == R.id.saveImage) {
            // The success toast is prepared before the try but shown only after the stream is
            // closed; any exception on the way shows the nosaveImage message instead.
            ContentValues values = new ContentValues();
            ContentResolver resolver = getContentResolver();
            Checks.checkNotNullExpressionValue(resolver, "getContentResolver(...)");
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
            try {
                // From Android 10 on, RELATIVE_PATH places the entry in the Pictures folder; older
                // versions get no path column and MediaStore chooses the location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    // Each press inserts a new MediaStore entry whose display name is the
                    // savedImage string, an underscore and fileName.
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Checks.checkNotNull(uri);
                    OutputStream os = resolver.openOutputStream(uri);
                    Checks.checkNotNull(os);
                    if (resultBitmap != null) {
                        // JPEG at quality 90 out of 100, the same setting the send branch uses.
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    }
                    os.close();
                } else {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Checks.checkNotNull(uri);
                    OutputStream os = resolver.openOutputStream(uri);
                    Checks.checkNotNull(os);
                    if (resultBitmap != null) {
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    }
                    os.close();
                }
                toast.show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
            }
        }

        else if (v.getId() == R.id.sendImage) {
            try {
                // Files go to an images folder in app-private storage, which another app can read
                // only through the FileProvider URI built below; if the folder neither exists nor
                // can be created, shareUri keeps its previous value.
                File filesDir = getFilesDir();
                imagesDir = new File(filesDir, "images");
                if (imagesDir.exists() || imagesDir.mkdirs()) {
                    // The leading slash does not escape dir, because new File(dir, child) resolves
                    // the child under dir, so imageFile names the same file just written to
                    // outputFileName.
                    String fileName = "/" + this.timeStamp + ".jpg";
                    String outputFileName = this.imagesDir + "/" + this.timeStamp + ".jpg";
                    // With the stamp fixed per instance, repeated sends from one screen overwrite
                    // the same file.
                    FileOutputStream outputStream = new FileOutputStream(outputFileName);
                    if (this.resultBitmap != null) {
                        this.resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                    File dir = this.imagesDir;
                    this.imageFile = new File(dir, fileName);
                    String packageName = this.getPackageName();
                    // getUriForFile needs this authority, the package name plus .fileprovider, to
                    // match a provider declared for the app whose paths cover the images folder.
                    String authority = packageName + ".fileprovider";
                    File file = this.imageFile;
                    Checks.checkNotNull(file);
                    Uri contentUri = FileProvider.getUriForFile(this, authority, file);
                    this.shareUri = contentUri;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing shareUri on an IOException makes the check below skip the chooser.
                this.shareUri = null;
            }
            Uri uri = this.shareUri;
            if (uri != null) {
                Intent sendIntent = IntentFactory.createIntent("android.intent.action.SEND");
                sendIntent.putExtra("output", uri);
                Uri uri2 = this.shareUri;
                ContentResolver contentResolver = this.getContentResolver();
                Uri uri3 = this.shareUri;
                LayoutUtils.grantUriPermissions(uri2, contentResolver, uri3, sendIntent, uri2);
                sendIntent.putExtra("android.intent.extra.STREAM", this.shareUri);
                // STREAM carries the content URI and the image wildcard type lets any app that
                // accepts images appear in the chooser.
                sendIntent.setType("image/*");
                sendIntent.putExtra("android.intent.extra.TITLE", this.getResources().getString(R.string.app_title));
                sendIntent.setClipData(ClipData.newRawUri("", this.shareUri));
                // Putting the URI in ClipData lets these grants reach the app picked in the
                // chooser.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The chooser, titled with app_title, shows the picker on every send instead of a
                // remembered default app.
                Intent createChooser = Intent.createChooser(sendIntent, this.getResources().getString(R.string.app_title));
                this.startActivity(createChooser);
            }
        }
    }

    /**
     * The content layout starts INVISIBLE, keeping its space, while the loading layout shows; the
     * views onClick needs are looked up only once the timer ends.
     */
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image13);

        layoutLoading = findViewById(R.id.layoutLoading);

        layoutContent = findViewById(R.id.layoutContent);
        Checks.checkNotNull(layoutContent);
        layoutContent.setVisibility(View.INVISIBLE);

        // With the interval equal to the 2000 ms total, onTick does nothing and onFinish runs once
        // after about two seconds on the main thread, which is why it may touch views.
        loadingTimer = new CountDownTimer(2000L, 2000L) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Checks.checkNotNull(layoutLoading);
                layoutLoading.setVisibility(View.GONE);
                // Found here rather than in onCreate; onClick relies on dayImage and textInput
                // being set, which holds because the listeners are attached in this same callback.
                dayImage = findViewById(R.id.getDay);

                Checks.checkNotNull(layoutContent);
                layoutContent.setVisibility(View.VISIBLE);
                textInput = findViewById(R.id.editText);

                Button button1 = findViewById(R.id.buttonSave);
                Checks.checkNotNull(button1);
                button1.setOnClickListener(Image13.this);
                ImageButton button2 = findViewById(R.id.icMenu);
                Checks.checkNotNull(button2);
                button2.setOnClickListener(Image13.this);
                ImageButton button3 = findViewById(R.id.getCam);
                Checks.checkNotNull(button3);
                button3.setOnClickListener(Image13.this);
                ImageButton button4 = findViewById(R.id.saveImage);
                Checks.checkNotNull(button4);
                button4.setOnClickListener(Image13.this);
                ImageButton button5 = findViewById(R.id.sendImage);
                Checks.checkNotNull(button5);
                button5.setOnClickListener(Image13.this);

                // Draws the first preview with the same background and title steps the caption
                // button repeats, but without any text.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img13);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
                resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                drawCanvas = new Canvas(resultBitmap);
                drawCanvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, paint);
                if (drawCanvas != null) {
                    drawCanvas.drawBitmap(titleBitmap, 0.0F, 0.0F, paint);
                }
                // A layout lacking the getDay view leaves the preview undrawn here instead of
                // throwing.
                if (dayImage != null) {
                    dayImage.setImageBitmap(resultBitmap);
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
        loadingTimer.cancel();
    }
}
