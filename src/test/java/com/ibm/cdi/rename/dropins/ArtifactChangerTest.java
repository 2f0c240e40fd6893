/*
 * Tests ArtifactChanger's command-line run and its file listing against real files in a JUnit
 * temporary folder. Each test builds a tree with the file helper, calls run with a path and
 * captures all printed output through a StringWriter. It then checks the printed lines and which
 * files were renamed with an ".old" suffix. The last test calls listFilesAsArray and listFiles
 * directly to compare recursion and filtering.
 */
package com.ibm.cdi.rename.dropins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArtifactChangerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates missing parent folders and an empty file, returning it even if it already existed.
	 */
	private File file(File base, String path) throws IOException {
		File f = new File(base, path);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	/**
	 * The PrintWriter flushes on each println, so the returned text holds every line
	 * ArtifactChanger printed.
	 */
	private String run(String... args) {
		StringWriter text = new StringWriter();
		ArtifactChanger.run(args, new PrintWriter(text, true));
		return text.toString();
	}

	/**
	 * Adds the platform separator so expectations match println output exactly.
	 */
	private static String line(String text) {
		return text + System.lineSeparator();
	}

	@Test
	public void renamesTheSixNamesUnderDropinsOnce() throws IOException {
		File install = tmp.newFolder("site.xml-tools", "inst");
		File[] renamed = { file(install, "dropins/artifacts.xml"),
				file(install, "dropins/a/site.jar"),
				file(install, "dropins/a/b/content.jar") };
		// None of these match: the excluded folder, a case difference, an extra suffix, and a file
		// outside dropins.
		File[] kept = { file(install, "dropins/" + ArtifactChanger.FOLDER_TO_EXLCLUDE + "/content.xml"),
				file(install, "dropins/a/Content.xml"),
				file(install, "dropins/a/artifacts.xml.bak"),
				file(install, "artifacts.jar") };

		String printed = run(install.getPath());

		// Exactly one printed line per renamed file, here three.
		assertEquals(renamed.length, printed.split(System.lineSeparator()).length);
		for (File f : renamed) {
			assertFalse(f.exists());
			assertTrue(new File(f.getPath() + ".old").exists());
			assertTrue(printed.contains(line("Renamed file " + f + " to " + f + ".old")));
		}
		for (File f : kept)
			assertTrue(f.exists());
		// A second run finds nothing to rename and prints nothing.
		assertEquals("", run(install.getPath()));
	}

	@Test
	public void harmlessMistakesPrintAnErrorOrNothing() throws IOException {
		assertEquals(line("ERROR: ArtifactChanger received no argument."), run());
		// A null argument counts as no argument.
		assertEquals(line("ERROR: ArtifactChanger received no argument."), run((String) null));

		File artifacts = file(tmp.getRoot(), "artifacts.xml");
		// Without a dropins folder, nothing is printed and the root artifacts.xml stays.
		assertEquals("", run(tmp.getRoot().getPath()));
		assertTrue(artifacts.exists());

		// A plain file named dropins is also ignored.
		file(tmp.getRoot(), "dropins");
		assertEquals("", run(tmp.getRoot().getPath()));
	}

	@Test
	public void failedRenameIsReportedAndTheRunGoesOn() throws IOException {
		File dropins = tmp.newFolder("dropins");
		File site = file(dropins, "site.xml");
		// Makes site.xml.old a non-empty folder, so the test expects renaming site.xml onto it to
		// fail.
		file(dropins, "site.xml.old/x");
		File jar = file(dropins, "artifacts.jar");

		String printed = run(tmp.getRoot().getPath());

		assertTrue(printed.contains(line("ERROR: There was a problem renaming file " + site + " to " + site + ".old")));
		assertTrue(site.exists());
		// The error does not stop the jar from being renamed.
		assertTrue(printed.contains(line("Renamed file " + jar + " to " + jar + ".old")));
		assertFalse(jar.exists());
	}

	@Test
	public void listsTopLevelOnlyWithoutRecurseAndEveryEntryWithoutFilter() throws IOException {
		File dir = tmp.getRoot();
		File top = file(dir, "content.xml");
		File sub = new File(dir, "sub");
		File nested = file(dir, "sub/content.xml");

		assertArrayEquals(new File[] { top },
				ArtifactChanger.listFilesAsArray(dir, new ArtifactChanger(), false));
		// A null filter with recursion returns every entry, including the folder sub; sets ignore
		// order.
		assertEquals(new HashSet<File>(Arrays.asList(top, sub, nested)),
				new HashSet<File>(ArtifactChanger.listFiles(dir, null, true)));
	}
}
