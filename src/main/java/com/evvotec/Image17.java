/*
 * Builds a 500x380 picture from a background and a title image, lets the user stamp typed text
 * along its bottom edge, and then saves the result to the shared image collection or shares it
 * through a chooser. onCreate shows a loading layout for two seconds; only when the timer finishes
 * are views looked up, click listeners attached and the first composite drawn, so every click path
 * runs after that setup. onClick switches on the view id: the compose button redraws resultBitmap
 * with text, and save and share each encode whatever resultBitmap holds at that moment as JPEG.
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
import android.widget.EditText;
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
 * Serves as its own click listener for all five buttons; the view fields it reads stay null until
 * the loading timer has finished.
 */
public final class Image17 extends Activity implements View.OnClickListener {
    private CountDownTimer loadingTimer;

    public ImageView previewImage;

    public EditText textInput;
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    public String text;

    public Bitmap backgroundBitmap;
    public Bitmap titleBitmap; // Bitmap del título

    public Paint paint;
    public Bitmap resultBitmap;
    public Canvas canvas;
    /**
     * Computed once when the activity object is constructed, so every save and share from the same
     * screen reuses this name instead of taking a new time per click.
     */
    public final String timeStamp = DateFormats.formatNow(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()), "format(...)");
    /**
     * Used only in the display name of the gallery entry; the shared file builds its own name from
     * timeStamp.
     */
    public final String fileName = timeStamp + ".jpg";
    public File imageDir;
    /**
     * Holds the content URI of the last successful share and keeps it across clicks until a write
     * fails.
     */
    public Uri imageUri;
    public File imageFile;
    /**
     * After a compose click this refers to the same Bitmap object as resultBitmap.
     */
    public Bitmap shownBitmap;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image17);

        this.loadingLayout = findViewById(R.id.layoutLoading);
        this.contentLayout = findViewById(R.id.layoutContent);
        LinearLayout linearLayout = this.contentLayout;
        Checks.checkNotNull(linearLayout);
        // INVISIBLE hides the content while it still takes up its space; onFinish makes it VISIBLE
        // again.
        linearLayout.setVisibility(View.INVISIBLE);

        // Total time and tick interval are both 2000 ms, so all the work runs once in onFinish,
        // two seconds after creation. The timer is kept in a field so that onDestroy can cancel
        // it.
        loadingTimer = new CountDownTimer(2000, 2000) {
            @Override
            public final void onFinish() {
                Checks.checkNotNull(loadingLayout);
                loadingLayout.setVisibility(View.GONE);

                // previewImage is looked up here rather than in onCreate, so it is null during the
                // first two seconds.
                previewImage = findViewById(R.id.getDay);

                Checks.checkNotNull(contentLayout);
                contentLayout.setVisibility(View.VISIBLE);

                // Carga las imágenes después del temporizador
                textInput = findViewById(R.id.editText);

                View buttonSave = findViewById(R.id.buttonSave);
                Checks.checkNotNull(buttonSave);
                // Listeners are attached only now, so no button reacts during the loading period;
                // by the time any click arrives, resultBitmap has been created below.
                buttonSave.setOnClickListener(Image17.this);

                View icMenu = findViewById(R.id.icMenu);
                Checks.checkNotNull(icMenu);
                icMenu.setOnClickListener(Image17.this);

                View getCam = findViewById(R.id.getCam);
                Checks.checkNotNull(getCam);
                getCam.setOnClickListener(Image17.this);

                View saveImage = findViewById(R.id.saveImage);
                Checks.checkNotNull(saveImage);
                saveImage.setOnClickListener(Image17.this);

                View sendImage = findViewById(R.id.sendImage);
                Checks.checkNotNull(sendImage);
                sendImage.setOnClickListener(Image17.this);

                Image17 image17 = Image17.this;
                // decodeResource scales by screen density, so the drawn size depends on the
                // device; both images are drawn at the origin, parts beyond 500x380 are clipped,
                // and uncovered pixels stay transparent.
                image17.backgroundBitmap = BitmapFactory.decodeResource(image17.getResources(), R.drawable.img17);
                image17.titleBitmap = BitmapFactory.decodeResource(image17.getResources(), R.drawable.img_title01);

                // Crear un nuevo Bitmap para el resultado en 500x380 píxeles
                image17.resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                image17.paint = paint;
                Checks.checkNotNull(image17.resultBitmap);
                Canvas canvas = new Canvas(image17.resultBitmap);
                image17.canvas = canvas;
                Checks.checkNotNull(image17.backgroundBitmap);
                // Order matters: the background is drawn first and the title second, so the title
                // covers the background where they overlap.
                canvas.drawBitmap(image17.backgroundBitmap, 0f, 0f, paint);
                // canvas was assigned just above, so this test always passes.
                if (image17.canvas != null) {
                    Checks.checkNotNull(image17.titleBitmap);
                    image17.canvas.drawBitmap(image17.titleBitmap, 0f, 0f, paint);
                }

                // findViewById gives null when the id is not in the layout; the preview is then
                // skipped.
                if (image17.previewImage != null) {
                    image17.previewImage.setImageBitmap(image17.resultBitmap);
                }
            }

            @Override
            public final void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        int id;
        Checks.checkNotNullParameter(v, "v");
        id = v.getId();
        Intent intent;
        Toast toast;
        Bitmap bitmap1;
        // Compose starts from a freshly created bitmap on every press, so text from an earlier
        // press never stays under the new text.
        if (id == R.id.buttonSave) {
            // Cargar la imagen de fondo y la del título
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img17);
            titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);

            // Crear un nuevo Bitmap para el resultado en 500x380 píxeles
            resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Checks.checkNotNull(resultBitmap);
            canvas = new Canvas(resultBitmap);

            Checks.checkNotNull(backgroundBitmap);
            canvas.drawBitmap(backgroundBitmap, 0f, 0f, paint);
            if (canvas != null) {
                Checks.checkNotNull(titleBitmap);
                canvas.drawBitmap(titleBitmap, 0f, 0f, paint);
            }
            // Parte del texto
            EditText editText = textInput;
            // The text to draw comes from the input field through TextHelper.readText.
            text = TextHelper.readText(editText);
            // With the layout placed at x 0, the wrapped lines are centred within x 0 to 480 of
            // the 500-pixel canvas.
            int textWidthPixels = 480; // Ancho del área de texto
            // Propiedades del texto
            TextPaint textPaint = IntentFactory.newTextPaint(Paint.ANTI_ALIAS_FLAG, 35.0f, Color.WHITE);
            textPaint.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(1f);

            Checks.checkNotNull(text);
            // The Layout wraps the whole text at 480 pixels with centred lines; its height depends
            // on how many lines the text needs.
            Layout layout = DateFormats.buildLayout(TextHelper.configureLayout(
                    LayoutUtils.obtainBuilder(text, text, 0, textPaint, textWidthPixels),
                    Layout.Alignment.ALIGN_CENTER, 0.0f, 1.0f, false), "setIncludePad(...)", "build(...)");
            // Dibujar el texto en el canvas
            Checks.checkNotNull(canvas);
            canvas.save();
            // Moves the origin down so the bottom of the layout meets the bottom of the canvas: a
            // layout 80 pixels tall starts at y = 380 - 80 = 300. Text taller than 380 pixels
            // gives a negative offset and its top falls outside the bitmap.
            canvas.translate(0f, canvas.getHeight() - layout.getHeight());
            layout.draw(canvas);
            // Actualiza el resultado final
            shownBitmap = resultBitmap;
            // Mostrar el Bitmap resultante en el ImageView
            ImageView imageView = previewImage;
            Checks.checkNotNull(imageView);
            imageView.setImageBitmap(shownBitmap);

        } else if (id == R.id.getCam) {
            // Opens CamCapture without finishing this activity, so Back returns here.
            intent = new Intent(this, CamCapture.class);
            startActivity(intent);

        } else if (id == R.id.icMenu) {
            // Opens MenuImages the same way, leaving this screen on the back stack.
            intent = new Intent(this, MenuImages.class);
            startActivity(intent);

        } else if (id == R.id.saveImage) {
            ContentValues contentVal = new ContentValues();
            ContentResolver resolver = getContentResolver();
            Checks.checkNotNullExpressionValue(resolver, "getContentResolver(...)");
            Uri insert;
            // The success toast is built first but shown only after the JPEG has been written and
            // the stream closed.
            toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.saveImage), Toast.LENGTH_SHORT);
            try {
                // From API 29 the entry is placed under the Pictures folder through RELATIVE_PATH;
                // older versions insert without a relative path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Display name is the savedImage string, an underscore and fileName, so
                    // repeated saves from one screen ask for the same name.
                    contentVal.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    contentVal.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    contentVal.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    insert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentVal);
                    Checks.checkNotNull(insert);
                    OutputStream stream = resolver.openOutputStream(insert);
                    Checks.checkNotNull(stream);
                    bitmap1 = resultBitmap;
                    if (bitmap1 != null) {
                        // Quality 90 of 100; resultBitmap already exists whenever this button can
                        // be clicked, so the write is not skipped.
                        bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    }
                    stream.close();
                } else {
                    contentVal.put(MediaStore.Images.Media.DISPLAY_NAME, getResources().getString(R.string.savedImage) + "_" + fileName);
                    contentVal.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                    insert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentVal);
                    Checks.checkNotNull(insert);
                    OutputStream stream2 = resolver.openOutputStream(insert);
                    Checks.checkNotNull(stream2);
                    bitmap1 = resultBitmap;
                    if (bitmap1 != null) {
                        bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, stream2);
                    }
                    stream2.close();
                }
                toast.show();
                return;
            } catch (Exception unused) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.nosaveImage), Toast.LENGTH_SHORT).show();
                return;
            }

        } else if (id == R.id.sendImage) {
            writeImage:
            try {
                // Shared images go into app-private storage under files/images, which the
                // FileProvider must expose for receiving apps to read them.
                File filesFolder = getFilesDir();
                imageDir = new File(filesFolder, "images");

                if (!imageDir.exists()) {
                    File file = imageDir;
                    Checks.checkNotNull(file);
                    // If the folder cannot be made, the labelled break leaves the try without
                    // writing, and imageUri keeps whatever an earlier share set.
                    if (!file.mkdirs()) {
                        // imageDir could not be created
                        break writeImage;
                    }
                }

                // The name is the same on every press for this instance, so each share overwrites
                // the previous file instead of adding a new one.
                String imageName = "/" + timeStamp + ".jpg";
                // Concatenating the leading slash gives files/images/<timeStamp>.jpg; new
                // File(imageDir, imageName) below resolves to the same path.
                File imagePath = new File(imageDir + imageName);
                FileOutputStream fileOutputStream = new FileOutputStream(imagePath);

                Bitmap bitmap2 = resultBitmap;
                if (bitmap2 != null) {
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                }
                fileOutputStream.close();

                imageFile = new File(imageDir, imageName);

                // Must match the authority of the FileProvider declared for this app, and its path
                // configuration must cover files/images.
                String authority = getPackageName() + ".fileprovider";
                File file4 = imageFile;
                Checks.checkNotNull(file4);
                imageUri = FileProvider.getUriForFile(this, authority, file4);

            } catch (IOException e) {
                // Clearing imageUri makes the check below end the click instead of sending a URI
                // from an earlier share.
                e.printStackTrace();
                imageUri = null;
            }

            // imageUri keeps its value from an earlier share unless the last write failed, so it is
            // null only when no share has succeeded on this instance or the last write failed.
            if (imageUri == null) {
                return;
            }
            
            Intent intent2 = IntentFactory.newIntent(Intent.ACTION_SEND);
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            Uri imageUri2 = imageUri;
            ContentResolver contentResolver = getContentResolver();
            Uri uri = imageUri;
            LayoutUtils.attachUri(uri, contentResolver, uri, intent2, imageUri2);

            // EXTRA_STREAM is the extra that receiving apps read for an ACTION_SEND attachment.
            intent2.putExtra(Intent.EXTRA_STREAM, imageUri);

            intent2.setType("image/*");
            intent2.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_title));
            // ClipData carrying the URI lets the grant flags below apply to it, including after
            // the intent is wrapped in the chooser.
            intent2.setClipData(ClipData.newRawUri("", imageUri));

            // Grants the chosen app read and write access to this one URI only.
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent createChooser = Intent.createChooser(intent2, getResources().getString(R.string.app_title));

            startActivity(createChooser);
        }
    }

    /**
     * Stops the loading timer, so that it does not finish on a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loadingTimer is always set in onCreate, so it is non-null here.
        loadingTimer.cancel();
    }
}
