package com.melrator.www;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Plays the device's part for the app under Robolectric: storage mounted at ./sdcard (emptied for
 * each test, kept between runs of the example), storage
 * permissions granted, the network on or off, media players that know each video's length,
 * TextureView surfaces made once laid out and destroyed with their activity, and every activity
 * the app starts created and shown.
 */
public class DeviceHost {

    private static final long STEP_MILLIS = 100;

    public final Application app = RuntimeEnvironment.getApplication();
    public final File sdcard = new File("sdcard").getAbsoluteFile();
    public final List<String> started = new ArrayList<>();
    public final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
    private final List<ActivityController<? extends Activity>> live = new ArrayList<>();
    private final Set<TextureView> surfaced = Collections.newSetFromMap(new WeakHashMap<>());

    public DeviceHost(boolean network, int videoMillis) {
        sdcard.mkdirs();
        if (System.getProperty("example.args") == null) {
            deleteUnder(sdcard);
        }
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(sdcard, 1 << 20, 1 << 20, 1 << 20);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setNetwork(network);
        createProviders();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(videoMillis, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
    }

    /**
     * Creates the content providers that the manifest declares, as the system does at the app's start.
     */
    @SuppressWarnings("unchecked")
    private void createProviders() {
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deleteUnder(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            deleteUnder(file);
            file.delete();
        }
    }

    /** A file under the storage, with its folders made. */
    public File file(String path, byte[] content) throws IOException {
        File file = new File(sdcard, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /** A small PNG image of one colour. */
    public static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public void setNetwork(boolean on) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        if (!on) {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }

    /**
     * Creates and shows the activity that the intent names, pausing the one below it.
     */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity below = top();
            if (below != null && !below.isFinishing()) {
                live.get(live.size() - 1).pause().stop();
            }
            started.add(type.getSimpleName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            live.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Closes every screen, as when the device restarts.
     */
    public void finishAll() {
        for (int i = live.size() - 1; i >= 0; i--) {
            destroy(live.remove(i));
        }
    }

    /** Destroys the activity, then its views' surfaces, as the window's removal does. */
    private void destroy(ActivityController<? extends Activity> controller) {
        View root = controller.get().getWindow().getDecorView();
        controller.pause().stop().destroy();
        surfaces(root, false);
    }

    public Activity top() {
        return live.isEmpty() ? null : live.get(live.size() - 1).get();
    }

    /**
     * Moves the main looper's clock on as real time passes, so that the app's own threads do their
     * network and file work meanwhile; after each step it does what the device would.
     */
    public void run(Duration duration) {
        for (long t = 0; t < duration.toMillis(); t += STEP_MILLIS) {
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            settle();
        }
    }

    /**
     * Starts the activities the app asked for, destroys the finished ones, and makes the surfaces
     * of the TextureViews that have been laid out.
     */
    public void settle() {
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            start(next);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(live)) {
            if (controller.get().isFinishing()) {
                live.remove(controller);
                destroy(controller);
            }
        }
        if (top() != null) {
            surfaces(top().getWindow().getDecorView(), true);
        }
    }

    private void surfaces(View view, boolean make) {
        if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            if (make && textureView.isLaidOut() && textureView.getSurfaceTextureListener() != null && surfaced.add(textureView)) {
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false),
                        textureView.getWidth(), textureView.getHeight());
            } else if (!make && surfaced.remove(textureView)) {
                textureView.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(false));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                surfaces(group.getChildAt(i), make);
            }
        }
    }
}
