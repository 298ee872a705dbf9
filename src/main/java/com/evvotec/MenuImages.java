/*
 * Builds a menu of 24 picture thumbnails and opens a separate activity for whichever one is
 * tapped. onCreate fills three shared fields, byteImage, imageBitmap and titleBitmap, for one slot
 * at a time and then calls drawThumbnail. drawThumbnail reads those fields to compose a captioned
 * 500 by 380 bitmap, then attaches that bitmap and this click listener to the view. The fields
 * must therefore be set before each call, and each call overwrites resultBitmap. onClick maps the
 * tapped view's id to one of the activities Image01 to Image24.
 */
package com.evvotec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import images.com.imagens.R;

import loader.ImageLoader;

import permissions.PermissionRequester;

public final class MenuImages extends Activity implements View.OnClickListener {
    /**
     * Holds the view of the slot being drawn; once onCreate finishes it refers to the last slot,
     * img24.
     */
    public ImageView byteImage;
    public Bitmap imageBitmap;
    /**
     * Replaced on every drawThumbnail call, so it keeps only the most recent composition.
     */
    public Bitmap resultBitmap;
    public Bitmap titleBitmap;

    /**
     * Composes the current slot from the three shared fields, so callers must set byteImage,
     * imageBitmap and titleBitmap for the same slot first.
     */
    public final void drawThumbnail() {
        // The caption comes from the same string resource for every slot; only the picture and
        // title vary.
        String string = getString(R.string.textEditImg);

        // A new bitmap is made on each call, so thumbnails already set on earlier views are not
        // drawn over by later calls.
        this.resultBitmap = Bitmap.createBitmap(500, 380, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(this.resultBitmap);
        // A null source rectangle means the whole picture is used, stretched to 500 by 345
        // regardless of its aspect ratio, which leaves the bottom 35 pixels (345 to 380)
        // transparent for the caption.
        canvas.drawBitmap(this.imageBitmap, null, new RectF(0.0f, 0.0f, 500.0f, 345.0f), paint);
        // Drawn after the picture and unscaled, so the title covers the picture wherever they
        // overlap.
        canvas.drawBitmap(this.titleBitmap, 0.0f, 0.0f, paint);
        paint.setTextSize(20.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.YELLOW);
        // With CENTER alignment, x is the midpoint of the text: a canvas width of 500 gives 500 /
        // 2 - 2 = 248, two pixels left of center. Baseline 365 sits inside the caption strip, 20
        // pixels below its top edge at 345.
        canvas.drawText(string, (float) ((canvas.getWidth() / 2) - 2), 365.0f, paint);
        // A slot with no matching view gets no image and no listener, but resultBitmap is still
        // replaced.
        if (this.byteImage != null) {
            this.byteImage.setImageBitmap(this.resultBitmap);
            // Only views that reach this line send clicks to onClick, so the id checks there cover
            // exactly these 24 slots.
            this.byteImage.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent;
        // Each img id maps to the activity with the same number; for example, img07 opens Image07.
        if (id == R.id.img01) {
            intent = new Intent(this, Image01.class);
        } else if (id == R.id.img02) {
            intent = new Intent(this, Image02.class);
        } else if (id == R.id.img03) {
            intent = new Intent(this, Image03.class);
        } else if (id == R.id.img04) {
            intent = new Intent(this, Image04.class);
        } else if (id == R.id.img05) {
            intent = new Intent(this, Image05.class);
        } else if (id == R.id.img06) {
            intent = new Intent(this, Image06.class);
        } else if (id == R.id.img07) {
            intent = new Intent(this, Image07.class);
        } else if (id == R.id.img08) {
            intent = new Intent(this, Image08.class);
        } else if (id == R.id.img09) {
            intent = new Intent(this, Image09.class);
        } else if (id == R.id.img10) {
            intent = new Intent(this, Image10.class);
        } else if (id == R.id.img11) {
            intent = new Intent(this, Image11.class);
        } else if (id == R.id.img12) {
            intent = new Intent(this, Image12.class);
        } else if (id == R.id.img13) {
            intent = new Intent(this, Image13.class);
        } else if (id == R.id.img14) {
            intent = new Intent(this, Image14.class);
        } else if (id == R.id.img15) {
            intent = new Intent(this, Image15.class);
        } else if (id == R.id.img16) {
            intent = new Intent(this, Image16.class);
        } else if (id == R.id.img17) {
            intent = new Intent(this, Image17.class);
        } else if (id == R.id.img18) {
            intent = new Intent(this, Image18.class);
        } else if (id == R.id.img19) {
            intent = new Intent(this, Image19.class);
        } else if (id == R.id.img20) {
            intent = new Intent(this, Image20.class);
        } else if (id == R.id.img21) {
            intent = new Intent(this, Image21.class);
        } else if (id == R.id.img22) {
            intent = new Intent(this, Image22.class);
        } else if (id == R.id.img23) {
            intent = new Intent(this, Image23.class);
        } else if (id == R.id.img24) {
            intent = new Intent(this, Image24.class);
        } else {
            // Any other id returns without starting an activity.
            return;
        }
        // The chosen activity opens on top of this one, and the menu stays on the back stack.
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.menu_images);
        // Asks for the external storage write permission with request code 1; onCreate does not
        // wait for or check the answer before loading the images below.
        PermissionRequester.request(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        // Each slot follows the same four steps in order: find the view, load the picture through
        // ImageLoader with that view, decode the title overlay, then call drawThumbnail.
        this.byteImage = findViewById(R.id.img01);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img01);
        // Title overlays cycle through four resources: slot n uses title ((n - 1) mod 4) + 1, so
        // img05 uses img_title01 and img07 uses (6 mod 4) + 1 = 3, which is img_title03.
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        // Must come after both loads for the slot; called any earlier, it would compose the
        // previous slot's picture or title onto this view.
        drawThumbnail();
        this.byteImage = findViewById(R.id.img02);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img02);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img03);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img03);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img04);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img04);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img05);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img05);
        // From img05 on, the title sequence starts again at img_title01, as the formula above
        // gives.
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img06);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img06);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img07);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img07);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img08);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img08);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img09);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img09);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img10);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img10);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img11);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img11);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img12);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img12);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img13);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img13);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img14);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img14);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img15);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img15);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img16);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img16);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img17);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img17);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img18);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img18);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img19);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img19);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img20);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img20);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img21);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img21);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title01);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img22);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img22);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title02);
        drawThumbnail();
        this.byteImage = findViewById(R.id.img23);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img23);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title03);
        drawThumbnail();
        // Last slot; after the call below, byteImage, imageBitmap, titleBitmap and resultBitmap
        // all hold img24's values.
        this.byteImage = findViewById(R.id.img24);
        this.imageBitmap = ImageLoader.load(this.byteImage, this, R.drawable.img24);
        this.titleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_title04);
        drawThumbnail();
    }
}
