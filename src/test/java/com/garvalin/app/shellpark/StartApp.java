/*
 * Starts the launcher screen and prints the gateway port, the screen's class and the text of every
 * shown, non-empty TextView. It then lays out the window at 1080 by 1920 and saves it as a PNG at
 * target/start.png, using the native graphics mode so drawing produces real pixels.
 */
package com.garvalin.app.shellpark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalin.app.shellpark.activity.ShellParkNewMainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does (README: Run): the gateway stand-in, ShellParkApplication and the
 * launcher; prints the texts on the first screen and saves target/start.png. Not part of the suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        ShellParkNewMainActivity activity = start(ShellParkNewMainActivity.class);
        View root = activity.getWindow().getDecorView();
        System.out.println("gateway: http://127.0.0.1:" + gateway.port());
        System.out.println("first screen: " + activity.getClass().getSimpleName());
        print(root, "  ");

        // The decor view is measured and laid out by hand at exact sizes before drawing, so its
        // views have real bounds; the bitmap is made the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so a target folder must exist
        // there or FileOutputStream throws.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and skips hidden subtrees, since isShown is false under any
     * hidden parent. The indent is passed to children unchanged, so every line gets the same
     * indent.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
