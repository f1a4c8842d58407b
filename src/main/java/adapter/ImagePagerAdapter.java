/*
 * Supplies a ViewPager with one ImageView per file path, in list order. instantiateItem decodes
 * the file at its position, adds the view to the container and returns that same view as the page
 * key. That is why isViewFromObject can compare by identity and destroyItem can cast the key back
 * to a View and remove it.
 */
package adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One page for each image file, shown whole.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final List<String> paths;

    public ImagePagerAdapter(Activity activity, List<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        // The whole file is decoded on every call. BitmapFactory gives null for a file it cannot
        // decode, which leaves that page empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
