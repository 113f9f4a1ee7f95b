package eu.ralnerel.ultimateclashroyaledecks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import eu.ralnerel.ultimateclashroyaledecks.activities.LaboratoryActivity;
import eu.ralnerel.ultimateclashroyaledecks.activities.LobbyActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in Robolectric, its host here (README): launches MainActivity, the manifest's
 * launcher, with the deck server stand-in up, and writes screenshots of its window, and of the
 * Laboratory and the Lobby that its buttons open, to target/screenshots/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = startMain();
        screenshot(main, "main");
        click(main, R.id.btn_lab);
        screenshot(next(main, LaboratoryActivity.class), "laboratory");
        click(main, R.id.btn_lobby);
        screenshot(next(main, LobbyActivity.class), "lobby");
    }

    static void screenshot(Activity activity, String name) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
