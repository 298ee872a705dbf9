/*
 * Builds the image14 screen: after a two-second loading layout, the timer's onFinish finds the
 * views, sets this activity as listener for five buttons and previews background plus title.
 * Pressing the caption button recomposes resultBitmap from both images and puts the typed text at
 * the bottom in yellow; save inserts that bitmap into MediaStore, and send writes it to
 * app-private storage and passes a FileProvider URI to a share chooser. All three steps share the
 * bitmap fields and the timeStamp fixed at construction, so the last composite is what gets
 * written.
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
 * Same screen as Image13, but built from img14 and img_title02 and using Color.YELLOW instead of
 * Color.WHITE as the third createTextPaint argument. Listeners are attached only after the loading delay, so onClick
 * cannot run before dayImage and textInput are set.
 */
public final class Image14 extends Activity implements View.OnClickListener {

    /**
     * Held so onDestroy can stop the two-second timer before its onFinish runs.
     */
    private CountDownTimer loadingTimer;

    /**
     * Set once per activity instance in pattern yyyyMMdd_HHmmss, so gallery saves and shared files
     * from one visit carry the same stamp.
     */
    public final String timeStamp = DateFormats.formatCurrentDate(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    /**
     * Appears only in the MediaStore display name; the send branch shadows it with a local path
     * piece.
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
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img14);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
            // Every press starts from a new blank 500 by 380 ARGB bitmap with its own canvas, so
            // an earlier caption or translate never carries over into the next composite.
            resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            drawCanvas = new Canvas(resultBitmap);
            drawCanvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, paint);
            if (drawCanvas != null) {
                drawCanvas.drawBitmap(titleBitmap, 0.0F, 0.0F, paint);
            }
            // Whatever the EditText holds, including empty text, is laid out 480 pixels wide and
            // centred in the 500-pixel frame.
            captionText = TextHelper.getText(textInput);
            // 35-pixel yellow glyphs, filled and stroked 1 pixel wide, with a black shadow 1 right
            // and 1 up.
            TextPaint textPaint = IntentFactory.createTextPaint(Paint.ANTI_ALIAS_FLAG, 35.0F, Color.YELLOW);
            textPaint.setShadowLayer(1.0F, 1.0F, -1.0F, Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(1.0F);
            Layout staticLayout = DateFormats.buildLayout(TextHelper.applyLineSpacing(LayoutUtils.createBuilder(captionText, captionText, 0, textPaint, 480), Layout.Alignment.ALIGN_CENTER, 0.0F, 1.0F, false), "setIncludePad(...)", "build(...)");
            drawCanvas.save();
            Canvas canvas = this.drawCanvas;
            Checks.checkNotNull(canvas);
            // The shift equals canvas height minus layout height, so the last line sits on the
            // bottom edge: a 42-pixel single-line layout is drawn from y = 380 - 42 = 338.
            canvas.translate(0.0F, ((float) this.drawCanvas.getHeight()) - ((float) staticLayout.getHeight()) - 0.0F);
            staticLayout.draw(this.drawCanvas);
            displayBitmap = resultBitmap;
            // The preview gets the very bitmap that the save and send branches compress.
            dayImage.setImageBitmap(displayBitmap);
        }

        else if (v.getId() == R.id.getCam) {
            startActivity(new Intent(this, CamCapture.class));
        }

        else if (v.getId() == R.id.icMenu) {
            startActivity(new Intent(this, MenuImages.class));
        }

        else if (v.getId() == R.id.saveImage) {
            ContentValues values = new ContentValues();
            ContentResolver resolver = getContentResolver();
            Checks.checkNotNullExpressionValue(resolver, "getContentResolver(...)");
            // The success toast waits until the JPEG is written and the stream closed; any
            // exception inside the try replaces it with the nosaveImage toast.
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
            try {
                // On Android 10 and later the entry is placed under Pictures through
                // RELATIVE_PATH; earlier versions send only name and type, leaving placement to
                // MediaStore.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    // A fresh row is inserted on each press, named from the savedImage string, an
                    // underscore and fileName.
                    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Checks.checkNotNull(uri);
                    OutputStream os = resolver.openOutputStream(uri);
                    Checks.checkNotNull(os);
                    if (resultBitmap != null) {
                        // Quality 90 on the 0 to 100 JPEG scale.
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
                // The images folder in app-private storage is reused across sends; when it is
                // absent and mkdirs fails, shareUri is left as it was.
                File filesDir = getFilesDir();
                imagesDir = new File(filesDir, "images");
                if (imagesDir.exists() || imagesDir.mkdirs()) {
                    // A child path with a leading slash still resolves inside dir for new
                    // File(dir, child), so imageFile points at the file written to outputFileName.
                    String fileName = "/" + this.timeStamp + ".jpg";
                    String outputFileName = this.imagesDir + "/" + this.timeStamp + ".jpg";
                    // A second send from the same instance replaces this file, since the name
                    // comes from the fixed timeStamp.
                    FileOutputStream outputStream = new FileOutputStream(outputFileName);
                    if (this.resultBitmap != null) {
                        this.resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                    File dir = this.imagesDir;
                    this.imageFile = new File(dir, fileName);
                    String packageName = this.getPackageName();
                    // Must match the authority of the app's FileProvider declaration, and that
                    // provider's paths must include the images folder, for getUriForFile to
                    // produce a URI.
                    String authority = packageName + ".fileprovider";
                    File file = this.imageFile;
                    Checks.checkNotNull(file);
                    Uri contentUri = FileProvider.getUriForFile(this, authority, file);
                    this.shareUri = contentUri;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A null shareUri after an IOException means the share below is skipped.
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
                // STREAM holds the content URI; the image wildcard type decides which apps the
                // chooser lists.
                sendIntent.putExtra("android.intent.extra.STREAM", this.shareUri);
                sendIntent.setType("image/*");
                sendIntent.putExtra("android.intent.extra.TITLE", this.getResources().getString(R.string.app_title));
                sendIntent.setClipData(ClipData.newRawUri("", this.shareUri));
                // Together with the ClipData, these grants extend access to the chosen target app.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // A chooser titled with app_title appears on every send rather than reusing a
                // default target.
                Intent createChooser = Intent.createChooser(sendIntent, this.getResources().getString(R.string.app_title));
                this.startActivity(createChooser);
            }
        }
    }

    /**
     * The content layout stays INVISIBLE, still taking its space, while loading shows; nothing
     * here looks up dayImage, textInput or the buttons.
     */
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image14);

