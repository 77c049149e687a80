/*
 * Robolectric tests for the file helpers: unzipping and listing archives, splitting names from
 * extensions, and creating, writing, copying and deleting files and folders. The zip helper builds
 * each archive in the temporary folder and uses every entry's own name as its content, so each
 * extracted file can be checked against its path. The TemporaryFolder rule gives each test a fresh
 * root and removes it afterwards.
 */
package com.evrenia.mobile.vhsmart.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Entries are written in the given order, and a name with slashes becomes a nested path when
     * extracted.
     */
    private File zip(String name, String... entries) throws Exception {
        File file = new File(folder.getRoot(), name);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String entry : entries) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(entry.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        out.close();
        return file;
    }

    @Test
    public void unzipsAnArchiveAndListsItsNames() throws Exception {
        File archive = zip("book.zip", "cover.txt", "pages/one.txt");
        File target = FileUtils.createFolderIfNotExist(folder.getRoot(), "book");

        assertEquals(target, FileUtils.unzip(archive, target));
        assertEquals("pages/one.txt", new String(Files.readAllBytes(new File(target, "pages/one.txt").toPath()),
                StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("cover.txt", "pages/one.txt"), FileUtils.findZipFileNameList(archive));
        // Base names drop only the extension and keep any folder part, so pages/one.txt becomes
        // pages/one.
        assertEquals(Arrays.asList("cover", "pages/one"),
                FileUtils.findBaseFileNameList(FileUtils.findZipFileNameList(archive)));
        // Listing leaves the archive closed: none of this process's open files is it.
        for (File open : new File("/proc/self/fd").listFiles()) {
            // Each entry in /proc/self/fd links to a file this process has open, and resolving it
            // with getCanonicalPath lets it be compared with the archive.
            assertFalse(archive.getCanonicalPath().equals(open.getCanonicalPath()));
        }
    }

    @Test
    public void refusesAnEntryThatLeavesTheTarget() throws Exception {
        File target = FileUtils.createFolderIfNotExist(folder.getRoot(), "target");
        try {
            // This entry name climbs out of the target folder, so unzip must throw ZipException
            // rather than write it.
            FileUtils.unzip(zip("evil.zip", "../evil.txt"), target);
            fail();
        }
        catch (ZipException expected) {
        }
        // Nothing is written to the target's parent, the place the entry would have reached.
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());
    }

    @Test
    public void namesAndExtensions() {
        assertEquals("a.tar", FileUtils.findBaseFileName("a.tar.gz"));
        assertEquals(".gz", FileUtils.findFileExtension("a.tar.gz"));
        // A name whose only dot is its first character counts as both its base name and its
        // extension.
        assertEquals(".nomedia", FileUtils.findBaseFileName(".nomedia"));
        assertEquals(".nomedia", FileUtils.findFileExtension(".nomedia"));
        assertEquals("readme", FileUtils.findBaseFileName("readme"));
        // With no dot, the extension is an empty string, not null.
        assertEquals("", FileUtils.findFileExtension("readme"));
    }

    @Test
    public void writesCopiesAndDeletesFolders() throws Exception {
        File tree = new File(folder.getRoot(), "tree/branch/leaf.bin");
        // createFolders makes the parent folders tree/branch of the file path, which lets the
        // write below succeed.
        assertTrue(FileUtils.createFolders(tree));
        assertTrue(FileUtils.writeByteArrayToFile(new byte[] { 1, 2, 3 }, tree));
        File copy = new File(folder.getRoot(), "copy.bin");
        FileUtils.copyFile(tree, copy);
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copy.toPath()));
        assertEquals("file://" + copy.getPath(), FileUtils.getFileUri(copy.getPath()));

        // Deleting removes the folder with everything in it, while the copy outside it stays.
        FileUtils.deleteFolder(new File(folder.getRoot(), "tree"));
        assertFalse(new File(folder.getRoot(), "tree").exists());
        assertTrue(copy.exists());
    }
}
