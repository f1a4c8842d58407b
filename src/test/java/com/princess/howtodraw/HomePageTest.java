/*
 * Robolectric tests that drive HomePage as a user would: the picture row, the picture dialog's
 * favourite and cancel, its Drawing and Coloring choices, and ColoringActivity's save and edit
 * through to the creation viewer. Each test gets a fresh HomePage set up through its whole start.
 * tapPicture clicks the row child at an index and returns the dialog that click opened. Index 0 is
 * picture 1 and index 1 is picture 2, with path pictures/2.png.
 */
package com.princess.howtodraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static app.dialogs.DialogHelperTest.imageOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dialogs.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import model.ColoringModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest {
    /**
     * JUnit builds a new test object for each test method, so no test sees another test's
     * activity.
     */
    private final HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();

    private Dialog tapPicture(int index) {
        ((LinearLayout) home.findViewById(R.id.pictures)).getChildAt(index).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The README's start command: also saves what the screen shows as target/home.png.
     */
    @Test
    public void startShowsPicturesAndButtons() throws Exception {
        // The assets hold two pictures, so the row has two children.
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.pictures)).getChildCount());
        assertEquals("My colorings", ((Button) home.findViewById(R.id.btn_my_colorings)).getText().toString());
        assertEquals("My drawings", ((Button) home.findViewById(R.id.btn_my_drawings)).getText().toString());
        assertEquals("Rate", ((Button) home.findViewById(R.id.btn_rate)).getText().toString());

        View screen = home.getWindow().getDecorView();
        // Native graphics mode gives the drawn bitmap real pixels. The file goes to target/
        // relative to the working directory, which mkdirs creates first.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void pictureDialogFavouriteFollowsDatabaseAndCancelCloses() {
        Dialog dialog = tapPicture(0);
        // An unmarked picture shows un_fav_select_1.
        assertEquals(R.drawable.un_fav_select_1, imageOf(dialog, R.id.img_fav));
        dialog.findViewById(R.id.img_fav).performClick();
        // A click toggles the database, shows fav_red_unselect and stores 1 for picture 1. A
        // second click goes back to the unmarked state.
        assertEquals(R.drawable.fav_red_unselect, imageOf(dialog, R.id.img_fav));
        assertEquals(1, DialogHelper.getFavoriteState(home, 1));
        dialog.findViewById(R.id.img_fav).performClick();
        assertEquals(R.drawable.un_fav_select_1, imageOf(dialog, R.id.img_fav));

        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and starts no activity.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void drawingShowsFirstDrawingImageOrError() {
        Dialog dialog = tapPicture(0);
        dialog.findViewById(R.id.btn_drawing).performClick();
        // Drawing closes the picture dialog and opens a separate display dialog.
        assertFalse(dialog.isShowing());
        Dialog display = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, display);
        Bitmap shown = ((BitmapDrawable) ((ImageView) display.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // sameAs compares pixels with drawing/1/1.png, the first of picture 1's images in path
        // order.
        assertTrue(shown.sameAs(DialogHelper.loadAssetBitmap(home, "drawing/1/1.png")));
        display.findViewById(R.id.btn_close).performClick();
        assertFalse(display.isShowing());

        DialogHelper.showImageDialog(99, home, "pictures/1.png", home);
        Dialog noImages = ShadowDialog.getLatestDialog();
        noImages.findViewById(R.id.btn_drawing).performClick();
        // Id 99 has no drawing images, so Drawing shows the images_error toast and leaves the
        // dialog open.
        assertEquals(home.getString(R.string.images_error), ShadowToast.getTextOfLatestToast());
        assertTrue(noImages.isShowing());
    }

    @Test
    public void coloringSavesThePictureAndOpensTheViewer() {
        Dialog dialog = tapPicture(1);
        dialog.findViewById(R.id.btn_coloring).performClick();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ColoringActivity.class.getName(), intent.getComponent().getClassName());
        // Coloring passes the asset path and the picture id, with no IsEdit extra.
        assertEquals("pictures/2.png", intent.getStringExtra("imagePath"));
        assertEquals(2, intent.getIntExtra("ref_id", 0));

        // Built from the recorded intent, so ColoringActivity loads the picture from the assets.
        ColoringActivity coloring = Robolectric.buildActivity(ColoringActivity.class, intent).setup().get();
        coloring.findViewById(R.id.btn_save).performClick();
        List<String> files = DialogHelper.listColoringFiles(coloring);
        assertEquals(1, files.size());
        // One file and one model linking it to picture 2.
        assertEquals(List.of(new ColoringModel(files.get(0), 2)), DialogHelper.loadColoringModels(coloring));
        // Save leaves the creation viewer showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Editing saves over the same file and keeps one model; the viewer's Close ends the screen.
        Intent edit = new Intent(coloring, ColoringActivity.class).putExtra("imagePath", files.get(0))
                .putExtra("IsEdit", true).putExtra("ref_id", 2);
        ColoringActivity editing = Robolectric.buildActivity(ColoringActivity.class, edit).setup().get();
        editing.findViewById(R.id.btn_save).performClick();
        // The file list is unchanged, because the edit wrote over the same file.
        assertEquals(files, DialogHelper.listColoringFiles(editing));
        // Still one model, since the repeat added on save is dropped.
        assertEquals(1, DialogHelper.loadColoringModels(editing).size());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        // Close runs the viewer's callback, and ColoringActivity's onCompleted finishes the
        // screen.
        assertTrue(editing.isFinishing());
    }
}
