/*
 * Boots MainActivity under Robolectric with native graphics and drains the main looper so that
 * work posted during setup has run. It then walks the decor view, printing every visible non-empty
 * text, and renders the same view into a PNG. Both outputs read the window only after the looper
 * has run, so they show the screen as it looks once loaded.
 */
package br.com.pelderex.receitasdukan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric as its Android host, doing the host's part only: it launches
 * MainActivity, lets the main looper run, prints the texts the screen shows and saves a screenshot
 * to target/main.png. It is an example, not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the messages queued on the main thread during setup; texts or layout that they
        // produce would otherwise be missing from the dump and the picture.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The bitmap takes the decor view's laid-out size; Android rejects a zero width or height,
        // so the view must have been laid out by this point.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // FileOutputStream does not create directories, so target must already exist when this
        // runs.
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main.png");
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE prunes its whole subtree, so the texts of the sections
        // behind unselected tabs are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
