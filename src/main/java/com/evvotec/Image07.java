/*
 * Shows a picture card built from a fixed background and title image, lets the user add a caption,
 * and saves or shares the result as a JPEG. A two-second timer keeps a loading layout on screen,
 * then reveals the content, attaches every button to onClick and draws the first preview. onClick
 * dispatches on the view id: the save button recomposes the card with the caption at the bottom,
 * the camera and menu buttons open other activities, save writes to the shared media store, and
 * send writes a private file and offers it through a share chooser. Both export paths read
 * resultBitmap, so they output whichever version was composed last.
 */
package com.evvotec;

import textutil.TextHelper;

import dateutil.DateFormats;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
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

import intentutil.IntentFactory;

import images.com.imagens.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import checkutil.Checks;

import layoututil.LayoutUtils;

public final class Image07 extends Activity implements View.OnClickListener {

    /**
     * Runs once for 2000 ms, with a tick interval equal to its length, so onTick has nothing to do
     * and all setup waits for onFinish; it is kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer loadingTimer;

    public ImageView imageView;
    public EditText captionInput;
    public Bitmap backgroundBitmap;
    public Bitmap titleBitmap;
    /**
     * The card that save and share export; it is first set in onFinish and then replaced by a new
     * bitmap on every caption press.
     */
    public Bitmap resultBitmap;
    public Canvas canvas;
    public Paint paint;
    public File imageFile;
    /**
     * Computed once per activity instance with the yyyyMMdd_HHmmss pattern, so every save from
     * this instance uses the same display name and every share rewrites the same file.
     */
    public final String timeStamp = DateFormats.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    public final String fileName = timeStamp + ".jpg";
    /**
     * Uri of the last shared file; it stays set between presses, so a later press that skips
     * writing still shares it.
     */
    public Uri imageUri;
    public File imagesDir;
    public String caption;
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    public Bitmap finalBitmap;

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.image07);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        Checks.checkNotNull(contentLayout);
        // INVISIBLE keeps the content's space in the layout while the loading layout shows;
        // onFinish makes it visible.
        contentLayout.setVisibility(View.INVISIBLE);

        loadingTimer = new CountDownTimer(2000, 2000) {

            public void onTick(long millisUntilFinished) {
            }

            // All view lookups and listener setup happen here, so the buttons do nothing until the
            // two seconds have passed.
            public void onFinish() {
                Checks.checkNotNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);
                imageView = findViewById(R.id.getDay);
                Checks.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);
                captionInput = findViewById(R.id.editText);
                Button btSave = findViewById(R.id.buttonSave);
                Checks.checkNotNull(btSave);
                btSave.setOnClickListener(Image07.this);
                ImageButton ibIcMenu = findViewById(R.id.icMenu);
                Checks.checkNotNull(ibIcMenu);
                ibIcMenu.setOnClickListener(Image07.this);
                ImageButton ibGetCam = findViewById(R.id.getCam);
                Checks.checkNotNull(ibGetCam);
                ibGetCam.setOnClickListener(Image07.this);
                ImageButton ibSaveImage = findViewById(R.id.saveImage);
                Checks.checkNotNull(ibSaveImage);
                ibSaveImage.setOnClickListener(Image07.this);
                ImageButton ibSend = findViewById(R.id.sendImage);
                Checks.checkNotNull(ibSend);
                ibSend.setOnClickListener(Image07.this);
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img07);
                titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
                // The target is 500 x 380 ARGB_8888. Both source bitmaps are drawn at 0,0 without
                // scaling, so any part beyond this size is clipped, and the title, drawn second,
                // covers the background wherever it is opaque.
                resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Checks.checkNotNull(resultBitmap);
                canvas = new Canvas(resultBitmap);
                Checks.checkNotNull(backgroundBitmap);
                canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, paint);
                // canvas was assigned just above, so this branch always runs.
                if (canvas != null) {
                    Checks.checkNotNull(titleBitmap);
                    canvas.drawBitmap(titleBitmap, 0.0f, 0.0f, paint);
                }
                // Skipped if the layout has no getDay view; the composed card is still kept for
                // save and share.
                if (imageView != null) {
                    imageView.setImageBitmap(resultBitmap);
                }
            }
        }.start();

    }

    @Override
    public void onClick(View v) {
        Checks.checkNotNullParameter(v, "v");
        // Starts again from fresh background and title bitmaps and a new 500 x 380 canvas, so the
        // caption from an earlier press is not left under the new one.
        if (v.getId() == R.id.buttonSave) {
            Resources resources = getResources();
            backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.img07);
            titleBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_title03);
            resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Checks.checkNotNull(resultBitmap);
            canvas = new Canvas(resultBitmap);
            Checks.checkNotNull(backgroundBitmap);
            canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, paint);
            if (canvas != null) {
                Checks.checkNotNull(titleBitmap);
                canvas.drawBitmap(titleBitmap, 0.0f, 0.0f, paint);
            }
            caption = TextHelper.textOf(captionInput);
            // White text at the size passed below, with a one-pixel black shadow offset right and
            // up; FILL_AND_STROKE with stroke width 1 thickens each glyph.
            int textColor = Color.WHITE;
            TextPaint textPaint = IntentFactory.newTextPaint(Paint.ANTI_ALIAS_FLAG, 35, textColor);
            textPaint.setShadowLayer(1, 1, -1, Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(1);
            String text = caption;
            Checks.checkNotNull(text);
            // Lines wrap at 480 px and are centred within that width, which starts at x 0, so on
            // the 500-wide card they centre on x 240.
            int maxWidth = 480;
            StaticLayout.Builder builder = LayoutUtils.obtainBuilder(caption, text, 0, textPaint, maxWidth);
            builder = TextHelper.configureLayout(builder, Layout.Alignment.ALIGN_CENTER, 0.0f, 1.0f, false);
            Layout myLayout = DateFormats.buildLayout(builder, "setIncludePad(...)", "build(...)");
            Checks.checkNotNull(canvas);
            canvas.save();
            Checks.checkNotNull(canvas);
            Checks.checkNotNull(canvas);
            // Moves the origin so the bottom of the text block meets the bottom of the canvas: for
            // a layout 80 px tall, y = 380 - 80 - 0 = 300. The translation is left in place
            // because the next press builds a new canvas.
            canvas.translate(0.0f, canvas.getHeight() - myLayout.getHeight() - 0.0f);
            myLayout.draw(canvas);
            // finalBitmap and resultBitmap now refer to the same captioned bitmap, which is what
            // save and share export.
            finalBitmap = resultBitmap;
            Checks.checkNotNull(imageView);
            imageView.setImageBitmap(finalBitmap);
        } else if (v.getId() == R.id.getCam) {
            startActivity(new Intent(this, CamCapture.class));
        } else if (v.getId() == R.id.icMenu) {
            startActivity(new Intent(this, MenuImages.class));
        } else if (v.getId() == R.id.saveImage) {
            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = getContentResolver();
            Checks.checkNotNullValue(contentResolver, "getContentResolver(...)");
            OutputStream outputStream;
            // The success toast is built before the try and shown only after the write finishes
            // without an exception; any exception inside the try shows the failure toast instead.
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
            try {
                Resources resources = getResources();
                String title = resources.getString(R.string.savedImage);
                // From Android Q on, RELATIVE_PATH puts the entry under Pictures; the older branch
                // inserts the same name and type without a path. The display name is the
                // savedImage string, an underscore and fileName, such as
                // <savedImage>_yyyyMMdd_HHmmss.jpg.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, title + "_" + fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Checks.checkNotNull(imageUri);
                    outputStream = contentResolver.openOutputStream(imageUri);
					Checks.checkNotNull(outputStream);
                    if (resultBitmap != null) {
                        // JPEG at quality 90, written straight into the new media store entry.
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                } else {
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, title + "_" + fileName);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    Uri imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Checks.checkNotNull(imageUri);
                    outputStream = contentResolver.openOutputStream(imageUri);
					Checks.checkNotNull(outputStream);

                    if (resultBitmap != null) {
                        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    }
                    outputStream.close();
                }
                toast.show();
            } catch (Exception e) {
                Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT);
                toast2.show();
            }
            return;

        } else if (v.getId() == R.id.sendImage) {
            // When the directory cannot be created, writing is skipped and any earlier Uri is shared
            writeFile:
            try {
                // The file goes into the app's private files directory, so other apps reach it
                // only through the FileProvider Uri built below.
                File dir = getFilesDir();
                imagesDir = new File(dir, "images");
                if (!imagesDir.exists()) {
                    Checks.checkNotNull(imagesDir);
                    if (!imagesDir.mkdirs()) {
						break writeFile;
					}
				}
                // The leading slash lets plain string concatenation with imagesDir form a path;
                // the same name passed to new File(imagesDir, ...) below also resolves inside
                // imagesDir.
                String imageFileName = "/" + timeStamp + ".jpg";
                String imagePath = imagesDir + imageFileName;

                File imageFile = new File(imagePath);
                // timeStamp is the same on every press, so sharing again from this screen
                // overwrites the one file.
                FileOutputStream fos = new FileOutputStream(imageFile);
                if (resultBitmap != null) {
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                }
                fos.close();
                this.imageFile = new File(this.imagesDir, imageFileName);
                String packageName = getPackageName();
                // getUriForFile needs a provider declared with this authority whose configured
                // paths include the images folder.
                String fileProviderAuthority = packageName + ".fileprovider";
                Checks.checkNotNull(this.imageFile);
                imageUri = FileProvider.getUriForFile(this, fileProviderAuthority,
                        this.imageFile);
            } catch (IOException e) {
                // On an I/O failure the stored Uri is cleared, so the null test below returns
                // without sharing.
                e.printStackTrace();
                this.imageUri = null;
			}
            Uri imageUri = this.imageUri;
            if (imageUri == null) {
				return;
            }
            // The Uri goes into both EXTRA_OUTPUT and EXTRA_STREAM; ACTION_SEND receivers read the
            // file from EXTRA_STREAM.
            Intent shareIntent = IntentFactory.newIntent("android.intent.action.SEND");
            shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            Uri imageUri2 = this.imageUri;
            ContentResolver contentResolver = getContentResolver();
            LayoutUtils.prepareShareIntent(imageUri2, contentResolver, imageUri, shareIntent, imageUri2);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
            // Carrying the Uri in ClipData lets the read and write grant flags reach the app
            // picked in the chooser.
            shareIntent.setClipData(ClipData.newRawUri("", imageUri));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(shareIntent, getResources().getString(R.string.app_title));
            startActivity(chooser);
        }
    }

    /**
     * Stops the loading timer, so that it does not finish on a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loadingTimer is always assigned in onCreate, so it is set here even if the timer has
        // already finished.
        loadingTimer.cancel();
    }
}
