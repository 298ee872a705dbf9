/*
 * Composes a 500x380 picture from a background drawable and a title drawable, lets the user add a
 * caption at its bottom edge, and then saves it to the media store or shares it through a chooser.
 * onCreate hides the content behind a loading layout for two seconds, and the timer's onFinish
 * then finds the views, wires the five buttons to onClick and shows the composition without a
 * caption. onClick rebuilds the composition with the caption, writes composedBitmap as JPEG, or
 * copies it to a private file served through FileProvider. The actions share composedBitmap and
 * timeStamp, and imageUri carries the last shared file from one click to the next.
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

import i2.LayoutUtils;

import images.com.imagens.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import q2.Checks;

public final class Image21 extends Activity implements View.OnClickListener {

    /**
     * Held in a field so that onDestroy can cancel it; it is assigned in onCreate, so it is set
     * before onDestroy can run.
     */
    private CountDownTimer loadingTimer;

    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    public EditText textInput;
    public ImageView dayImage;
    public Bitmap backgroundBitmap;
    public Bitmap titleBitmap;
    /**
     * The one bitmap that the save and send branches write out; it is null until the timer
     * finishes, and each caption click replaces it with a fresh bitmap.
     */
    public Bitmap composedBitmap;
    /**
     * Set to the same object as composedBitmap, not a copy, so the preview and the saved or shared
     * image are always the same pixels.
     */
    public Bitmap previewBitmap;

    public Canvas canvas;
    public Paint paint;
    public String text;
    public File imagesDir;
    public File imageFile;
    /**
     * Kept across clicks: when the images folder can't be created, the send branch reuses whatever
     * URI an earlier send left here.
     */
    public Uri imageUri;
    /**
     * Computed once when the activity instance is built, so every save and send during the life of
     * this screen uses the same name.
     */
    public final String timeStamp = DateFormats.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    /**
     * Used only by the save branch to build the display name; the send branch builds its own name
     * with a leading slash.
     */
    public final String fileName = timeStamp + ".jpg";

    /**
     * Runs the loading phase only; the views used by onClick are looked up in the timer's
     * onFinish, so no button works until two seconds have passed.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image21);

        final LinearLayout mainLinearLayout;
        mainLinearLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        Checks.checkNotNull(contentLayout);
        // INVISIBLE rather than GONE keeps the content's space in the layout while the loading
        // layout is shown.
        contentLayout.setVisibility(View.INVISIBLE);

        // With the interval equal to the total of 2000 ms, onTick does no work and onFinish runs
        // once, two seconds after start.
        loadingTimer = new CountDownTimer(2000, 2000) {
            @Override
            public final void onTick(long millisUntilFinished) {
            }

            @Override
            public final void onFinish() {
                Checks.checkNotNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);

                // dayImage and textInput stay null until this point; onClick relies on them only
                // after the buttons below are wired.
                dayImage = findViewById(R.id.getDay);
                Checks.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);

                textInput = findViewById(R.id.editText);

                final Button buttonSave;
                final ImageButton buttonMenu, buttonCam, saveImage, sendImage;
                buttonSave = findViewById(R.id.buttonSave);
                Checks.checkNotNull(buttonSave);
                buttonSave.setOnClickListener(Image21.this);
                buttonMenu = findViewById(R.id.icMenu);
                Checks.checkNotNull(buttonMenu);
                buttonMenu.setOnClickListener(Image21.this);
                buttonCam = findViewById(R.id.getCam);
                Checks.checkNotNull(buttonCam);
                buttonCam.setOnClickListener(Image21.this);
                saveImage = findViewById(R.id.saveImage);
                Checks.checkNotNull(saveImage);
                saveImage.setOnClickListener(Image21.this);
                sendImage = findViewById(R.id.sendImage);
                Checks.checkNotNull(sendImage);
                sendImage.setOnClickListener(Image21.this);

                // INICIALIZA CA TELA DE IMAGEM
                backgroundBitmap = BitmapFactory.decodeResource(Image21.this.getResources(), R.drawable.img21);
                titleBitmap = BitmapFactory.decodeResource(Image21.this.getResources(), R.drawable.img_title01);
                // A fixed 500x380 canvas: any part of the drawables beyond these bounds is cut off
                // when they are drawn at the origin.
                composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Checks.checkNotNull(composedBitmap);
                canvas = new Canvas(composedBitmap);

                Checks.checkNotNull(backgroundBitmap);
                // The background is drawn first and the title second, so the title sits on top
                // where the two overlap.
                canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, paint);
                if (canvas != null) {
                    Checks.checkNotNull(titleBitmap);
                    canvas.drawBitmap(titleBitmap, 0.0f, 0.0f, paint);
                }
                // Shows the composition without a caption as the first preview.
                if (dayImage != null) {
                    dayImage.setImageBitmap(composedBitmap);
                }
            }
        }.start();
    }

    /**
     * Dispatches on the clicked view's id; ids that match no case do nothing.
     */
    @Override
    public void onClick(final View v) {
        Checks.checkNotNullParameter(v, "v");

        // GERENCIA CADA TELA DE ACORDO COM O ID DO BOTAO
        switch (v.getId()) {
            case R.id.buttonSave:
                // The composition is rebuilt from the resources on every click, so a new caption
                // replaces the old one instead of being drawn over it.
                backgroundBitmap = BitmapFactory.decodeResource(Image21.this.getResources(), R.drawable.img21);
                titleBitmap = BitmapFactory.decodeResource(Image21.this.getResources(), R.drawable.img_title01);
                composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Checks.checkNotNull(composedBitmap);
                canvas = new Canvas(composedBitmap);

                Checks.checkNotNull(backgroundBitmap);
                canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, paint);
                if (canvas != null) {
                    Checks.checkNotNull(titleBitmap);
                    canvas.drawBitmap(titleBitmap, 0.0f, 0.0f, paint);
                }
                // RECUPERA O TEXTO DIGITADO
                // EMPILHA TEXTO ABAIXO DA IMAGEM DE FUNDO
                text = TextHelper.textOf(textInput);
                // 35-pixel white text with a one-pixel black shadow and a one-pixel stroke, so the
                // caption stays readable on light and dark backgrounds.
                TextPaint textPaint = IntentFactory.newTextPaint(Paint.ANTI_ALIAS_FLAG, 35, Color.WHITE);
                textPaint.setShadowLayer(1f, 1f, -1f, Color.BLACK);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setStrokeWidth(1f);

                Checks.checkNotNull(text);
                // Builds a layout 480 pixels wide with centered alignment, so long captions wrap
                // into several lines instead of running past the 500-pixel canvas.
                Layout mTextLayout = DateFormats.buildLayout(TextHelper.applyLayoutOptions(LayoutUtils.obtainBuilder(text, text, 0, textPaint, 480),
                        Layout.Alignment.ALIGN_CENTER, 0.0f, 1.0f, false), "setIncludePad(...)", "build(...)");

                Checks.checkNotNull(canvas);
                canvas.save();
                Checks.checkNotNull(canvas);
                Checks.checkNotNull(canvas);
                // moves the text block to the bottom edge of the image
                canvas.translate(0, canvas.getHeight() - mTextLayout.getHeight() - 0);
                // Example: a caption that wraps to two lines of about 42 pixels gives a layout 84
                // high, the origin moves to y = 380 - 84 = 296, and the last line ends on the
                // bottom edge; a layout taller than 380 gives a negative offset and loses its top
                // lines.
                mTextLayout.draw(canvas);
                previewBitmap = composedBitmap;

                Checks.checkNotNull(dayImage);
                dayImage.setImageBitmap(previewBitmap);
                break;
            case R.id.icMenu:
                startActivity(new Intent(this, MenuImages.class));
                break;
            case R.id.saveImage:
                // Inserts a new media-store row for each click and writes composedBitmap into it
                // as JPEG.
                ContentValues values = new ContentValues();
                // get content resolver
                ContentResolver resolver = getContentResolver();
                Checks.checkNotNullExpressionValue(resolver, "getContentResolver(...)");
                // Built before the try but shown only after the stream is closed without an
                // exception.
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

                try {
                    int version = Build.VERSION.SDK_INT;
                    String fileNameImage = fileName;
                    // From Android Q on, RELATIVE_PATH files the image under Pictures; the older
                    // branch sets only the name and MIME type.
                    if (version >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileNameImage);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                        // Example: with the savedImage string S and a timeStamp of T, the display
                        // name is S_T.jpg; repeated saves from one screen reuse that name.
                        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        Checks.checkNotNull(uri);
                        OutputStream imageOut = resolver.openOutputStream(uri);
                        Checks.checkNotNull(imageOut);
                        if (composedBitmap != null) {
                            // Quality 90 of 100; if composedBitmap were null, the stream would be
                            // closed with nothing written to it.
                            composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageOut);
                        }
                        imageOut.close();
                        toast.show();
                    } else {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileNameImage);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        Checks.checkNotNull(uri);
                        OutputStream imageOut = resolver.openOutputStream(uri);
                        Checks.checkNotNull(imageOut);
                        if (composedBitmap != null) {
                            composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageOut);
                        }
                        imageOut.close();
                        toast.show();
                    }
                } catch (Exception ignored) {
                    // Any exception in either branch, including a failed insert or open, ends here
                    // and shows the failure message instead of the success toast.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sendImage:
                // if the folder can't be created, the last shared image (if any) is sent again
                writeFile:
                {
                    try {
                        // getFilesDir is the app's private storage, so other apps can read the
                        // file only through the FileProvider URI built below.
                        File parentDir = getFilesDir();
                        imagesDir = new File(parentDir, "images");
                        if (!imagesDir.exists()) {
                            Checks.checkNotNull(imagesDir);
                            if (!imagesDir.mkdirs()) break writeFile;
                        }
                        // This local hides the fileName field; the leading slash lets the string
                        // concatenation below form images/<timeStamp>.jpg.
                        String fileName = "/" + timeStamp + ".jpg";

                        // Concatenating the File with the string uses its path text; the same name
                        // is overwritten on each send from this screen.
                        FileOutputStream outputStream = new FileOutputStream(imagesDir + fileName);
                        if (composedBitmap != null) {
                            composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        }
                        outputStream.close();
                        // File resolves the child against imagesDir, so this names the same file
                        // that was just written.
                        imageFile = new File(imagesDir, fileName);
                        // getUriForFile needs a provider declared with this authority whose paths
                        // cover the images folder.
                        String authority = getPackageName() + ".fileprovider";
                        Checks.checkNotNull(imageFile);
                        imageUri = FileProvider.getUriForFile(this, authority, imageFile);


                    } catch (IOException e) {
                        // On a failed write the URI is cleared so the check below stops the send.
                        e.printStackTrace();
                        imageUri = null;
                    }
                }

                // Null if no send has succeeded yet, or if the last write threw an IOException, so
                // an older file is never sent.
                if (imageUri == null) {
                    return;
                }

                Intent shareIntent = IntentFactory.newIntent(Intent.ACTION_SEND);
                shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                Uri uri = imageUri;
                ContentResolver cR = getContentResolver();
                LayoutUtils.prepareShareIntent(imageUri, cR, imageUri, shareIntent, uri);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
                // Putting the URI in ClipData as well lets the grant flags below apply to it when
                // the chooser passes the intent on.
                shareIntent.setClipData(ClipData.newRawUri("", imageUri));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_title)));
                break;
            case R.id.getCam:
                // Opens the camera screen; this activity stays on the back stack.
                startActivity(new Intent(this, CamCapture.class));
                break;
            default:
                break;
        }
    }

    /**
     * Stops the loading timer, so that it does not finish on a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling also stops an onFinish that has not run yet from touching views after the
        // screen is gone.
        loadingTimer.cancel();
    }
}
