package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixdania.AppDriver;
import com.ixdania.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

import server.StubServer;

/**
 * The app's start: the host's part and no more. It launches SplashActivity under Robolectric against the server
 * replacement (started in-process unless one already answers), follows every screen the app itself opens, prints
 * each with the texts it shows, and saves a picture of the last one in target/start/last-screen.png.
 * With -Dstart.savedLogin=login:password it starts as a phone on which that member logged in before (the saved
 * login the app re-uses at start). Run it with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (!serverAnswers()) {
            StubServer.shared();
        }
        String savedLogin = System.getProperty("start.savedLogin", "");
        if (savedLogin.contains(":")) {
            AppDriver.savedLogin(savedLogin.substring(0, savedLogin.indexOf(':')), savedLogin.substring(savedLogin.indexOf(':') + 1));
        }
        Activity current = AppDriver.start(SplashActivity.class);
        print(current);
        Activity next;
        while ((next = AppDriver.follow(8000)) != null) {
            current = next;
            print(current);
        }
        print(current);
        save(current);
    }

    private static boolean serverAnswers() {
        try (Socket s = new Socket(StubServer.HOST, StubServer.HTTP_PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        for (String t : AppDriver.texts(activity)) System.out.println("   " + t);
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start/last-screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== picture of the last screen: " + out.getAbsolutePath());
    }
}
