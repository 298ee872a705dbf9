/*
 * Makes a 500 by 380 picture out of a fixed background and title image, can write the entered text
 * in yellow across its bottom, and stores or shares the picture as a JPEG. onCreate hides the
 * content behind a loading layout; after two seconds the timer's onFinish shows it, hooks all five
 * controls to this activity's onClick and paints a first picture without text. onClick's branches
 * work on the shared fields outputBitmap and canvas: the caption branch replaces both, and the
 * save and share branches compress the current outputBitmap. Since listeners are only set in
 * onFinish, every click comes after that first picture exists.
 */
package com.evvotec;

import a1.TextHelper;

import a3.DateFormats;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import q2.Checks;

import i2.LayoutUtils;

public final class Image06 extends Activity implements View.OnClickListener {

    /**
     * Needed as a field because onDestroy cancels it; onCreate sets it before onDestroy can run.
     */
    private CountDownTimer loadingTimer;

    /**
     * Save and share both compress outputBitmap; previewBitmap is set only by the caption branch,
     * and then to that same object.
     */
    public Bitmap previewBitmap, outputBitmap, backgroundBitmap, titleBitmap;

    public Canvas canvas;
    public Paint paint;
    public LinearLayout loadingLayout, contentLayout;
    public ImageView imageView;
    public EditText editText;
    public String text;
    /**
     * Fixed when the activity object is created, so all saves and shares of one instance use the
     * same yyyyMMdd_HHmmss stamp.
     */
    public final String timeStamp =
      a3.DateFormats.formatDate(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    /**
     * Appears only in MediaStore display names; sharing forms its own slash-prefixed name from
     * timeStamp.
     */
    public final String fileName = timeStamp + ".jpg";
    public File imageFile, imagesDir;
    public Uri imageUri;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.image06);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        Checks.checkNotNull(contentLayout);
        contentLayout.setVisibility(View.INVISIBLE);
        // With the duration equal to the 2000 ms interval and an empty onTick, onFinish alone does
        // the work, about two seconds after start.
        loadingTimer = new CountDownTimer(2000L, 2000L) {
            @Override
            public void onFinish() {
                Checks.checkNotNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);
                imageView = findViewById(R.id.getDay);
                Checks.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);
                editText = findViewById(R.id.editText);
                Button button = findViewById(R.id.buttonSave);
                Checks.checkNotNull(button);
                button.setOnClickListener(Image06.this);
                ImageButton menuButton = findViewById(R.id.icMenu);
                Checks.checkNotNull(menuButton);
                menuButton.setOnClickListener(Image06.this);
                ImageButton cameraButton = findViewById(R.id.getCam);
                Checks.checkNotNull(cameraButton);
                cameraButton.setOnClickListener(Image06.this);
                ImageButton saveButton = findViewById(R.id.saveImage);
                Checks.checkNotNull(saveButton);
                saveButton.setOnClickListener(Image06.this);
                ImageButton shareButton = findViewById(R.id.sendImage);
                Checks.checkNotNull(shareButton);
                shareButton.setOnClickListener(Image06.this);
                // Mirrors the caption branch of onClick minus the text, so the first preview
                // equals a save made with no caption.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img06);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
                // The title is drawn over the background, both at the origin, so the title wins
                // where they overlap and any part past 500 by 380 is clipped.
                outputBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Checks.checkNotNull(outputBitmap);
                canvas = new Canvas(outputBitmap);
                Checks.checkNotNull(backgroundBitmap);
                canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, paint);
                // canvas was set just above, so this test always succeeds.
                if (canvas != null) {
                    Checks.checkNotNull(titleBitmap);
                    canvas.drawBitmap(titleBitmap, 0.0f, 0.0f, paint);
                }
                if (imageView != null) {
                    imageView.setImageBitmap(outputBitmap);
                }
            }

            @Override
            public void onTick(long j) {
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        Checks.checkParameterIsNotNull(view, "v");
        int id = view.getId();
        if (id == R.id.buttonSave) {
            // Starting again from fresh images lets a repeated press swap the caption rather than
            // stack a second caption onto the first.
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img06);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
            outputBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Checks.checkNotNull(outputBitmap);
            canvas = new Canvas(outputBitmap);
            Checks.checkNotNull(backgroundBitmap);
            canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, paint);
            if (canvas != null) {
                Checks.checkNotNull(titleBitmap);
                canvas.drawBitmap(titleBitmap, 0.0f, 0.0f, paint);
            }
            // Taken at the moment of the click, so the current field content becomes the caption.
            text = TextHelper.getTextString(editText);
            TextPaint textPaint = IntentFactory.createTextPaint(Paint.ANTI_ALIAS_FLAG, 35.0f, Color.YELLOW);
            // Opaque black shadow, offset 1 px right and 1 px up because
            // dy is negative.
            textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(1.0f);
            Checks.checkNotNull(text);
            // Centred text; 480 and the remaining values go unchanged to the helpers, and below
            // only the layout's height and draw are used.
            Layout layout = DateFormats.buildStaticLayout(
              TextHelper.setLayoutOptions(
                LayoutUtils.obtainBuilder(text, text, 0, textPaint, 480),
                Layout.Alignment.ALIGN_CENTER, 0.0f,
                1.0f, false), "setIncludePad(...)", "build(...)");
            Checks.checkNotNull(canvas);
            canvas.save();
            // Places the caption at the bottom of the image
            canvas.translate(0.0f, ((float) canvas.getHeight()) - layout.getHeight());
            // For instance, a layout 70 pixels high on the 380-pixel canvas shifts by 310 and
            // fills rows 310 to 379; one taller than 380 shifts by a negative amount and loses its
            // top lines.
            layout.draw(canvas);
            // The same object, not a copy, so saving or sharing afterwards writes the captioned
            // picture.
            previewBitmap = outputBitmap;
            Checks.checkNotNull(imageView);
            imageView.setImageBitmap(previewBitmap);
        } else if (id == R.id.getCam) {
            // This screen is not finished, so returning to it keeps the current picture.
            startActivity(new Intent(this, CamCapture.class));
        } else if (id == R.id.icMenu) {
            startActivity(new Intent(this, MenuImages.class));
        } else if (id == R.id.saveImage) {
            // Each SDK branch adds a new MediaStore row under EXTERNAL_CONTENT_URI and streams a
            // quality 90 JPEG into it; the relative path to Pictures is set only on Q and later.
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            Checks.checkNotNullExpressionValue(contentResolver,
              "getContentResolver(...)");
            // Created ahead of the try; shown only after the stream closes without an exception.
            Toast makeText = Toast.makeText(getApplicationContext(),
              getResources().getString(R.string.saveImage),
              Toast.LENGTH_SHORT);
            try {
                OutputStream outputStream;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // savedImage string, underscore, fileName; with fileName fixed per instance,
                    // each save asks for the same name.
                    contentValues.put("_display_name",
                      getResources().getString(R.string.savedImage) + "_" + fileName);
                    contentValues.put("mime_type", "image/jpeg");
                    contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                    Uri insert = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Checks.checkNotNull(insert);
                    outputStream = contentResolver.openOutputStream(insert);
                    Checks.checkNotNull(outputStream);
                    if (outputBitmap != null) {
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                } else {
                    contentValues.put("_display_name",
                      getResources().getString(R.string.savedImage) + "_" + fileName);
                    contentValues.put("mime_type", "image/jpeg");
                    Uri insert = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Checks.checkNotNull(insert);
                    outputStream = contentResolver.openOutputStream(insert);
                    Checks.checkNotNull(outputStream);
                    if (outputBitmap != null) {
                        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                }
                makeText.show();
            } catch (Exception unused) {
                Toast.makeText(getApplicationContext(),
                  getResources().getString(R.string.nosaveImage),
                  Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.sendImage) {
            // If the folder cannot be created, the last shared image (if any) is sent again
            writeImage:
            try {
                // Inside the app's private files directory; other apps reach the file only through
                // the content URI granted below.
                imagesDir = new File(getFilesDir(), "images");
                if (!imagesDir.exists()) {
                    Checks.checkNotNull(imagesDir);
                    if (!imagesDir.mkdirs()) {
                        break writeImage;
                    }
                }
                // The leading slash is needed for the string path; File(imagesDir, imageName)
                // below still names the same file.
                String imageName = "/" + timeStamp + ".jpg";
                // timeStamp never changes within an instance, so each share overwrites this one
                // file.
                FileOutputStream fileOutputStream =
                  new FileOutputStream("" + imagesDir + "" + imageName);
                if (outputBitmap != null) {
                    outputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                }
                fileOutputStream.close();
                imageFile = new File(imagesDir, imageName);
                // Authority is the package name with ".fileprovider" appended; the URI is kept so
                // a later press can send it again if the folder step breaks out.
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
            } catch (IOException e) {
                // Only IOException lands here; setting imageUri to null stops the chooser below
                // from opening.
                e.printStackTrace();
                imageUri = null;
            }
            // Null if no image has been written yet in this activity, or the last write failed.
            if (imageUri != null) {
                Intent createIntent = IntentFactory.createIntent("android.intent.action.SEND");
                // The same URI goes in the output extra, EXTRA_STREAM and the clip data; the grant
                // flags added below apply to the clip data URI.
                createIntent.putExtra("output", imageUri);
                LayoutUtils.grantUriPermissions(imageUri, getContentResolver(), imageUri, createIntent, imageUri);
                createIntent.putExtra("android.intent.extra.STREAM", imageUri);
                createIntent.setType("image/*");
                createIntent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
                createIntent.setClipData(ClipData.newRawUri("", imageUri));
                createIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The chooser, titled with app_title, makes the user select the target app on each
                // share.
                startActivity(Intent.createChooser(createIntent,
                  getResources().getString(R.string.app_title)));
            }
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