        layoutLoading = findViewById(R.id.layoutLoading);

        layoutContent = findViewById(R.id.layoutContent);
        Checks.checkNotNull(layoutContent);
        layoutContent.setVisibility(View.INVISIBLE);

        // The tick interval equals the 2000 ms total, so onTick is empty and onFinish fires once
        // after about two seconds, on the main thread where views may be changed.
        loadingTimer = new CountDownTimer(2000L, 2000L) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Checks.checkNotNull(layoutLoading);
                layoutLoading.setVisibility(View.GONE);
                // Looked up only here; onClick depends on dayImage and textInput, and cannot run
                // before this point because the buttons get their listeners in this same callback.
                dayImage = findViewById(R.id.getDay);

                Checks.checkNotNull(layoutContent);
                layoutContent.setVisibility(View.VISIBLE);
                textInput = findViewById(R.id.editText);

                Button button1 = findViewById(R.id.buttonSave);
                Checks.checkNotNull(button1);
                button1.setOnClickListener(Image14.this);
                ImageButton button2 = findViewById(R.id.icMenu);
                Checks.checkNotNull(button2);
                button2.setOnClickListener(Image14.this);
                ImageButton button3 = findViewById(R.id.getCam);
                Checks.checkNotNull(button3);
                button3.setOnClickListener(Image14.this);
                ImageButton button4 = findViewById(R.id.saveImage);
                Checks.checkNotNull(button4);
                button4.setOnClickListener(Image14.this);
                ImageButton button5 = findViewById(R.id.sendImage);
                Checks.checkNotNull(button5);
                button5.setOnClickListener(Image14.this);

                // First preview: the same background and title the caption button draws, with no
                // text yet.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img14);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
                resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                drawCanvas = new Canvas(resultBitmap);
                drawCanvas.drawBitmap(backgroundBitmap, 0.0F, 0.0F, paint);
                if (drawCanvas != null) {
                    drawCanvas.drawBitmap(titleBitmap, 0.0F, 0.0F, paint);
                }
                // If the layout has no getDay view, the preview is simply not shown.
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
