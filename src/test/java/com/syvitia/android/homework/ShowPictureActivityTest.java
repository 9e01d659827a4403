/*
 * Writes a small PNG into the app's cache directory, opens the full-screen picture screen with its
 * local path, and checks that the loading view is hidden and that the same bitmap ends up in the
 * image view; no server is involved.
 */
package com.syvitia.android.homework;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.syvitia.android.Backend;
import com.syvitia.android.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** A picture on the phone shown full screen. */
@RunWith(RobolectricTestRunner.class)
public class ShowPictureActivityTest {

    @Test
    public void showsALocalPicture() throws Exception {
        // nanoTime in the file name keeps each run's file distinct within the shared cache
        // directory.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hw-" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(picture);
        // PNG is lossless, so the quality of 100 has no effect; the bitmap is 40 wide and 30 high.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent().putExtra("homework_picture_url", picture.getPath());
        Activity screen = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
        // For a local file the loading indicator is already gone right after setup.
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        final ImageView image = (ImageView) screen.findViewById(R.id.image);
        // The bitmap is set asynchronously; a width of 40 identifies the one written above.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40;
            }
        });
    }
}
