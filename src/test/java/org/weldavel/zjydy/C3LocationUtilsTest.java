/*
 * Checks the asset unpacking and directory helpers of C3LocationUtils in a temporary folder,
 * running CopyAssets repeatedly on a zip built by apk() to see which entries land and when a copy
 * is skipped.
 */
package org.weldavel.zjydy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class C3LocationUtilsTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * Each entry's bytes are its own name; res/c.txt lies outside assets.
	 */
	private String apk() throws Exception {
		File apk = mTmp.newFile("game.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			for (String name : new String[] { "assets/", "assets/ui/a.txt", "assets/map/b.txt", "res/c.txt" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.getBytes());
			}
		}
		return apk.getPath();
	}

	@Test
	public void copiesChosenAssetsOncePerVersion() throws Exception {
		String apk = apk();
		String dest = mTmp.getRoot() + "/res";
		// Chosen entries land with "assets/" stripped, so assets/ui/a.txt becomes ui/a.txt, and no
		// _Tmp folder remains.
		assertTrue(C3LocationUtils.CopyAssets(apk, dest, new String[] { "assets/ui/" }, 5));
		assertTrue(new File(dest, "ui/a.txt").exists());
		assertFalse(new File(dest, "map").exists());
		assertFalse(new File(dest + "_Tmp").exists());

		new File(dest, "ui/a.txt").delete();
		// The same version 5 returns true but copies nothing, so the deleted file stays gone;
		// version 6 copies again.
		assertTrue(C3LocationUtils.CopyAssets(apk, dest, new String[] { "assets/ui/" }, 5));
		assertFalse(new File(dest, "ui/a.txt").exists());

		assertTrue(C3LocationUtils.CopyAssets(apk, dest, new String[] { "assets/" }, 6));
		assertTrue(new File(dest, "ui/a.txt").exists() && new File(dest, "map/b.txt").exists());
		assertFalse(new File(dest, "5").exists());

		assertFalse(C3LocationUtils.CopyAssets(mTmp.getRoot() + "/none.apk", mTmp.getRoot() + "/other", new String[] { "assets/" }, 1));
		assertFalse(new File(mTmp.getRoot(), "other").exists());
	}

	@Test
	public void makesAndDeletesDirectories() throws Exception {
		String dir = mTmp.getRoot() + "/d";
		// makeDirectory fails on an existing directory or a missing parent; deleteDirectory
		// removes a non-empty tree.
		assertTrue(C3LocationUtils.makeDirectory(dir));
		assertFalse(C3LocationUtils.makeDirectory(dir));
		assertFalse(C3LocationUtils.makeDirectory(dir + "/x/y"));
		new File(dir, "e").mkdir();
		new File(dir, "e/f.txt").createNewFile();
		assertTrue(C3LocationUtils.deleteDirectory(dir));
		assertFalse(new File(dir).exists());
		assertFalse(C3LocationUtils.deleteDirectory(dir));
	}
}
