/*
 * Checks ReadAssetFile against two sources. One is an asset file read whole from the test assets,
 * and the other is an entry in an OBB zip built at run time. Both paths return an empty array for
 * a name that does not exist, instead of throwing.
 */
package com.ZallaVio.Tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ReadAssetFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ReadAssetFile reader;

    @Before
    public void setUp() {
        // An engine activity is set up before the reader is made, as the other plugin tests do.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        reader = new ReadAssetFile();
    }

    @Test
    public void readsAnAssetWholeAndGivesAnEmptyArrayForAMissingOne() throws Exception {
        assertTrue(reader.IsExist("settings.txt"));
        assertFalse(reader.IsExist("missing.txt"));
        // The expected bytes come straight from the file on disk, so the asset must come back byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/assets/settings.txt")), reader.Load("settings.txt"));
        assertEquals(0, reader.Load("missing.txt").length);
    }

    @Test
    public void readsAnAssetEntryOutOfAnObbZip() throws Exception {
        // 20000 bytes from a fixed seed, 7, give the same content on every run. The data is also
        // longer than one 8192-byte buffer, so a read that stopped after one chunk would fail the
        // comparison.
        byte[] level = new byte[20000];
        new Random(7).nextBytes(level);
        File obb = folder.newFile("main.1.com.ZallaVio.obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // The entry is stored under assets/, yet LoadFromObb is given only level1.bin, so the
            // reader adds that prefix itself.
            zip.putNextEntry(new ZipEntry("assets/level1.bin"));
            zip.write(level);
            zip.closeEntry();
        }

        assertArrayEquals(level, reader.LoadFromObb(obb.getPath(), "level1.bin"));
        assertEquals(0, reader.LoadFromObb(obb.getPath(), "level2.bin").length);
    }
}
