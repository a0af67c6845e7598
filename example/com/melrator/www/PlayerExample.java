/*
 * Runs the app as a device would and prints what it showed. The words of example.args become a
 * key/value map, which picks how the app starts, how long it runs and what happens along the way.
 * A DeviceHost then advances one second at a time. Each second may press a view, press the home
 * key, restart the app offline or print a snapshot. At the end it prints the activities started,
 * the top screen's view tree, the live media players, a PNG of the screen, the latest toast and
 * the files under the storage folder.
 */
package com.melrator.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * The start command's host: runs the app under Robolectric as a device would, then prints what it
 * showed. Arguments come as key=value words in the system property example.args:
 * launch=main|boot|ActivityName (default main), seconds=N (60), network=on|off (on),
 * video=N seconds each video lasts (12), click=viewId pressed 2 s after launch, home=1 presses the
 * home key 2 s after launch, offline=N turns the network off at N s and starts the app anew,
 * snapshot=N seconds
 * between snapshots of the screen (0: none).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayerExample {

    @Test
    public void run() throws Exception {
        // Only words containing '=' are kept, split at the first '=', so "a=b=c" gives key "a" and
        // value "b=c". A repeated key keeps its last value. An unset or blank property gives no
        // entries, so every default applies.
        Map<String, String> args = new HashMap<>();
        for (String word : System.getProperty("example.args", "").trim().split("\\s+")) {
            if (word.contains("=")) {
                args.put(word.substring(0, word.indexOf('=')), word.substring(word.indexOf('=') + 1));
            }
        }
        String launch = args.getOrDefault("launch", "main");
        int seconds = Integer.parseInt(args.getOrDefault("seconds", "60"));
        int snapshot = Integer.parseInt(args.getOrDefault("snapshot", "0"));
        // The network stays on unless the value is exactly "off". Video seconds become
        // milliseconds: video=12 gives 12000 ms per video.
        DeviceHost host = new DeviceHost(!"off".equals(args.get("network")),
                1000 * Integer.parseInt(args.getOrDefault("video", "12")));
        String packageName = host.app.getPackageName();

        // With launch=boot the intent stays null: the app's own answer to the boot broadcast
        // decides what starts, and the offline restart is skipped.
        Intent intent = null;
        if (launch.equals("boot")) {
            host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(packageName));
        } else if (launch.equals("main")) {
            intent = host.app.getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            // A name containing a dot is used as given; WebViewActivity sits directly under the
            // package; any other short name goes under ".main.". For example, ThreePlaysActivity
            // becomes <package>.main.ThreePlaysActivity.
            String name = launch.contains(".") ? launch : packageName + (launch.equals("WebViewActivity") ? "." : ".main.") + launch;
            intent = new Intent().setClassName(packageName, name);
        }
        if (intent != null) {
            host.start(intent);
        }
        // The default 0 never matches, because the loop counts from 1, so without offline=N no
        // restart happens.
        int offline = Integer.parseInt(args.getOrDefault("offline", "0"));
        for (int second = 1; second <= seconds; second++) {
            // Each pass advances both real time and the main looper by one second before any
            // action, so second-2 actions happen two seconds after launch.
            host.run(Duration.ofSeconds(1));
            if (second == 2 && args.containsKey("click")) {
                System.out.println("== pressing " + args.get("click"));
                // The view id is looked up by its resource name in the app's package, in the
                // current top activity.
                host.top().findViewById(host.app.getResources().getIdentifier(args.get("click"), "id", packageName)).performClick();
            }
            if (second == 2 && args.containsKey("home")) {
                System.out.println("== pressing the home key");
                // The extra "reason"="homekey" is the pair HomeWatcherReceiver checks before
                // restarting the launch screen.
                host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            }
            // Turns the network off before the restart, so the new activity finds it down from its
            // first call. All activities are destroyed first, with their surfaces, as on a device
            // restart.
            if (second == offline && intent != null) {
                System.out.println("== network off, the app started anew");
                host.setNetwork(false);
                host.finishAll();
                host.start(intent);
            }
            // snapshot=10 prints at seconds 10, 20, 30 and so on, and only while some activity is
            // on top.
            if (snapshot > 0 && second % snapshot == 0 && host.top() != null) {
                System.out.println("== at " + second + " s: " + host.top().getClass().getSimpleName());
                printTree(host.top().getWindow().getDecorView(), "  ");
                printPlayers(host);
            }
        }

        System.out.println("== activities started, in order: " + host.started);
        Activity top = host.top();
        System.out.println("== top screen: " + (top == null ? "none" : top.getClass().getSimpleName()));
        if (top != null) {
            printTree(top.getWindow().getDecorView(), "  ");
            printPlayers(host);
            // The path is relative, so the image goes to target/ under the working directory;
            // writePng catches any failure and prints it.
            writePng(top.getWindow().getDecorView(), new File("target/screen.png"));
        }
        System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("== files under sdcard/:");
        printFiles(host.sdcard, host.sdcard);
    }

    /**
     * Prints one line per view, then recurses into children with two more spaces of indent, so the
     * depth shows as indentation.
     */
    private static void printTree(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids without a resource entry, such as generated ones, make the lookup throw, so
                // the raw number is printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        line.append(view.getVisibility() == View.VISIBLE ? " visible" : view.getVisibility() == View.GONE ? " gone" : " invisible");
        if (view instanceof TextView) {
            line.append(" text=\"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            // Samples the centre pixel with alpha masked off; an 8x8 bitmap is read at (4,4). Only
            // BitmapDrawables count, so other drawables print "no bitmap".
            line.append(bitmap == null ? " no bitmap" : String.format(" bitmap %dx%d colour #%06X", bitmap.getWidth(),
                    bitmap.getHeight(), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF));
        }
        // Any view with LinearLayout params shows its weight; a LinearLayout also shows its
        // orientation first.
        if (view instanceof LinearLayout) {
            line.append(((LinearLayout) view).getOrientation() == LinearLayout.VERTICAL ? " vertical" : " horizontal");
            if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                line.append(" weight=").append(((LinearLayout.LayoutParams) view.getLayoutParams()).weight);
            }
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            line.append(" weight=").append(((LinearLayout.LayoutParams) view.getLayoutParams()).weight);
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void printPlayers(DeviceHost host) {
        // Iterating a Collections.synchronizedList needs its lock held, because the create
        // listener may add players meanwhile.
        synchronized (host.players) {
            for (MediaPlayer player : host.players) {
                ShadowMediaPlayer shadow = shadowOf(player);
                // Released players, in state END, are left out.
                if (shadow.getState() != ShadowMediaPlayer.State.END) {
                    // Reads the shadow data source's private "dataSource" field by reflection; it
                    // prints null when no source was set.
                    Object source = shadow.getDataSource() == null ? null : ReflectionHelpers.getField(shadow.getDataSource(), "dataSource");
                    System.out.println("  player " + shadow.getState() + " " + source
                            + (shadow.getState() == ShadowMediaPlayer.State.STARTED ? " at " + player.getCurrentPosition() + " ms" : ""));
                }
            }
        }
    }

    /**
     * A view not yet laid out has zero width or height, which makes createBitmap throw.
     * LinkageError is caught too, so native graphics errors are printed instead of ending the run.
     */
    private static void writePng(View view, File file) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen written to " + file);
        } catch (Exception | LinkageError e) {
            System.out.println("== no screen image: " + e);
        }
    }

    private static void printFiles(File dir, File root) {
        // listFiles gives null for a plain file, which ends the recursion there.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // The TreeSet orders entries by path, so the listing is stable. Each name is relative to
        // the root, directories get a trailing "/", and files get their size.
        for (File file : new TreeSet<>(java.util.Arrays.asList(files))) {
            String name = root.toPath().relativize(file.toPath()).toString();
            System.out.println(file.isDirectory() ? "  " + name + "/" : "  " + name + " (" + file.length() + " bytes)");
            printFiles(file, root);
        }
    }
}
