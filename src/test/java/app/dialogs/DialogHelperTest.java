package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.princess.howtodraw.HomePage;
import com.princess.howtodraw.R;

import database.FavoriteDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import model.ColoringModel;
import model.ToolItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogHelperTest {
    private final Activity activity = Robolectric.buildActivity(HomePage.class).setup().get();

    static File savedFile(Activity activity, String folder, String name) throws Exception {
        File dir = new File(activity.getExternalFilesDir(null), "PrincessPaint/" + folder);
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        return file;
    }

    @Test
    public void savedColoringsDropDuplicatesAndKeepOrder() {
        assertTrue(DialogHelper.loadColoringModels(activity).isEmpty());
        ColoringModel first = new ColoringModel("/a.png", 1);
        ColoringModel second = new ColoringModel("/b.png", 2);
        DialogHelper.saveColoringModels(activity, Arrays.asList(first, second, new ColoringModel("/a.png", 1)));
        assertEquals(Arrays.asList(first, second), DialogHelper.loadColoringModels(activity));
        assertEquals(2, activity.getSharedPreferences("MyPref", 0).getInt("COLOR_MODEL", -1));
    }

    @Test
    public void favouriteTogglesPerPictureAndDrawingImagesCount() {
        assertEquals(0, DialogHelper.getFavoriteState(activity, 1));
        FavoriteDatabase favoriteDatabase = FavoriteDatabase.getInstance(activity);
        favoriteDatabase.open();
        favoriteDatabase.toggleFavorite(1);
        favoriteDatabase.close();
        assertEquals(1, DialogHelper.getFavoriteState(activity, 1));
        assertEquals(0, DialogHelper.getFavoriteState(activity, 2));
        assertEquals(2, DialogHelper.getImageCount(activity, 1));
        assertEquals(0, DialogHelper.getImageCount(activity, 99));
    }

    @Test
    public void filesAreListedPerFolder() throws Exception {
        assertTrue(DialogHelper.listColoringFiles(activity).isEmpty());
        File coloring = savedFile(activity, "Coloring", "1.png");
        File drawing = savedFile(activity, "Drawing", "2.png");
        assertEquals(List.of(coloring.getAbsolutePath()), DialogHelper.listColoringFiles(activity));
        assertEquals(List.of(drawing.getAbsolutePath()), DialogHelper.listDrawingFiles(activity));
        assertTrue(DialogHelper.containsFileInDir(activity, coloring.getAbsolutePath(), "/PrincessPaint/Coloring"));
        assertFalse(DialogHelper.containsFileInDir(activity, drawing.getAbsolutePath(), "/PrincessPaint/Coloring"));
        assertFalse(DialogHelper.containsFileInDir(activity, null, "/PrincessPaint/Coloring"));
    }

    @Test
    public void toolSetsPairSelectedAndUnselectedImages() {
        List<ToolItem> top = DialogHelper.getTopToolItems();
        assertEquals(5, top.size());
        assertEquals(R.drawable.back_selected, top.get(0).selected);
        assertEquals(R.drawable.back, top.get(0).unselected);
        assertNotSame(top, DialogHelper.getTopToolItems());
        assertEquals(R.drawable.fill_1, DialogHelper.getPaintToolItems().get(1).unselected);
        assertEquals(R.drawable.zoom_select, DialogHelper.getShapeToolItems().get(0).selected);
        assertEquals(R.drawable.undo, DialogHelper.getUndoToolItems().get(3).unselected);
    }

    @Test
    public void bitmapsLoadFromAssetsAndScale() {
        Bitmap picture = DialogHelper.loadAssetBitmap(activity, "pictures/1.png");
        assertEquals(320, picture.getWidth());
        Bitmap scaled = DialogHelper.scaleBitmap(picture, 100, 50);
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());
        assertEquals(picture.getPixel(160, 160), scaled.getPixel(50, 25));
        assertEquals(Color.WHITE, scaled.getPixel(1, 1));
    }

    @Test
    public void textIsCapitalizedOrPassedThrough() {
        assertEquals("Hello", DialogHelper.capitalize("hELLO"));
        assertEquals("as is", DialogHelper.passThrough("as is"));
    }
}
