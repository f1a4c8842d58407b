/*
 * Robolectric tests for DialogHelper, run against a HomePage activity in native graphics mode so
 * that bitmaps hold real pixels. They cover the saved-coloring list in shared preferences,
 * favourites and image counts from FavoriteDatabase, listing of saved files, the tool image lists,
 * and bitmap loading and scaling. They also cover the creation viewer's arrows, edit, delete and
 * share, and the rating and feedback dialogs. Shared helpers create empty files under the app's
 * external files folder and read back which drawable resource an ImageView shows.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.viewpager.widget.ViewPager;

import com.princess.howtodraw.HomePage;
import com.princess.howtodraw.R;

import database.FavoriteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.ColoringModel;
import model.ToolItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogHelperTest {
    /**
     * JUnit makes a new test object for each test method, so every test starts its own fully set
     * up HomePage.
     */
    private final Activity activity = Robolectric.buildActivity(HomePage.class).setup().get();

    /**
     * Public and static so HomePageTest can reuse it. It returns the resource id that the
     * ImageView's drawable was created from, as recorded by Robolectric's shadow.
     */
    public static int imageOf(Dialog dialog, int id) {
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void touch(Dialog dialog, int id, int action) {
        // obtain takes down time, event time, action, x, y and meta state, so this is a touch at
        // the view's top-left corner. It goes straight to the view's touch listener.
        dialog.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * Three saved colorings with refIds 10, 11, 12 in the viewer's page order, their models saved
     * in the reverse order.
     */
    private List<String> threeColorings() throws Exception {
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            savedFile(activity, "Coloring", name);
        }
        // This listing order is the order the viewer pages through, so files index i matches page
        // i.
        List<String> files = DialogHelper.listColoringFiles(activity);
        List<ColoringModel> models = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            // add(0, ...) prepends, so files 0, 1 and 2 get refIds 10, 11 and 12, while the saved
            // list reads 12, 11, 10. Lookups must therefore go by path, not by position.
            models.add(0, new ColoringModel(files.get(i), 10 + i));
        }
        DialogHelper.saveColoringModels(activity, models);
        return files;
    }

    static File savedFile(Activity activity, String folder, String name) throws Exception {
        File dir = new File(activity.getExternalFilesDir(null), "PrincessPaint/" + folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // The file is empty, because these tests only need it to exist in the folder.
        file.createNewFile();
        return file;
    }

    @Test
    public void savedColoringsDropDuplicatesAndKeepOrder() {
        // Nothing is saved before the first save, so the load gives an empty list.
        assertTrue(DialogHelper.loadColoringModels(activity).isEmpty());
        ColoringModel first = new ColoringModel("/a.png", 1);
        ColoringModel second = new ColoringModel("/b.png", 2);
        // The third model equals the first under ColoringModel.equals, so only first and second
        // are kept, in their order.
        DialogHelper.saveColoringModels(activity, Arrays.asList(first, second, new ColoringModel("/a.png", 1)));
        assertEquals(Arrays.asList(first, second), DialogHelper.loadColoringModels(activity));
        // The COLOR_MODEL count in preferences MyPref (mode 0) holds 2, the number kept after the
        // repeat is dropped.
        assertEquals(2, activity.getSharedPreferences("MyPref", 0).getInt("COLOR_MODEL", -1));
    }

    @Test
    public void favouriteTogglesPerPictureAndDrawingImagesCount() {
        // A picture never marked reads 0, since getFavorite finds no row.
        assertEquals(0, DialogHelper.getFavoriteState(activity, 1));
        FavoriteDatabase favoriteDatabase = FavoriteDatabase.getInstance(activity);
        favoriteDatabase.open();
        // Own handle, closed before DialogHelper reads, so the toggled row is already written.
        favoriteDatabase.toggleFavorite(1);
        favoriteDatabase.close();
        assertEquals(1, DialogHelper.getFavoriteState(activity, 1));
        assertEquals(0, DialogHelper.getFavoriteState(activity, 2));
        // Picture 1 has two files under drawing/1, and id 99 has no rows at all.
        assertEquals(2, DialogHelper.getImageCount(activity, 1));
        assertEquals(0, DialogHelper.getImageCount(activity, 99));
    }

    @Test
    public void filesAreListedPerFolder() throws Exception {
        // The Coloring folder has no files yet, so the list starts empty.
        assertTrue(DialogHelper.listColoringFiles(activity).isEmpty());
        File coloring = savedFile(activity, "Coloring", "1.png");
        File drawing = savedFile(activity, "Drawing", "2.png");
        assertEquals(List.of(coloring.getAbsolutePath()), DialogHelper.listColoringFiles(activity));
        assertEquals(List.of(drawing.getAbsolutePath()), DialogHelper.listDrawingFiles(activity));
        // True only for a file under the given folder. A file under Drawing gives false, and so
        // does a null path.
        assertTrue(DialogHelper.containsFileInDir(activity, coloring.getAbsolutePath(), "/PrincessPaint/Coloring"));
        assertFalse(DialogHelper.containsFileInDir(activity, drawing.getAbsolutePath(), "/PrincessPaint/Coloring"));
        assertFalse(DialogHelper.containsFileInDir(activity, null, "/PrincessPaint/Coloring"));
    }

    @Test
    public void toolSetsPairSelectedAndUnselectedImages() {
        List<ToolItem> top = DialogHelper.getTopToolItems();
        // The top tool set has five items, and the first pairs back_selected with back.
        assertEquals(5, top.size());
        assertEquals(R.drawable.back_selected, top.get(0).selected);
        assertEquals(R.drawable.back, top.get(0).unselected);
        // Each call builds a new list object.
        assertNotSame(top, DialogHelper.getTopToolItems());
        assertEquals(R.drawable.fill_1, DialogHelper.getPaintToolItems().get(1).unselected);
        assertEquals(R.drawable.zoom_select, DialogHelper.getShapeToolItems().get(0).selected);
        assertEquals(R.drawable.undo, DialogHelper.getUndoToolItems().get(3).unselected);
    }

    @Test
    public void bitmapsLoadFromAssetsAndScale() {
        Bitmap picture = DialogHelper.loadAssetBitmap(activity, "pictures/1.png");
        assertEquals(320, picture.getWidth());
        // Scaling takes an explicit target of 100 by 50 pixels.
        Bitmap scaled = DialogHelper.scaleBitmap(picture, 100, 50);
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());
        // The source centre, (160, 160) in a 320-pixel-wide picture, lands on the result's centre,
        // (50, 25).
        assertEquals(picture.getPixel(160, 160), scaled.getPixel(50, 25));
        assertEquals(Color.WHITE, scaled.getPixel(1, 1));
    }

    @Test
    public void textIsCapitalizedOrPassedThrough() {
        // The first letter is raised and the rest lowered, so hELLO becomes Hello.
        assertEquals("Hello", DialogHelper.capitalize("hELLO"));
        assertEquals("as is", DialogHelper.passThrough("as is"));
    }

    @Test
    public void viewerPagesWithArrowsEditsTheShownPageAndCloses() throws Exception {
        List<String> files = threeColorings();
        int[] completed = {0};
        // Opens the colorings on files index 1, with a callback that counts onCompleted calls.
        DialogHelper.showCreationDialog(activity, false, files.get(1), true, () -> completed[0]++);
        Dialog viewer = ShadowDialog.getLatestDialog();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // The pager starts on the page of the path it was given, here page 1.
        assertEquals(1, pager.getCurrentItem());
        // On a middle page both arrows are active, which shows as blue.
        assertEquals(R.drawable.previous_blue, imageOf(viewer, R.id.btn_previous));
        assertEquals(R.drawable.forward_blue, imageOf(viewer, R.id.btn_next));

        touch(viewer, R.id.btn_next, MotionEvent.ACTION_DOWN);
        // Pressing down turns the arrow red, and the page does not move until the finger lifts.
        assertEquals(R.drawable.forward_red, imageOf(viewer, R.id.btn_next));
        touch(viewer, R.id.btn_next, MotionEvent.ACTION_UP);
        assertEquals(2, pager.getCurrentItem());
        // On the last page, page 2, the next arrow shows as disabled.
        assertEquals(R.drawable.forward_disable, imageOf(viewer, R.id.btn_next));
        // A swipe moves the arrows' page too.
        pager.setCurrentItem(0);
        assertEquals(R.drawable.previous_disable, imageOf(viewer, R.id.btn_previous));
        touch(viewer, R.id.btn_next, MotionEvent.ACTION_UP);
        assertEquals(1, pager.getCurrentItem());
        touch(viewer, R.id.btn_previous, MotionEvent.ACTION_UP);
        assertEquals(0, pager.getCurrentItem());
        // Back on page 0, the previous arrow is disabled again while next is active.
        assertEquals(R.drawable.previous_disable, imageOf(viewer, R.id.btn_previous));
        assertEquals(R.drawable.forward_blue, imageOf(viewer, R.id.btn_next));

        viewer.findViewById(R.id.btn_edit_image).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // Edit uses the page shown now, not the page opened, and finds refId 10 by path even
        // though the models are saved in reverse order.
        assertEquals(files.get(0), edit.getStringExtra("imagePath"));
        assertTrue(edit.getBooleanExtra("IsEdit", false));
        assertEquals(10, edit.getIntExtra("ref_id", 0));

        viewer.findViewById(R.id.btn_close).performClick();
        // Close runs the callback exactly once and dismisses the viewer.
        assertEquals(1, completed[0]);
        assertFalse(viewer.isShowing());

        DialogHelper.showCreationDialog(activity, true, null, false, null);
        Dialog drawings = ShadowDialog.getLatestDialog();
        // The drawings viewer hides edit, delete and share.
        assertEquals(View.GONE, drawings.findViewById(R.id.btn_edit_image).getVisibility());
        assertEquals(View.GONE, drawings.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.GONE, drawings.findViewById(R.id.btn_share).getVisibility());
        // No drawing files exist in this test, so both arrows are disabled.
        assertEquals(R.drawable.previous_disable, imageOf(drawings, R.id.btn_previous));
        assertEquals(R.drawable.forward_disable, imageOf(drawings, R.id.btn_next));
    }

    private void deleteShownPage(boolean confirm) {
        // Delete opens a confirmation dialog. btn_right confirms and btn_close keeps the file, and
        // either way the confirmation closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(confirm ? R.id.btn_right : R.id.btn_close).performClick();
        assertFalse(ask.isShowing());
    }

    @Test
    public void deleteKeepsOnCancelAndOtherwiseDropsFileAndModel() throws Exception {
        List<String> files = threeColorings();
        int[] completed = {0};
        DialogHelper.showCreationDialog(activity, false, files.get(0), true, () -> completed[0]++);
        deleteShownPage(false);
        // Cancelling leaves all three files in place.
        assertEquals(files, DialogHelper.listColoringFiles(activity));

        // Another page than the opened one: the viewer opens again on what is left.
        DialogHelper.showCreationDialog(activity, false, files.get(0), true, () -> completed[0]++);
        ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewPager)).setCurrentItem(1);
        deleteShownPage(true);
        // Deleting page 1 removes files index 1 along with its model, refId 11.
        assertFalse(new File(files.get(1)).exists());
        // The remaining models keep their saved order, 12 and then 10.
        assertEquals(List.of(new ColoringModel(files.get(2), 12), new ColoringModel(files.get(0), 10)),
                DialogHelper.loadColoringModels(activity));
        // The latest dialog is the viewer reopened on what is left, and the callback has not run.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, completed[0]);

        // The opened file: ads on ends in the callback, ads off in HomePage.
        DialogHelper.showCreationDialog(activity, false, files.get(0), true, () -> completed[0]++);
        deleteShownPage(true);
        // With the fourth argument true, deleting the page it opened on ends in the callback.
        assertEquals(1, completed[0]);
        assertFalse(new File(files.get(0)).exists());
        DialogHelper.showCreationDialog(activity, false, files.get(2), false, null);
        deleteShownPage(true);
        // With false and no callback, deleting the opened page starts HomePage instead.
        assertEquals(HomePage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the three deletions, no files or models are left.
        assertTrue(DialogHelper.listColoringFiles(activity).isEmpty());
        assertTrue(DialogHelper.loadColoringModels(activity).isEmpty());
    }

    @Test
    public void shareSendsThePngThroughTheFileProvider() throws Exception {
        File file = savedFile(activity, "Coloring", "a.png");
        DialogHelper.showCreationDialog(activity, false, file.getAbsolutePath(), false, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority names the app's file provider, and the part after external_files mirrors
        // the file's place under getExternalFilesDir.
        assertEquals("content://com.princess.howtodraw.provider/external_files/PrincessPaint/Coloring/a.png", uri.toString());
    }

    /**
     * Opens the rating dialog through the home screen's button, sets the stars, submits, and
     * returns that dialog.
     */
    private Dialog rateWith(float rating) {
        activity.findViewById(R.id.btn_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(rating);
        dialog.findViewById(R.id.btn_submit).performClick();
        return dialog;
    }

    @Test
    public void ratingOpensStoreFeedbackOrAsksForStars() {
        Dialog unrated = rateWith(0);
        // Zero stars shows the rating_error toast and keeps the dialog open.
        assertEquals(activity.getString(R.string.rating_error), ShadowToast.getTextOfLatestToast());
        assertTrue(unrated.isShowing());
        // tv_no closes the dialog without rating.
        unrated.findViewById(R.id.tv_no).performClick();
        assertFalse(unrated.isShowing());

        Dialog low = rateWith(2);
        // Two stars closes the dialog and opens the feedback dialog, which has the edt_feedback
        // field.
        assertFalse(low.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.edt_feedback) != null);

        rateWith(4);
        // Four stars opens the store through a market: link. Together with the three-star case
        // below, this shows that 3 and up go to the store and 2 and below go to feedback.
        assertEquals(Uri.parse("market://details?id=com.princess.howtodraw"), shadowOf(activity).getNextStartedActivity().getData());

        // No app takes market: links: the web page opens instead.
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.princess.howtodraw");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // checkActivities(true) makes startActivity throw when no activity takes the intent. The
        // market: intent then fails, and only the registered browser can take the web link.
        shadowOf(activity.getApplication()).checkActivities(true);
        rateWith(3);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void feedbackMailsTheTextAndSkipsBlankText() {
        // One star leads to the feedback dialog.
        rateWith(1);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.edt_feedback)).setText("More unicorns");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertFalse(feedback.isShowing());
        // The started intent is a chooser, and the mail intent rides in its EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.feedback_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body carries the app version and ends with feedback : followed by the typed text.
        assertTrue(text, text.contains("App Version: 1.0") && text.endsWith("feedback : More unicorns"));

        rateWith(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        // Submitting an empty feedback field starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
