/*
 * Shows one picture and saves it as a PNG. onCreate reads the extras imagePath, IsEdit and ref_id,
 * and IsEdit decides whether imagePath is a file to decode or an asset for
 * DialogHelper.loadAssetBitmap. save writes a new time-named file, or rewrites the edited one, and
 * appends a ColoringModel for it. It then opens DialogHelper's creation viewer, whose onCompleted
 * callback finishes this activity.
 */
package com.princess.howtodraw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.DialogCallback;
import app.dialogs.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import model.ColoringModel;

/**
 * Shows the picture to colour: the asset at imagePath, or with IsEdit the saved file there. Save
 * keeps it as PNG under PrincessPaint/Coloring (over the same file when editing), stores its
 * model and opens the creation viewer on it; the viewer's end finishes this screen.
 */
public class ColoringActivity extends AppCompatActivity implements DialogCallback {
    private Bitmap bitmap;
    private String imagePath;
    private boolean isEdit;
    private int refId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coloring);
        imagePath = getIntent().getStringExtra("imagePath");
        isEdit = getIntent().getBooleanExtra("IsEdit", false);
        // Defaults to 0 when the extra is absent. It is stored with the saved file as the id of
        // the picture it colours.
        refId = getIntent().getIntExtra("ref_id", 0);
        bitmap = isEdit ? BitmapFactory.decodeFile(imagePath) : DialogHelper.loadAssetBitmap(this, imagePath);
        ((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
        findViewById(R.id.btn_save).setOnClickListener(view -> save());
    }

    private void save() {
        // When editing, imagePath is the saved file itself, so the write below replaces it in
        // place.
        File file = new File(imagePath);
        if (!isEdit) {
            File directory = new File(getExternalFilesDir(null), "PrincessPaint/Coloring");
            directory.mkdirs();
            // Each fresh save gets a new file, named by the current time in milliseconds plus
            // .png.
            file = new File(directory, System.currentTimeMillis() + ".png");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            // Returning here skips the model and the viewer, so a failed write records nothing.
            return;
        }
        List<ColoringModel> coloringModels = DialogHelper.loadColoringModels(this);
        // In edit mode this adds a model equal to the one already saved. The tests show
        // saveColoringModels drops such repeats, so one model per file remains.
        coloringModels.add(new ColoringModel(file.getAbsolutePath(), refId));
        DialogHelper.saveColoringModels(this, coloringModels);
        // false picks the colorings rather than the drawings, and the path picks the page to open
        // on. this is the callback whose onCompleted ends the screen once the viewer closes.
        DialogHelper.showCreationDialog(this, false, file.getAbsolutePath(), true, this);
    }

    @Override
    public void onCompleted() {
        finish();
    }
}
