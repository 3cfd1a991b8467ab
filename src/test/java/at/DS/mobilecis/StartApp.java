/*
 * Launches the app once, logs in with the user and password system properties if a user is given
 * and the first screen is Login, then prints the top screen's class name and visible texts and
 * renders its window into target/screen.png.
 */
package at.DS.mobilecis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (mvn -B test -Dtest=StartApp [-Duser=… -Dpassword=…]): starts the campus
 * stand-in and the app, prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        Activity activity = app.launch();
        String user = System.getProperty("user");
        // Without the user property, or when the launch lands on some other screen, whatever
        // screen launched is captured; the password defaults to empty.
        if (user != null && activity instanceof Login) {
            ((EditText) activity.findViewById(R.id.editTextUSERNAME)).setText(user);
            ((EditText) activity.findViewById(R.id.editTextPASSWORD)).setText(System.getProperty("password", ""));
            activity.findViewById(R.id.LOGIN).performClick();
            app.settle();
            activity = app.top();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : app.visibleTexts()) System.out.println("  " + text);

        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a width or height of zero, so the decor view must already be
        // laid out here; native graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
