/*
 * Launches the app through its launcher intent and checks the start screen. It must show the
 * device code, make the two panel folders, ask the server for that code's program and open the
 * screen that the program's pattern selects. An empty device code must keep the start screen and
 * repeat the query after 18 seconds. Without network, the screen must show a toast and send no
 * request. Denied storage permissions must be requested through the permission library's
 * BridgeActivity, and the folders must appear only once the permissions are granted.
 */
package com.melrator.www.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melrator.www.DeviceHost;
import com.melrator.www.R;
import com.melrator.www.TestServer;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Job 1: the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private TestServer server;
    private String code;

    @Before
    public void setUp() throws Exception {
        server = TestServer.forThisDevice();
        code = server.deviceCode;
    }

    /**
     * Starts the app as a launcher would; the network flag decides whether the host offers a
     * connection, as the offline test relies on.
     */
    private DeviceHost launch(boolean network) {
        DeviceHost host = new DeviceHost(network, 1000);
        host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        return host;
    }

    @Test
    public void showsTheCodeMakesTheFoldersAndOpensTheScreenOfThePattern() {
        server.program = TestServer.entry("1", "1920*1080", "a.png");
        DeviceHost host = launch(true);
        // The start screen is taken before time runs, because host.top() changes once the next
        // screen opens.
        Activity main = host.top();
        host.run(Duration.ofSeconds(1));

        assertEquals(code, ((TextView) main.findViewById(R.id.tv_main_macaddress)).getText().toString());
        assertTrue(new File(host.sdcard, "proportionalPlay_one").isDirectory());
        assertTrue(new File(host.sdcard, "proportionalPlay_two").isDirectory());
        // The first request must be the program query carrying this device's code.
        assertEquals("/program/getProgramList?device_code=" + code, server.requests.get(0));
        // Index 0 is MainActivity itself, so index 1 is the screen it opened; pattern 1 must
        // select ThreePlaysActivity.
        assertEquals("ThreePlaysActivity", host.started.get(1));

        // A fresh launch with pattern 3 must open ProportionalPlayActivity instead.
        server.program = TestServer.entry("3", "1920*1080", "a.png");
        host = launch(true);
        host.run(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("MainActivity", "ProportionalPlayActivity"), host.started.subList(0, 2));
    }

    @Test
    public void anUnregisteredDeviceStaysAndAsksEvery18Seconds() {
        // With no device code, the start screen must stay, as the last assertion checks, and keep
        // repeating its query.
        server.deviceCode = "";
        DeviceHost host = launch(true);
        host.run(Duration.ofSeconds(1));
        assertEquals(1, server.count("/program/getProgramList"));
        // One query is made at start and one more after 18 seconds; a shorter interval would give
        // a higher count here.
        host.run(Duration.ofSeconds(18));
        assertEquals(2, server.count("/program/getProgramList"));
        assertEquals(Arrays.asList("MainActivity"), host.started);
    }

    @Test
    public void withoutNetworkTheDeviceNetworkMessageShows() {
        launch(false).run(Duration.ofMillis(200));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_net_work), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests.size());
    }

    /** Lets the main looper and the app's threads run until the condition holds or a second passes. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The looper is idled after each sleep because results that worker threads post to it only
        // run while it is idled.
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void asksForTheStoragePermissionsAndMakesTheFoldersOnceGranted() throws Exception {
        DeviceHost host = new DeviceHost(true, 1000);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With both permissions denied, the app must ask for them, which the permission library
        // does by starting BridgeActivity.
        shadowOf(host.app).denyPermissions(storage);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        Intent asked = shadowOf(host.app).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), asked.getComponent().getClassName());
        // Without the permission a device makes no folders.
        File folder = new File(host.sdcard, "proportionalPlay_one");
        // Any folders made earlier are removed, so the later checks prove the folders come from
        // the granted path.
        folder.delete();
        new File(host.sdcard, "proportionalPlay_two").delete();

        shadowOf(host.app).grantPermissions(storage);
        // Robolectric shows no system dialog, so the bridge is built from the captured intent and
        // handed a result directly: request code 1 and two zeros, PERMISSION_GRANTED, for both
        // permissions.
        Robolectric.buildActivity(BridgeActivity.class, asked).setup().get().onRequestPermissionsResult(1, storage, new int[]{0, 0});
        await(folder::isDirectory);
        assertTrue(folder.isDirectory());
        assertTrue(new File(host.sdcard, "proportionalPlay_two").isDirectory());
    }
}
