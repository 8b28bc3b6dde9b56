/*
 * Asserts nothing and only writes to standard output and a file. MainActivity is built from the
 * very intent the splash started, so it gets whatever the splash put in it. NATIVE graphics mode
 * makes drawing into the bitmap produce real pixels.
 */
package com.telribex.nft;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): taps the app's icon under Robolectric, lets the splash screen open the
 * main screen, prints what it shows and saves its picture. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class).setup().get();
        Intent next = StartTest.waitForNextScreen(door);
        // visible() attaches and lays out the window, so the decor view has a real width and
        // height; Bitmap.createBitmap throws on a zero size.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();

        System.out.println("Main screen of " + main.getString(R.string.nft_app_name) + ":");
        printTexts(main.getWindow().getDecorView());
        ListView list = main.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a map keyed First to Fourth, and a missing key prints as null.
            HashMap row = (HashMap) list.getAdapter().getItem(i);
            System.out.println("  list row " + i + ": " + row.get("First") + " | " + row.get("Second")
                    + " | " + row.get("Third") + " | " + row.get("Fourth"));
        }

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project folder;
        // FileOutputStream throws if target does not exist.
        File picture = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: " + picture.getAbsolutePath());
    }

    /**
     * Recurses depth first, and groups are never printed themselves. The visibility check looks
     * only at the view itself, so a visible text inside a hidden parent is still listed; Button
     * subclasses TextView and is labelled apart.
     */
    private static void printTexts(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof Button ? "button" : "text";
            System.out.println("  " + kind + ": " + ((TextView) view).getText());
        }
    }
}
