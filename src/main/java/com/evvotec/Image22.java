/*
 * Composes a 500x380 image from a background drawable and a title drawable, lets the user write a
 * yellow caption along its bottom edge, and saves the result to the media store or shares it.
 * After onCreate starts a two-second timer, its onFinish hides the loading layout, looks up the
 * views, wires the buttons to onClick and shows the plain composition. onClick then redraws with
 * the caption, stores composedBitmap as a JPEG through a ContentResolver, or writes it to an
 * app-private file and offers its FileProvider URI to a chooser. The actions share composedBitmap
 * and timeStamp, and imageUri keeps the last shared file between clicks.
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

public final class Image22 extends Activity implements View.OnClickListener {

    /**
     * A field so onDestroy can cancel it; onCreate always assigns it, so it is set when onDestroy
     * runs.
     */
    private CountDownTimer loadingTimer;

    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    public EditText textInput;
    public ImageView dayImage;

    public Bitmap backgroundBitmap;
    public Bitmap titleBitmap;
    /**
     * The bitmap that the save and send branches compress; it stays null until onFinish, and every
     * caption click swaps in a new one.
     */
    public Bitmap composedBitmap;
    /**
     * Refers to the same bitmap as composedBitmap, so what the preview shows is exactly what gets
     * saved or shared.
     */
    public Bitmap previewBitmap;

    public Canvas canvas;
    public Paint paint;
    public String text;
    public File imagesDir;
    public File imageFile;
    /**
     * Not reset between clicks: if the images folder can't be created, the send branch shares the
     * URI left by an earlier send.
     */
    public Uri imageUri;
    /**
     * Fixed when the instance is constructed, so saves and sends during one visit to this screen
     * all carry the same name.
     */
    public final String timeStamp = DateFormats.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    /**
     * Read only by the save branch; the send branch builds its own path with a leading slash.
     */
    public final String fileName = timeStamp + ".jpg";


    /**
     * Only starts the loading phase: views and click listeners are set up in onFinish, so onClick
     * can't fire during the first two seconds.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image22);

        LinearLayout mainLinearLayout;
        mainLinearLayout = findViewById(R.id.linearLayout);
        loadingLayout = findViewById(R.id.layoutLoading);
        contentLayout = findViewById(R.id.layoutContent);
        Checks.checkNotNull(contentLayout);
        // INVISIBLE keeps the content's layout space reserved while the loading layout covers the
        // screen.
        contentLayout.setVisibility(View.INVISIBLE);

        // The interval equals the full 2000 ms, so the empty onTick leaves all the work to
        // onFinish, which runs once.
        loadingTimer = new CountDownTimer(2000, 2000) {
            @Override
            public final void onTick(long millisUntilFinished) {
            }

            @Override
            public final void onFinish() {
                Button buttonSave;
                ImageButton buttonMenu, buttonCam, saveImage, sendImage;
                Checks.checkNotNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);

                // Until this runs, dayImage and textInput are null; onClick can't reach them
                // earlier because its buttons are wired in this same callback.
                dayImage = findViewById(R.id.getDay);
                Checks.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);

                textInput = findViewById(R.id.editText);

                buttonSave = findViewById(R.id.buttonSave);
                Checks.checkNotNull(buttonSave);
                buttonSave.setOnClickListener(Image22.this);
                buttonMenu = findViewById(R.id.icMenu);
                Checks.checkNotNull(buttonMenu);
                buttonMenu.setOnClickListener(Image22.this);
                buttonCam = findViewById(R.id.getCam);
                Checks.checkNotNull(buttonCam);
                buttonCam.setOnClickListener(Image22.this);
                saveImage = findViewById(R.id.saveImage);
                Checks.checkNotNull(saveImage);
                saveImage.setOnClickListener(Image22.this);
                sendImage = findViewById(R.id.sendImage);
                Checks.checkNotNull(sendImage);
                sendImage.setOnClickListener(Image22.this);

                // INICIALIZA CA TELA DE IMAGEM
                backgroundBitmap = BitmapFactory.decodeResource(Image22.this.getResources(), R.drawable.img22);
                titleBitmap = BitmapFactory.decodeResource(Image22.this.getResources(), R.drawable.img_title02);
                // The canvas is 500x380; anything in the drawables beyond those bounds is clipped
                // when drawn at the origin.
                composedBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Checks.checkNotNull(composedBitmap);
                canvas = new Canvas(composedBitmap);

                Checks.checkNotNull(backgroundBitmap);
                // Background first, title second, so the title is painted over the background
                // wherever they overlap.
                canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, paint);
                if (canvas != null) {
                    Checks.checkNotNull(titleBitmap);
                    canvas.drawBitmap(titleBitmap, 0.0f, 0.0f, paint);
                }
                // The first preview has no caption; the caption appears only after a click on
                // buttonSave.
                if (dayImage != null) {
                    dayImage.setImageBitmap(composedBitmap);
                }
            }
        }.start();
    }

    /**
     * Chooses an action from the clicked view's id; an unknown id returns without doing anything.
     */
    @Override
    public void onClick(final View v) {
        Checks.checkNotNullParameter(v, "v");

        // GERENCIA CADA TELA DE ACORDO COM O ID DO BOTAO
        switch (v.getId()) {
            case R.id.buttonSave:
                // Starting again from the resources each time means an earlier caption is
                // discarded rather than painted under the new one.
                backgroundBitmap = BitmapFactory.decodeResource(Image22.this.getResources(), R.drawable.img22);
                titleBitmap = BitmapFactory.decodeResource(Image22.this.getResources(), R.drawable.img_title02);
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
                // Yellow 35-pixel text, filled and stroked one pixel wide, with a one-pixel black
                // shadow for contrast against the background.
                TextPaint textPaint = IntentFactory.newTextPaint(Paint.ANTI_ALIAS_FLAG, 35, Color.YELLOW);
                textPaint.setShadowLayer(1f, 1f, -1f, Color.BLACK);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setStrokeWidth(1f);
                Checks.checkNotNull(text);

                // The layout is 480 pixels wide and centered, so a long caption wraps over several
                // lines inside the 500-pixel canvas.
                Layout mTextLayout = DateFormats.buildLayout(TextHelper.applyLayoutOptions(LayoutUtils.obtainBuilder(text, text, 0, textPaint, 480),
                        Layout.Alignment.ALIGN_CENTER, 0.0f, 1.0f, false), "setIncludePad(...)", "build(...)");

                Checks.checkNotNull(canvas);
                canvas.save();
                Checks.checkNotNull(canvas);
                Checks.checkNotNull(canvas);
                // moves the text block to the bottom edge of the image
                canvas.translate(0, canvas.getHeight() - mTextLayout.getHeight() - 0);
                // Example: three wrapped lines of about 42 pixels make a layout 126 high, so the
                // origin sits at y = 380 - 126 = 254 and the text ends at the bottom edge; a
                // layout taller than 380 moves off the top.
                mTextLayout.draw(canvas);
                previewBitmap = composedBitmap;

                Checks.checkNotNull(dayImage);
                dayImage.setImageBitmap(previewBitmap);
                break;
            case R.id.icMenu:
                startActivity(new Intent(this, MenuImages.class));
                break;
            case R.id.saveImage:
                // Each click inserts another media-store row and fills it with the JPEG of
                // composedBitmap.
                ContentValues values = new ContentValues();

                // get content resolver
                ContentResolver resolver = getContentResolver();
                Checks.checkNotNullExpressionValue(resolver, "getContentResolver(...)");
                // Created ahead of the try, but shown only once the write finishes without an
                // exception.
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);

                try {
                    int version = Build.VERSION.SDK_INT;
                    String fileNameImage = fileName;
                    // On Android Q and later, RELATIVE_PATH places the file under Pictures; before
                    // Q only the name and MIME type are given.
                    if (version >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileNameImage);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                        // Example: a savedImage string S and timeStamp T give the display name
                        // S_T.jpg, the same for every save made from this screen.
                        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        Checks.checkNotNull(uri);
                        OutputStream imageOut = resolver.openOutputStream(uri);
                        Checks.checkNotNull(imageOut);
                        if (composedBitmap != null) {
                            // JPEG at quality 90; with a null composedBitmap the stream would be
                            // closed empty.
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
                    // Every exception raised in either branch lands here and shows the failure
                    // message in place of the success toast.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sendImage:
                // if the folder can't be created, the last shared image (if any) is sent again
                writeFile:
                {
                    try {
                        // Files under getFilesDir are private to the app, which is why sharing
                        // goes through the FileProvider URI below.
                        File parentDir = getFilesDir();
                        imagesDir = new File(parentDir, "images");
                        if (!imagesDir.exists()) {
                            Checks.checkNotNull(imagesDir);
                            if (!imagesDir.mkdirs()) break writeFile;
                        }
                        // Hides the fileName field; the leading slash lets the concatenation below
                        // produce images/<timeStamp>.jpg.
                        String fileName = "/" + timeStamp + ".jpg";
                        // Uses the File's path text joined with the name, so each send from this
                        // screen overwrites the same file.
                        FileOutputStream outputStream = new FileOutputStream(imagesDir + fileName);
                        if (composedBitmap != null) {
                            composedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        }
                        outputStream.close();
                        // The child name is resolved under imagesDir, naming the file just
                        // written.
                        imageFile = new File(imagesDir, fileName);
                        // The provider with this authority must be declared and must cover the
                        // images folder, or getUriForFile rejects the file.
                        String authority = getPackageName() + ".fileprovider";
                        Checks.checkNotNull(imageFile);
                        imageUri = FileProvider.getUriForFile(this, authority, imageFile);
                    } catch (IOException e) {
                        // Clearing the URI on a write error makes the null check below end the
                        // click.
                        e.printStackTrace();
                        imageUri = null;
                    }
                }

                // Null when no send has produced a URI or the last write failed, so an older file
                // is never sent.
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
                // The raw-URI ClipData lets the read and write grants below reach the app picked
                // in the chooser.
                shareIntent.setClipData(ClipData.newRawUri("", imageUri));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_title)));
                break;
            case R.id.getCam:
                // Starts the camera screen on top of this one.
                startActivity(new Intent(this, CamCapture.class));
                break;
            default:
                return;
        }
    }

    /**
     * Stops the loading timer, so that it does not finish on a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without the cancel, a pending onFinish could still try to change the views of a
        // destroyed screen.
        loadingTimer.cancel();
    }
}
