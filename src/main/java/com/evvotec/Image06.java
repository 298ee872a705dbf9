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

/**
 * Screen that composes a caption over a fixed background and title image and lets the user preview
 * it, save it to the gallery or share it.
 */
public final class Image06 extends Activity implements View.OnClickListener {

    private CountDownTimer loadingTimer;

    public Bitmap previewBitmap, outputBitmap, backgroundBitmap, titleBitmap;

    public Canvas canvas;
    public Paint paint;
    public LinearLayout loadingLayout, contentLayout;
    public ImageView imageView;
    public EditText editText;
    public String text;
    /**
     * Computed once when the activity is created, so every save and share from this screen reuses
     * the same name and each share overwrites the same file.
     */
    public final String timeStamp =
      a3.DateFormats.formatDate(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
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
        // INVISIBLE, not GONE, so the content keeps its layout space while the loading view shows.
        contentLayout.setVisibility(View.INVISIBLE);
        // Duration and interval are both 2000 ms, so only onFinish matters and onTick is left
        // empty.
        loadingTimer = new CountDownTimer(2000L, 2000L) {
            @Override
            public void onFinish() {
                View view = loadingLayout;
                Checks.checkNotNull(view);
                view.setVisibility(View.GONE);
                // Views and click listeners are set up only here, so onClick cannot run before
                // imageView and editText are assigned.
                imageView = findViewById(R.id.getDay);
                View view2 = contentLayout;
                Checks.checkNotNull(view2);
                view2.setVisibility(View.VISIBLE);
                editText = findViewById(R.id.editText);
                Button button = findViewById(R.id.buttonSave);
                Checks.checkNotNull(button);
                button.setOnClickListener(Image06.this);
                ImageButton imageButton = findViewById(R.id.icMenu);
                Checks.checkNotNull(imageButton);
                imageButton.setOnClickListener(Image06.this);
                ImageButton imageButton2 = findViewById(R.id.getCam);
                Checks.checkNotNull(imageButton2);
                imageButton2.setOnClickListener(Image06.this);
                ImageButton imageButton3 = findViewById(R.id.saveImage);
                Checks.checkNotNull(imageButton3);
                imageButton3.setOnClickListener(Image06.this);
                ImageButton imageButton4 = findViewById(R.id.sendImage);
                Checks.checkNotNull(imageButton4);
                imageButton4.setOnClickListener(Image06.this);
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img06);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
                // 500 x 380 ARGB_8888 is 500 * 380 * 4 = 760,000 bytes of pixels.
                outputBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Bitmap bitmap = outputBitmap;
                Checks.checkNotNull(bitmap);
                canvas = new Canvas(bitmap);
                Bitmap bitmap2 = backgroundBitmap;
                Checks.checkNotNull(bitmap2);
                // Background first, then the title at the same origin, so the title covers the
                // background where they overlap.
                canvas.drawBitmap(bitmap2, 0.0f, 0.0f, paint);
                Canvas canvas2 = canvas;
                if (canvas2 != null) {
                    Bitmap bitmap3 = titleBitmap;
                    Checks.checkNotNull(bitmap3);
                    canvas2.drawBitmap(bitmap3, 0.0f, 0.0f, paint);
                }
                ImageView preview = imageView;
                if (preview != null) {
                    preview.setImageBitmap(outputBitmap);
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
            // Rebuilt from the resources on every press so a previous caption is never left under
            // the new one.
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img06);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
            outputBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Bitmap bitmap = outputBitmap;
            Checks.checkNotNull(bitmap);
            canvas = new Canvas(bitmap);
            Canvas canvas = this.canvas;
            Bitmap bitmap2 = backgroundBitmap;
            Checks.checkNotNull(bitmap2);
            canvas.drawBitmap(bitmap2, 0.0f, 0.0f, paint);
            Canvas canvas2 = this.canvas;
            if (canvas2 != null) {
                Bitmap bitmap3 = titleBitmap;
                Checks.checkNotNull(bitmap3);
                canvas2.drawBitmap(bitmap3, 0.0f, 0.0f, paint);
            }
            text = TextHelper.getTextString(editText);
            float f = (float) 0;
            TextPaint textPaint = IntentFactory.createTextPaint(Paint.ANTI_ALIAS_FLAG, 35.0f, Color.YELLOW);
            // Opaque black shadow, offset 1 px right and 1 px up because
            // dy is negative.
            textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(1.0f);
            String str = text;
            Checks.checkNotNull(str);
            // Lines wrap at 480 px and are centred within that width, with spacing multiplier 1.0
            // and no extra spacing.
            Layout build = DateFormats.buildStaticLayout(
              TextHelper.setLayoutOptions(
                LayoutUtils.obtainBuilder(text, str, 0, textPaint, 480),
                Layout.Alignment.ALIGN_CENTER, 0.0f,
                1.0f, false), "setIncludePad(...)", "build(...)");
            Canvas canvas3 = canvas;
            Checks.checkNotNull(canvas3);
            canvas3.save();
            Canvas canvas4 = canvas;
            Checks.checkNotNull(canvas4);
            Canvas canvas5 = canvas;
            Checks.checkNotNull(canvas5);
            // Places the caption at the bottom of the image
            canvas4.translate(f, ((float) canvas5.getHeight()) - build.getHeight() - f);
            // Example: a layout 80 px tall gets its origin at y = 380 - 80 = 300, so the caption
            // fills rows 300 to 380 from x = 0.
            build.draw(canvas);
            previewBitmap = outputBitmap;
            ImageView imageView = this.imageView;
            Checks.checkNotNull(imageView);
            imageView.setImageBitmap(previewBitmap);
        } else if (id == R.id.getCam) {
            startActivity(new Intent(this, CamCapture.class));
        } else if (id == R.id.icMenu) {
            startActivity(new Intent(this, MenuImages.class));
        } else if (id == R.id.saveImage) {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            Checks.checkNotNullExpressionValue(contentResolver,
              "getContentResolver(...)");
            // Built before the write but shown only if the whole block below completes.
            Toast makeText = Toast.makeText(getApplicationContext(),
              getResources().getString(R.string.saveImage),
              Toast.LENGTH_SHORT);
            try {
                int i = Build.VERSION.SDK_INT;
                String str2 = fileName;
                OutputStream outputStream;
                // RELATIVE_PATH exists only from API 29, so older versions insert without it.
                if (i >= Build.VERSION_CODES.Q) {
                    contentValues.put("_display_name",
                      getResources().getString(R.string.savedImage) + "_" + str2);
                    contentValues.put("mime_type", "image/jpeg");
                    contentValues.put("relative_path", Environment.DIRECTORY_PICTURES);
                    Uri uri3 = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Checks.checkNotNull(uri3);
                    outputStream = contentResolver.openOutputStream(uri3);
                    Checks.checkNotNull(outputStream);
                    Bitmap bitmap = outputBitmap;
                    if (bitmap != null) {
                        // JPEG at quality 90.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                } else {
                    contentValues.put("_display_name",
                      getResources().getString(R.string.savedImage) + "_" + str2);
                    contentValues.put("mime_type", "image/jpeg");
                    Uri insert = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Checks.checkNotNull(insert);
                    outputStream = contentResolver.openOutputStream(insert);
                    Checks.checkNotNull(outputStream);
                    Bitmap bitmap2 = outputBitmap;
                    if (bitmap2 != null) {
                        bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                }
                makeText.show();
            } catch (Exception unused) {
                // Any exception in the save block, including a failed insert or open, ends up
                // here.
                Toast.makeText(getApplicationContext(),
                  getResources().getString(R.string.nosaveImage),
                  Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.sendImage) {
            // If the folder cannot be created, the last shared image (if any) is sent again
            writeImage:
            try {
                // App-private storage, shared only through the FileProvider URI below.
                imagesDir = new File(getFilesDir(), "images");
                File file = imagesDir;
                if (!file.exists()) {
                    File file2 = imagesDir;
                    Checks.checkNotNull(file2);
                    if (!file2.mkdirs()) {
                        break writeImage;
                    }
                }
                // The leading slash is needed for the string path; File(imagesDir, str3) below
                // still names the same file.
                String str3 = "/" + timeStamp + ".jpg";
                Bitmap bitmap3 = outputBitmap;
                FileOutputStream fileOutputStream =
                  new FileOutputStream("" + imagesDir + "" + str3);
                if (bitmap3 != null) {
                    bitmap3.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                }
                fileOutputStream.close();
                imageFile = new File(imagesDir, str3);
                // Requires a provider declared with authority package name + ".fileprovider" whose
                // paths cover this folder.
                imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
            } catch (IOException e2) {
                e2.printStackTrace();
                imageUri = null;
            }
            Uri uri = imageUri;
            // Null if no image has been written yet in this activity, or the last write failed.
            if (uri != null) {
                Intent createIntent = IntentFactory.createIntent("android.intent.action.SEND");
                createIntent.putExtra("output", imageUri);
                Uri uri2 = imageUri;
                ContentResolver contentResolver2 = getContentResolver();
                Uri uri3 = imageUri;
                LayoutUtils.grantUriPermissions(uri3, contentResolver2, uri3, createIntent, uri2);
                createIntent.putExtra("android.intent.extra.STREAM", imageUri);
                createIntent.setType("image/*");
                createIntent.putExtra("android.intent.extra.TITLE", getResources().getString(R.string.app_title));
                // The ClipData copy lets the grant flags apply to the app picked from the chooser.
                createIntent.setClipData(ClipData.newRawUri("", imageUri));
                createIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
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
