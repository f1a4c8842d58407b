/*
 * Start screen built from the asset folder pictures, where each file name without its extension
 * must parse as the picture's integer id: 2.png gives id 2 and path pictures/2.png. Each picture
 * becomes an equally wide ImageView. Its click stores the id and path in fields and opens
 * DialogHelper's picture dialog with this activity as EditorListener. The dialog then calls
 * onDrawingSelected or onColoringSelected, and both read those fields. The three buttons open the
 * colorings viewer, the drawings viewer and the rating dialog.
 */
package com.princess.howtodraw;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.DialogHelper;
import app.dialogs.EditorListener;

import database.FavoriteDatabase;

import java.io.IOException;
import java.util.List;

/**
 * The start screen: the bundled pictures, assets/pictures/&lt;id&gt;.png, and buttons to the saved
 * colorings, the saved drawings and the rating. A picture opens the picture dialog, whose choices
 * come back here.
 */
public class HomePage extends AppCompatActivity implements EditorListener {
    /**
     * These stay 0 and null until a picture is tapped. Every tap overwrites them, so the callbacks
     * act on the last picture tapped.
     */
    private int pictureId;
    private String picturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        LinearLayout pictures = findViewById(R.id.pictures);
        try {
            for (String name : getAssets().list("pictures")) {
                // A name with no dot makes lastIndexOf return -1, and substring then throws. A
                // non-numeric stem throws NumberFormatException. Either one stops onCreate.
                int id = Integer.parseInt(name.substring(0, name.lastIndexOf('.')));
                String path = "pictures/" + name;
                ImageView picture = new ImageView(this);
                picture.setAdjustViewBounds(true);
                picture.setImageBitmap(DialogHelper.loadAssetBitmap(this, path));
                picture.setOnClickListener(view -> {
                    pictureId = id;
                    picturePath = path;
                    DialogHelper.showImageDialog(id, this, path, this);
                });
                // Width 0 with weight 1 splits the row equally, so two pictures get half the width
                // each.
                pictures.addView(picture, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        } catch (IOException e) {
            // A failed asset listing becomes an unchecked exception, because the screen cannot be
            // built without its pictures.
            throw new IllegalStateException("cannot list the pictures", e);
        }
        // false lists the saved colorings and true the saved drawings. With no path and no
        // callback, the viewer opens without a page chosen by the caller.
        findViewById(R.id.btn_my_colorings).setOnClickListener(view -> DialogHelper.showCreationDialog(this, false, null, false, null));
        findViewById(R.id.btn_my_drawings).setOnClickListener(view -> DialogHelper.showCreationDialog(this, true, null, false, null));
        findViewById(R.id.btn_rate).setOnClickListener(view -> DialogHelper.showRatingDialog(this));
    }

    /**
     * The picture dialog's Drawing: shows the picture's first drawing image.
     */
    @Override
    public void onDrawingSelected() {
        // Each call gets a new handle from getInstance, opened for this one query and closed
        // before the dialog is shown.
        FavoriteDatabase favoriteDatabase = FavoriteDatabase.getInstance(this);
        favoriteDatabase.open();
        List<String> images = favoriteDatabase.getImages(pictureId);
        favoriteDatabase.close();
        // get(0) throws on an empty list, so this needs the picture to have at least one drawing
        // image.
        DialogHelper.showDisplayDialog(this, images.get(0));
    }

    @Override
    public void onColoringSelected() {
        Intent intent = new Intent(this, ColoringActivity.class);
        // No IsEdit extra is put, so ColoringActivity treats the path as an asset.
        intent.putExtra("imagePath", picturePath);
        intent.putExtra("ref_id", pictureId);
        startActivity(intent);
    }

    /**
     * Cancelling leaves the screen as it is.
     */
    @Override
    public void onCancel() {
    }
}
