/*
 * Helpers behind the app's dialogs and their saved data. Coloring models are stored as JSON in
 * MyPref under the R.string.coloring text plus an index, with their count under COLOR_MODEL; load,
 * save and remove all rely on that layout. The creation viewer pages through files in the Drawing
 * or Coloring folder. Deleting goes through a confirmation that either reopens the viewer or hands
 * off to a callback or HomePage. The picture dialog shows an asset bitmap, toggles favorites in
 * FavoriteDatabase and, after an ad, reports the choice to an EditorListener. Ratings of three or
 * more open the store; lower non-zero ones open a feedback dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.princess.howtodraw.ColoringActivity;
import com.princess.howtodraw.HomePage;
import com.princess.howtodraw.R;
import com.princess.howtodraw.application.AdHelper;

import json.GsonHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import adapter.ImagePagerAdapter;

import database.FavoriteDatabase;

import model.ColoringModel;
import model.ToolItem;

import utils.ViewUtils;

public class DialogHelper {
    /**
     * Builds a new list on every call, so a caller can change its copy without affecting another.
     * The five entries keep this order, so positions in the list are stable between calls.
     */
    public static List<ToolItem> getTopToolItems() {
        List<ToolItem> topActions = new ArrayList<>();
        topActions.add(new ToolItem(R.drawable.back_selected, R.drawable.back));
        topActions.add(new ToolItem(R.drawable.eraser_selected, R.drawable.eraser));
        topActions.add(new ToolItem(R.drawable.refresh_selected, R.drawable.refresh));
        topActions.add(new ToolItem(R.drawable.fav_red_select, R.drawable.fav_red_unselect));
        topActions.add(new ToolItem(R.drawable.save_selected, R.drawable.save));
        return topActions;
    }

    /**
     * Opens the shared database only for this one query and closes it again, so every call reads
     * the current rows. The size of the list from getImages is the count that onDrawingClick
     * requires to be above zero.
     */
    public static int getImageCount(Activity activity, int id) {
        FavoriteDatabase favoriteDatabase = FavoriteDatabase.getInstance(activity);
        favoriteDatabase.open();
        int result = favoriteDatabase.getImages(id).size();
        favoriteDatabase.close();
        return result;
    }

    /**
     * Reads back what saveColoringModels wrote: indices 0 to count-1, each key being the
     * R.string.coloring text followed by the index. For example, a count of 3 reads the string
     * with 0, 1 and 2 appended. An entry that parses to null is skipped, so the result can be
     * shorter than the stored count.
     */
    public static List<ColoringModel> loadColoringModels(Context context) {
        List<ColoringModel> colorModelList = new ArrayList<>();
        // The count is re-read from preferences on every pass, so the loop bound is whatever is
        // stored at that moment.
        for (int i = 0; i < getColorModelCount(context); i++) {
            SharedPreferences settings = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            ColoringModel coloringModel = (new GsonHelper()).fromJson(settings.getString(context.getString(R.string.coloring) + i, null), ColoringModel.class);
            if (coloringModel != null) {
                colorModelList.add(coloringModel);
            }
        }
        return colorModelList;
    }

    /**
     * Returns 0 when no count has been saved yet, so loadColoringModels then returns an empty list
     * without reading any keys.
     */
    private static int getColorModelCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return settings.getInt("COLOR_MODEL", 0);
    }

    public static String passThrough(String value) {
        return value;
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissAlert(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Deletes the file and, for a coloring, also its saved model, because only coloring mode has
     * models. If the deleted file is barImgPath, the one the viewer was opened on, no viewer
     * reopens: with adsEnable the callback runs, and without it HomePage starts. Any other
     * deletion reopens the viewer with the deleted path as barImgPath. No remaining file matches
     * that path, so the new viewer starts on page 0.
     */
    private static void onDeleteConfirm(String path, boolean drawing, Activity activity, String barImgPath, boolean adsEnable, DialogCallback closeDialogCallback, AlertDialog alertDialog, View view) {
        File file = new File(path);
        file.delete();
        if (!drawing)
            removeColoringModel(activity, path);
        Log.e("path==", path + "===" + barImgPath);
        if (path.equals(barImgPath)) {
            if (adsEnable) {
                if (closeDialogCallback != null) {
                    closeDialogCallback.onCompleted();
                }
            } else {
                activity.startActivity(new Intent(activity, HomePage.class));
            }
        } else {
            showCreationDialog(activity, drawing, path, adsEnable, closeDialogCallback);
        }
        // The confirmation closes only after the next screen or viewer has been started.
        alertDialog.dismiss();
    }

    /**
     * Touch handler for the previous arrow. Pressing shows the red icon; releasing moves back one
     * page if one exists. index is a one-element array shared by all the viewer's listeners, so
     * they see the same current page. Example: releasing at index 2 moves to 1 and turns both
     * arrows blue. Releasing at index 1 moves to 0, the inner check fails, and execution falls
     * through to the disabled icon. Returning true consumes every touch event.
     */
    private static boolean onPreviousTouch(ImageView tvback, int[] index, ImageView tvForward, ViewPager viewPager, View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tvback.setImageResource(R.drawable.previous_red);
                break;
            case MotionEvent.ACTION_UP:
                if (index[0] > 0) {
                    tvForward.setImageResource(R.drawable.forward_blue);
                    tvback.setImageResource(R.drawable.previous_blue);
                    // setCurrentItem also fires the pager's onPageSelected listener, which writes
                    // the same index and icons again.
                    viewPager.setCurrentItem(--index[0]);
                    if (index[0] > 0)
                        return true;
                }
                tvback.setImageResource(R.drawable.previous_disable);
                break;
        }
        return true;
    }

    /**
     * Precondition: coloringModelList is non-null; ref_id comes from the model saved for path,
     * since the models are in save order, not in page order. In drawing mode the list is null,
     * which is why the edit button is hidden there.
     */
    private static void onEditClick(Activity activity, String path, List<ColoringModel> coloringModelList, ViewPager viewPager, View view) {
        Intent intent = new Intent(activity, ColoringActivity.class);
        intent.putExtra("imagePath", path);

        intent.putExtra("IsEdit", true);
        // If several models share this path, the last match wins because each putExtra overwrites
        // the one before. If none matches, no ref_id extra is set.
        for (ColoringModel coloringModel : coloringModelList)
            if (coloringModel.path.equals(path))
                intent.putExtra("ref_id", coloringModel.refId);
        activity.startActivity(intent);
    }

    /**
     * This mirrors onPreviousTouch. The viewer's previous button, tvback, is re-enabled after
     * moving forward.
     */
    private static boolean onNextTouch(ImageView tvForward, int[] index, List<String> fileList, ImageView tvback, ViewPager viewPager, View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tvForward.setImageResource(R.drawable.forward_red);
                break;
            case MotionEvent.ACTION_UP:
                // Example: with 4 files, releasing at index 2 moves to 3. Then 3 < 3 is false, so
                // the forward arrow ends disabled.
                if (index[0] < fileList.size() - 1) {
                    tvForward.setImageResource(R.drawable.forward_blue);
                    tvback.setImageResource(R.drawable.previous_blue);
                    viewPager.setCurrentItem(++index[0]);
                    if (index[0] < fileList.size() - 1)
                        return true;
                }
                tvForward.setImageResource(R.drawable.forward_disable);
                break;
        }
        return true;
    }

    /**
     * Takes the file from the pager's current item, not from index. The button is hidden when the
     * list is empty, so get stays in range. The viewer closes at once; the delete dialog decides
     * whether it reopens.
     */
    private static void onDeleteClick(List<String> fileList, ViewPager viewPager, Activity activity, boolean drawing, String barImgPath, boolean adsEnable, DialogCallback closeDialogCallback, Dialog alertDialog, View view) {
        showDeleteDialog(fileList.get(viewPager.getCurrentItem()), activity, drawing, barImgPath, adsEnable, closeDialogCallback);
        alertDialog.dismiss();
    }

    /**
     * Shares the file on the current page; like delete, this is reachable only when the list is
     * non-empty.
     */
    private static void onShareClick(List<String> fileList, ViewPager viewPager, Activity activity, View view) {
        shareImage(fileList.get(viewPager.getCurrentItem()), activity);
    }

    /**
     * The callback runs before the viewer closes; a null callback means the dialog just closes.
     */
    private static void onCloseClick(DialogCallback closeDialogCallback, Dialog alertDialog, View view) {
        if (closeDialogCallback != null)
            closeDialogCallback.onCompleted();
        alertDialog.dismiss();
    }

    /**
     * The dialog closes first, and mail is sent only for non-empty text. Text made only of spaces
     * still counts as non-empty for TextUtils.isEmpty.
     */
    private static void onFeedbackSubmit(AlertDialog alertDialog, EditText editText, Activity activity, View view) {
        alertDialog.dismiss();
        String feedbackValue = editText.getText().toString();
        if (!TextUtils.isEmpty(feedbackValue))
            sendFeedbackEmail(feedbackValue, activity);
    }

    private static void onFeedbackCancel(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Waits for the ad to finish. It then continues only if the favorites database holds at least
     * one image for this picture; otherwise it shows an error and leaves the dialog open.
     */
    private static void onDrawingClick(Activity activity, int id, EditorListener editorListener, Dialog dialog, View view) {
        // Nothing happens until AdHelper reports that the ad has finished, and the image count is
        // checked only after that.
        AdHelper.showAd(activity, new AdHelper.AdCallback() {
            @Override
            public void onAdFinished() {
                if (getImageCount(activity, id) > 0) {
                    if (editorListener != null)
                        editorListener.onDrawingSelected();
                    dialog.dismiss();
                } else {
                    Toast.makeText(activity, "" + activity.getString(R.string.images_error), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Toggles the stored state and then reads it back instead of flipping favoriteFlag locally, so
     * the icon follows what the database holds. The shared one-element favoriteFlag is updated for
     * the dialog. State 0 shows un_fav_select_1; any other value shows fav_red_unselect.
     */
    private static void onFavoriteClick(Activity activity, int id, int[] favoriteFlag, ImageView imgFav, View view) {
        FavoriteDatabase favoriteDatabase = FavoriteDatabase.getInstance(activity);
        favoriteDatabase.open();
        favoriteDatabase.toggleFavorite(id);
        favoriteDatabase.close();
        favoriteFlag[0] = getFavoriteState(activity, id);
        if (favoriteFlag[0] == 0)
            imgFav.setImageResource(R.drawable.un_fav_select_1);
        else
            imgFav.setImageResource(R.drawable.fav_red_unselect);
    }

    /**
     * Unlike onDrawingClick there is no image-count check: after the ad the listener is told and
     * the dialog closes.
     */
    private static void onColoringClick(Activity activity, EditorListener editorListener, Dialog dialog, View view) {
        AdHelper.showAd(activity, new AdHelper.AdCallback() {
            @Override
            public void onAdFinished() {
                if (editorListener != null)
                    editorListener.onColoringSelected();
                dialog.dismiss();
            }
        });
    }

    /**
     * No ad is shown here; the listener hears the cancel right away and the dialog closes.
     */
    private static void onEditorCancelClick(EditorListener editorListener, Dialog dialog, View view) {
        if (editorListener != null)
            editorListener.onCancel();
        dialog.dismiss();
    }

    /**
     * The rating falls into three bands. A rating of 3 or more opens the store page and closes the
     * dialog. A rating of 0 keeps the dialog open and shows an error toast. Anything in between,
     * such as 2.5, swaps this dialog for the feedback dialog.
     */
    private static void onRatingSubmit(RatingBar ratingBar, Activity activity, AlertDialog alertDialog, View view) {
        if (ratingBar.getRating() >= 3) {
            try {
                // The market scheme is tried first. If no app handles it,
                // ActivityNotFoundException leads to the https store page instead.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
            alertDialog.dismiss();
        } else if (ratingBar.getRating() <= 0) {
            Toast.makeText(activity, "" + activity.getString(R.string.rating_error), Toast.LENGTH_SHORT).show();
        } else {
            alertDialog.dismiss();
            showFeedbackDialog(activity);
        }
    }

    private static void onRatingCancel(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Loads the list, removes every model whose path equals imagePath, and saves again. Saving
     * rewrites indices from 0 and the count, so the remaining models are packed together. Example:
     * removing the middle of 3 rewrites keys 0 and 1 and stores a count of 2. The old key 2 stays
     * in preferences but lies beyond the count and is no longer read.
     */
    public static void removeColoringModel(Activity activity, String imagePath) {
        List<ColoringModel> colorModelList = loadColoringModels(activity);
        colorModelList.removeIf(coloringModel -> coloringModel.path.equals(imagePath));
        saveColoringModels(activity, colorModelList);
    }

    public static void saveColoringModels(Activity activity, List<ColoringModel> colorModelList) {
        // The LinkedHashSet drops entries that ColoringModel's equals treats as repeats and keeps
        // first-seen order. Saved indices therefore follow the list order.
        Set<ColoringModel> hashSet = new LinkedHashSet<>(colorModelList);
        colorModelList = new ArrayList<>(hashSet);
        for (int i = 0; i < colorModelList.size(); i++) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following loadColoringModels already sees these values.
            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
            String json = (new GsonHelper()).toJson(colorModelList.get(i));
            editor.putString(activity.getString(R.string.coloring) + i, json);
            editor.apply();
        }
        // The count must be the deduplicated size, because loadColoringModels reads exactly this
        // many indices.
        saveColorModelCount(activity, colorModelList.size());
        Log.e("storeColorModels", "" + colorModelList.size());
    }

    /**
     * Draws bm into a new ARGB_8888 bitmap of exactly newWidth by newHeight through a scale
     * matrix, with bitmap filtering. The aspect ratio is not kept: scaling 200x100 to 100x100
     * gives factors of 0.5 across and 1.0 down.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        // The float cast avoids integer division, which would turn 100/200 into 0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleWidth, scaleHeight, 0, 0);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bm, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return outputBitmap;
    }

    /**
     * Builds a mail intent to the R.string.feedback_mail address. The body holds OS version, app
     * version, brand, model and manufacturer, followed by the user's message. If the package
     * lookup throws NameNotFoundException, nothing is sent. A missing mail app is caught
     * separately and reported with a toast.
     */
    private static void sendFeedbackEmail(String message, Activity activity) {
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pInfo.versionName;
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle mail.
            emailIntent.setType("message/rfc822");
            String email = activity.getResources().getString(R.string.feedback_mail);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for battery Charger");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    "\n" + "\n" + "----------------------------------" + "\n" + " Device OS: Android \n"
                            + " Device OS version: " + Build.VERSION.RELEASE + "\n" + " App Version: " + version + "\n"
                            + " Device Brand: " + Build.BRAND + "\n" + " Device Model: " + Build.MODEL + "\n"
                            + " Device Manufacturer: " + Build.MANUFACTURER + "\nfeedback : " + message);
            try {
                activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Written under COLOR_MODEL, the same key that getColorModelCount reads.
     */
    private static void saveColorModelCount(Context context, int count) {
        SharedPreferences.Editor editor = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
        editor.putInt("COLOR_MODEL", count);
        editor.apply();
    }

    /**
     * Shares a file through a content URI instead of a file path. getUriForFile needs a
     * FileProvider registered under the package name plus .provider whose paths cover the file;
     * otherwise it throws IllegalArgumentException.
     */
    public static void shareImage(String path, Activity activity) {
        File imageFile = new File(path);
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        Uri photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile);
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoURI);
        activity.startActivity(
                Intent.createChooser(shareIntent, activity.getString(R.string.photo_editor_share_image)));
    }

    /**
     * Confirmation step for deleting a saved image. The close button only dismisses it. The
     * confirm button passes all of the viewer's arguments on to onDeleteConfirm, so that method
     * can reopen the viewer or leave it.
     */
    public static void showDeleteDialog(String path, Activity activity, boolean drawing, String barImgPath, boolean adsEnable, DialogCallback closeDialogCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogLayout = inflater.inflate(R.layout.dialog_delete_photo, null);
        builder.setView(dialogLayout);
        ImageView btnClose = dialogLayout.findViewById(R.id.btn_close);
        ImageView btnRight = dialogLayout.findViewById(R.id.btn_right);
        ViewUtils.addClickEffect(btnClose);
        ViewUtils.addClickEffect(btnRight);
        AlertDialog alertDialog = builder.create();
        // requireNonNull fails fast if the dialog has no window. The transparent background leaves
        // only the inflated layout visible.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        alertDialog.show();

        btnClose.setOnClickListener((view) -> dismissAlert(alertDialog, view));

        btnRight.setOnClickListener((view) -> onDeleteConfirm(path, drawing, activity, barImgPath, adsEnable, closeDialogCallback, alertDialog, view));
    }

    /**
     * Viewer over saved files. In drawing mode it lists the Drawing folder and hides the edit
     * button. Otherwise it lists the Coloring folder, shows edit, and loads the models that
     * onEditClick needs for ref_id. It opens on barImgPath's page, or on page 0 when no file
     * matches. Back presses and outside touches do not close it; only close, delete or the
     * callbacks lead away.
     */
    public static void showCreationDialog(Activity activity, boolean drawing, String barImgPath, boolean adsEnable, DialogCallback closeDialogCallback) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_show_creation);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        // Full width, height wrapped to the content, and centred. copyFrom keeps the window's
        // other attributes.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;

        ViewPager viewPager = dialog.findViewById(R.id.viewPager);
        ImageView tvForward = dialog.findViewById(R.id.btn_next);
        ImageView tvback = dialog.findViewById(R.id.btn_previous);
        ImageView btnDelete = dialog.findViewById(R.id.btn_delete);
        ImageView btnShare = dialog.findViewById(R.id.btn_share);
        ImageView tvEdit = dialog.findViewById(R.id.btn_edit_image);
        ImageView btnClose = dialog.findViewById(R.id.btn_close);

        // Current page, shared with the touch listeners
        int[] index = {0};

        ViewUtils.addClickEffect(tvForward);
        ViewUtils.addClickEffect(tvback);
        ViewUtils.addClickEffect(tvEdit);
        ViewUtils.addClickEffect(btnShare);
        ViewUtils.addClickEffect(btnDelete);
        ViewUtils.addClickEffect(btnClose);
        List<String> stringFileList;

        List<ColoringModel> colorModelList = null;

        if (drawing) {
            stringFileList = listDrawingFiles(activity);
            for (int i = 0; i < stringFileList.size(); i++) {
                // The list holds absolute paths, so barImgPath must be an absolute path to select
                // its page.
                if (stringFileList.get(i).equals(barImgPath))
                    index[0] = i;
            }
            tvEdit.setVisibility(View.GONE);
        } else {
            stringFileList = listColoringFiles(activity);
            tvEdit.setVisibility(View.VISIBLE);
            colorModelList = loadColoringModels(activity);
            for (int i = 0; i < stringFileList.size(); i++) {
                if (stringFileList.get(i).equals(barImgPath))
                    index[0] = i;
            }
        }

        // An empty list leaves the pager without an adapter, and hides the buttons that act on a
        // page. Both arrows then end up disabled, because 0 < -1 is false and 0 > 0 is false.
        if (!stringFileList.isEmpty()) {
            ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(activity, stringFileList);
            viewPager.setAdapter(imagePagerAdapter);
            viewPager.setCurrentItem(index[0]);
        } else {
            tvEdit.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
        }

        // Sets the first arrow icons. Example: with 3 files starting at index 0, the check 0 < 2
        // makes both arrows blue, then 0 > 0 is false and the back arrow is disabled.
        if (index[0] < (stringFileList.size() - 1)) {
            tvForward.setImageResource(R.drawable.forward_blue);
            tvback.setImageResource(R.drawable.previous_blue);
        } else {
            tvForward.setImageResource(R.drawable.forward_disable);
        }
        if (index[0] > 0) {
            tvForward.setImageResource(R.drawable.forward_blue);
            tvback.setImageResource(R.drawable.previous_blue);
        } else
            tvback.setImageResource(R.drawable.previous_disable);
        // The arrows use touch listeners rather than click listeners, so the red pressed icon can
        // appear on ACTION_DOWN.
        tvback.setOnTouchListener((view, event) -> onPreviousTouch(tvback, index, tvForward, viewPager, view, event));
        // A swipe changes the page too, so the index and the arrows follow every page change.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index[0] = position;
                tvForward.setImageResource(position < stringFileList.size() - 1 ? R.drawable.forward_blue : R.drawable.forward_disable);
                tvback.setImageResource(position > 0 ? R.drawable.previous_blue : R.drawable.previous_disable);
            }
        });

        // Lambdas need effectively final variables, so the model list is copied into a final here.
        List<ColoringModel> finalColorModelList = colorModelList;
        // The path comes from the pager's current item at the moment of the click.
        tvEdit.setOnClickListener((view) -> onEditClick(activity, stringFileList.get(viewPager.getCurrentItem()), finalColorModelList, viewPager, view));
        tvForward.setOnTouchListener((view, event) -> onNextTouch(tvForward, index, stringFileList, tvback, viewPager, view, event));

        // The viewer's own dialog is passed along, so onDeleteClick closes it before the
        // confirmation acts.
        btnDelete.setOnClickListener((view) -> onDeleteClick(stringFileList, viewPager, activity, drawing, barImgPath, adsEnable, closeDialogCallback, dialog, view));
        btnShare.setOnClickListener((view) -> onShareClick(stringFileList, viewPager, activity, view));
        btnClose.setOnClickListener((view) -> onCloseClick(closeDialogCallback, dialog, view));
        dialog.show();
    }

    /**
     * Its only caller is onRatingSubmit, for a rating above 0 and below 3. Submit passes the text
     * to onFeedbackSubmit; cancel just closes the dialog.
     */
    private static void showFeedbackDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogLayout = inflater.inflate(R.layout.dialog_feedback, null);
        builder.setView(dialogLayout);
        EditText editText = dialogLayout.findViewById(R.id.edt_feedback);
        ImageView btnSubmit = dialogLayout.findViewById(R.id.btn_submit);
        TextView tvCancel = dialogLayout.findViewById(R.id.btn_cancel);
        AlertDialog alertDialog = builder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        ViewUtils.addClickEffect(btnSubmit);
        ViewUtils.addClickEffect(tvCancel);
        alertDialog.show();
        tvCancel.setOnClickListener((view) -> onFeedbackCancel(alertDialog, view));
        btnSubmit.setOnClickListener((view) -> onFeedbackSubmit(alertDialog, editText, activity, view));
    }

    /**
     * Picture dialog for the asset at imagePath and the database row id. The favorite icon starts
     * from getFavoriteState. The drawing, coloring and cancel buttons report to editorListener
     * through their handlers. favoriteFlag is a one-element array so the favorite lambda can write
     * to it. The dialog is not cancelable, so it closes only through those handlers.
     */
    public static void showImageDialog(int id, Activity activity, String imagePath, EditorListener editorListener) {
        final Dialog imgDialog = new Dialog(activity);
        imgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imgDialog.setContentView(R.layout.image_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(imgDialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        imgDialog.setCanceledOnTouchOutside(false);
        imgDialog.setCancelable(false);
        imgDialog.getWindow().setAttributes(lp);
        imgDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Objects.requireNonNull(imgDialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        ImageView imgFav = imgDialog.findViewById(R.id.img_fav);
        ImageView imgPicture = imgDialog.findViewById(R.id.imageView);
        ImageView imgDrawing = imgDialog.findViewById(R.id.btn_drawing);
        ImageView imgColouring = imgDialog.findViewById(R.id.btn_coloring);
        ImageView imgCancel = imgDialog.findViewById(R.id.btn_cancel);

        ViewUtils.addClickEffect(imgCancel);
        ViewUtils.addClickEffect(imgDrawing);
        ViewUtils.addClickEffect(imgColouring);
        ViewUtils.addClickEffect(imgFav);
        // imagePath is an asset path, not a file path; loadAssetBitmap returns null if the asset
        // cannot be opened.
        Bitmap myBitmap = loadAssetBitmap(activity, imagePath);
        imgPicture.setImageBitmap(myBitmap);
        int[] favoriteFlag = {getFavoriteState(activity, id)};
        if (favoriteFlag[0] == 0)
            imgFav.setImageResource(R.drawable.un_fav_select_1);
        else
            imgFav.setImageResource(R.drawable.fav_red_unselect);
        imgDrawing.setOnClickListener((view) -> onDrawingClick(activity, id, editorListener, imgDialog, view));
        imgFav.setOnClickListener((view) -> onFavoriteClick(activity, id, favoriteFlag, imgFav, view));
        imgColouring.setOnClickListener((view) -> onColoringClick(activity, editorListener, imgDialog, view));
        imgCancel.setOnClickListener((view) -> onEditorCancelClick(editorListener, imgDialog, view));
        Objects.requireNonNull(imgDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imgDialog.show();
    }

    /**
     * Rating prompt. Submit applies the bands in onRatingSubmit, and cancel closes the dialog.
     * Only a zero rating leaves the dialog open after submit.
     */
    public static void showRatingDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogLayout = inflater.inflate(R.layout.dialog_rating, null);
        builder.setView(dialogLayout);
        RatingBar ratingBar = dialogLayout.findViewById(R.id.rating_bar);
        ImageView btnSubmit = dialogLayout.findViewById(R.id.btn_submit);
        TextView tvCancel = dialogLayout.findViewById(R.id.tv_no);
        ViewUtils.addClickEffect(btnSubmit);
        ViewUtils.addClickEffect(tvCancel);
        AlertDialog alertDialog = builder.create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        alertDialog.show();
        btnSubmit.setOnClickListener((view) -> onRatingSubmit(ratingBar, activity, alertDialog, view));
        tvCancel.setOnClickListener((view) -> onRatingCancel(alertDialog, view));
    }

    /**
     * Returns true when barImgPath equals the absolute path of an entry directly inside the
     * external files directory plus path. path is appended as is, so it needs its own leading
     * separator. A null barImgPath or a missing directory gives false, and subfolders are not
     * searched.
     */
    public static boolean containsFileInDir(Context context, String barImgPath, final String path) {
        if (barImgPath != null) {
            String saveDirectory = context.getExternalFilesDir(null).getAbsolutePath() + path;
            File mainDirectory = new File(saveDirectory);
            if (mainDirectory.exists()) {
                for (File file : mainDirectory.listFiles()) {
                    Log.e("same==", barImgPath + "==" + file.getAbsolutePath());
                    if (barImgPath.equals(file.getAbsolutePath())) {
                        Log.e("match==", "true");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Read-only preview of an asset image. Because it is not cancelable, the close button is the
     * only way out.
     */
    public static void showDisplayDialog(Activity activity, String imagePath) {
        final Dialog imgDialog = new Dialog(activity);
        imgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imgDialog.setContentView(R.layout.display_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(imgDialog.getWindow()).getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        imgDialog.setCanceledOnTouchOutside(false);
        imgDialog.setCancelable(false);
        imgDialog.getWindow().setAttributes(lp);
        imgDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        imgDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
        ImageView imgPicture = imgDialog.findViewById(R.id.imageView);
        ImageView imgCancel = imgDialog.findViewById(R.id.btn_close);

        Bitmap myBitmap = loadAssetBitmap(activity, imagePath);
        imgPicture.setImageBitmap(myBitmap);
        imgCancel.setOnClickListener((view) -> dismissDialog(imgDialog, view));
        Objects.requireNonNull(imgDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imgDialog.show();
    }

    /**
     * Opens imagePath from the app's assets and decodes it. If opening fails the stream stays
     * null, and Android's decodeStream returns null for a null stream, so callers get a null
     * bitmap instead of an exception. The stream is closed after decoding whenever it was opened.
     */
    public static Bitmap loadAssetBitmap(Activity activity, String imagePath) {
        AssetManager assetManager = activity.getAssets();
        InputStream istr = null;
        try {
            istr = assetManager.open(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap mybitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mybitmap;
    }

    /**
     * Returns a new list of four entries on every call, in a fixed order.
     */
    public static List<ToolItem> getPaintToolItems() {
        List<ToolItem> paintActions = new ArrayList<>();
        paintActions.add(new ToolItem(R.drawable.fav_red_select, R.drawable.fav_red_unselect));
        paintActions.add(new ToolItem(R.drawable.fill, R.drawable.fill_1));
        paintActions.add(new ToolItem(R.drawable.drop, R.drawable.drop_1));
        paintActions.add(new ToolItem(R.drawable.paint_selected, R.drawable.paint));
        return paintActions;
    }

    /**
     * Returns a new list of five entries on every call, in a fixed order.
     */
    public static List<ToolItem> getShapeToolItems() {
        List<ToolItem> shapeAction = new ArrayList<>();
        shapeAction.add(new ToolItem(R.drawable.zoom_select, R.drawable.zoom_unselect));
        shapeAction.add(new ToolItem(R.drawable.select_hide_view, R.drawable.un_select_hide_view));
        shapeAction.add(new ToolItem(R.drawable.point_select, R.drawable.point_unselect));
        shapeAction.add(new ToolItem(R.drawable.picker_select, R.drawable.picker_un_select));
        shapeAction.add(new ToolItem(R.drawable.paint_selected, R.drawable.paint));
        return shapeAction;
    }

    /**
     * Uppercases the first character and lowercases the rest, so "hELLO" gives "Hello". An empty
     * string makes substring(0, 1) throw StringIndexOutOfBoundsException.
     */
    public static String capitalize(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    /**
     * Collects the absolute path of every entry in the Coloring folder under the external files
     * directory, in the order File.listFiles returns them, which Java does not guarantee. A
     * missing folder gives an empty list.
     */
    public static List<String> listColoringFiles(Context context) {
        List<String> stringFileList = new ArrayList<>();
        final String path = context.getExternalFilesDir(null).getAbsolutePath() + "/PrincessPaint/Coloring/";
        File mainDirectory = new File(path);
        if (mainDirectory.exists()) {
            File[] files = mainDirectory.listFiles();
            for (File file : files) {
                stringFileList.add(file.getAbsolutePath());
            }
            return stringFileList;
        }
        Collections.reverse(stringFileList);
        return stringFileList;
    }

    /**
     * Same as listColoringFiles but for the Drawing folder. The viewer's page positions come
     * straight from this order.
     */
    public static List<String> listDrawingFiles(Context context) {
        List<String> stringFileList = new ArrayList<>();
        final String path = context.getExternalFilesDir(null).getAbsolutePath() + "/PrincessPaint/Drawing/";
        File mainDirectory = new File(path);
        if (mainDirectory.exists()) {
            File[] files = mainDirectory.listFiles();
            for (File file : files) {
                stringFileList.add(file.getAbsolutePath());
            }
            return stringFileList;
        }
        Collections.reverse(stringFileList);
        return stringFileList;
    }

    /**
     * Opens and closes the database around a single read. Callers show one favorite icon for 0 and
     * another for any other value.
     */
    public static int getFavoriteState(Activity activity, int id) {
        FavoriteDatabase favoriteDatabase = FavoriteDatabase.getInstance(activity);
        favoriteDatabase.open();
        int result = favoriteDatabase.getFavorite(id);
        favoriteDatabase.close();
        return result;
    }

    /**
     * Five entries like getTopToolItems, with redo and undo in place of the eraser and favorite
     * entries.
     */
    public static List<ToolItem> getUndoToolItems() {
        List<ToolItem> topActions = new ArrayList<>();
        topActions.add(new ToolItem(R.drawable.back_selected, R.drawable.back));
        topActions.add(new ToolItem(R.drawable.refresh_selected, R.drawable.refresh));
        topActions.add(new ToolItem(R.drawable.redo_selected, R.drawable.redo));
        topActions.add(new ToolItem(R.drawable.undo_selected, R.drawable.undo));
        topActions.add(new ToolItem(R.drawable.save_selected, R.drawable.save));
        return topActions;
    }
}
