package vn.alleren.ioffice;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in server, launches LoginActivity, signs in,
 * reaches the home screen, saves target/home.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h846dp-xhdpi")
public class StartApp {
    /** This test's answers arrive while its own app runs, not in the next test's. */
    @After
    public void settle() {
        // Runs after every test, so answers still in flight land while this test's app is running.
        AppDriver.waitUntil("this test's answers", AppDriver::quiet);
    }

    @Test
    public void start() throws Exception {
        MainActivity main = AppDriver.home();
        // The banner comes with the app config; wait (the image loader's delays go by the clock)
        // until its image is in, then let it fade in.
        ImageView banner = (ImageView) ((ViewGroup) main.findViewById(R.id.carouselView)).getChildAt(0);
        // The main looper's clock only moves when it is idled for a time, so each check advances
        // it 20 ms. Without that, the loader's delayed posts never run and the wait never ends.
        AppDriver.waitUntil("banner image", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return banner.getDrawable() != null;
        });
        // Gives the fade-in 300 ms of clock so the saved image shows the banner fully drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View screen = main.getWindow().getDecorView();
        // Uses the decor view's laid-out size, e.g. 822x1692 px for 411x846 dp at xhdpi. A view
        // not yet laid out has size 0, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the server address the run used, as passed in the ioffice.server system property.
        System.out.println("Server: " + System.getProperty("ioffice.server"));
        System.out.println("Screen (saved to target/home.png):\n" + AppDriver.texts(screen));
    }
}
