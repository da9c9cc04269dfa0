/*
 * The start, not a test: plays the launcher under Robolectric. It opens MainActivity from the
 * manifest's launcher intent with Bluetooth on and the advertise permission granted, lets the 2 s
 * start pass, saves the window as target/main-screen.png and prints the title and the buttons.
 * Run it with the README's start command; the default test run leaves it out.
 */
package com.ixronix.robi.rbregister;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends RobotTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = launchIdle();

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("title: " + activity.getTitle());
        printButtons(window);
        System.out.println("saved target/main-screen.png");
    }

    private static void printButtons(View view) {
        if (view instanceof Button && !(view instanceof CompoundButton)) {
            System.out.println(((Button) view).getText() + (view.isEnabled() ? ": enabled" : ": disabled"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printButtons(((ViewGroup) view).getChildAt(i));
        }
    }
}
