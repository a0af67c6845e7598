/*
 * Unit-tests the static file helpers in MyDownLoad and FileUtil and the MD5 fingerprint. It covers
 * making folders only while external storage is mounted, listing file names, copying a folder tree
 * and emptying one.
 */
package com.melrator.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.melrator.www.DeviceHost;
import com.melrator.www.downLoad.MyDownLoad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The folder helpers that downloads and playback rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderHelpersTest {

    @Test
    public void foldersAreMadeUnderMountedStorageOnly() {
        DeviceHost host = new DeviceHost(true, 1000);
        // The path is taken under the storage root, so /made/inner must land in host.sdcard.
        MyDownLoad.mkdirsFile("/made/inner");
        assertTrue(new File(host.sdcard, "made/inner").isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Once storage is unmounted, mkdirsFile must create nothing.
        MyDownLoad.mkdirsFile("/not_made");
        assertFalse(new File(host.sdcard, "not_made").exists());
    }

    @Test
    public void theProgramFingerprintKeepsItsLeadingZeros() {
        // The expected string has 32 hex digits and begins with a zero, so a conversion that drops
        // leading zeros would give 31 and fail.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5.getArray("a"));
    }

    @Test
    public void fileNamesAreListedEmptiedAndCopiedWithTheirSubfolders() throws Exception {
        DeviceHost host = new DeviceHost(true, 1000);
        host.file("from/a.png", new byte[]{1});
        host.file("from/inner/b.mp4", new byte[]{2, 3});

        File from = new File(host.sdcard, "from");
        // Only plain files are listed, each followed by a comma; the inner folder is left out, and
        // null gives an empty string.
        assertEquals("a.png,", MyDownLoad.getFileName(new File[]{new File(from, "a.png"), new File(from, "inner")}));
        assertEquals("", MyDownLoad.getFileName(null));

        FileUtil.copyFolder(from.getPath(), new File(host.sdcard, "to").getPath());
        assertEquals(2, Files.readAllBytes(new File(host.sdcard, "to/inner/b.mp4").toPath()).length);
        assertTrue(new File(host.sdcard, "to/a.png").isFile());

        // Files must be removed at every depth, while the subfolder itself stays.
        MyDownLoad.deleteDirWithFile(from);
        assertFalse(new File(from, "a.png").exists());
        assertFalse(new File(from, "inner/b.mp4").exists());
        assertTrue(new File(from, "inner").isDirectory());
    }
}
