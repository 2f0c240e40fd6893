package com.ibm.cdi.rename.dropins;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Vector;

/**
 * Serves as both the entry point and the filename filter for its own dropins scan.
 */
public class ArtifactChanger implements FilenameFilter {

	/*
	 * Artifact and jar names
	 */
	public static final String ART_FILENAME = "artifacts.xml";
	/**
	 * The ".old" names never pass accept(), so running this again does not rename files that were
	 * already renamed.
	 */
	public static final String NEW_ART_FILENAME = "artifacts.xml.old";
	public static final String JAR_FILENAME = "artifacts.jar";
	public static final String NEW_JAR_FILENAME = "artifacts.jar.old";

	public static final String SITE_FILENAME = "site.xml";
	public static final String NEW_SITE_FILENAME = "site.xml.old";
	public static final String SITE_JAR = "site.jar";
	public static final String NEW_SITE_JAR = "site.jar.old";

	public static final String CONTENT_FILENAME = "content.xml";
	public static final String NEW_CONTENT_FILENAME = "content.xml.old";
	public static final String CONTENT_JAR = "content.jar";
	public static final String NEW_CONTENT_JAR = "content.jar.old";

	// Folder to exclude
	public static final String FOLDER_TO_EXLCLUDE = "com.ibm.rational.equinox.transforms.metadata";

	public static void main(String[] args) {

		// Autoflush is on so each result line appears right away.
		PrintWriter out = new PrintWriter(System.out, true);
		run(args, out);

	} // end main

	public static void run(String[] args, PrintWriter out) {

		// Checks for null as well as for no arguments, because run() can be called directly with
		// any array.
		if (args.length == 0 || args[0] == null) {
			out.println("ERROR: ArtifactChanger received no argument.");
			return;
		}

		String installLocation = args[0];

		File dropinsDir = new File(installLocation + "/dropins/");
		// Check if dir does not exist, exit.
		if (! dropinsDir.exists())
			return;

		// Get List of files
		File[] filesToRename = listFilesAsArray(dropinsDir,
				new ArtifactChanger(), true);
		// Reports only the outcome of the latest rename; each file's result is printed as it
		// happens.
		boolean success = false;
		// rename artifact, site and content files
		for (File current : filesToRename) {
			String renamedArtifact = "";
			// Since the filter admits only these six exact names, each accepted file matches the
			// branch for its own name.
			String fileName = current.getName();
			// Construct new name
			if (fileName.contains(ART_FILENAME)) {
				renamedArtifact = current.getParent() + File.separator + fileName.replace(ART_FILENAME,
						NEW_ART_FILENAME);
			}
			else if (fileName.contains(JAR_FILENAME)) {
				renamedArtifact = current.getParent() + File.separator + fileName.replace(JAR_FILENAME,
						NEW_JAR_FILENAME);
			}
			else if (fileName.contains(SITE_FILENAME)) {
				renamedArtifact = current.getParent() + File.separator + fileName.replace(SITE_FILENAME,
						NEW_SITE_FILENAME);
			}
			else if (fileName.contains(SITE_JAR)) {
				renamedArtifact = current.getParent() + File.separator + fileName.replace(SITE_JAR,
						NEW_SITE_JAR);
			}
			else if (fileName.contains(CONTENT_FILENAME)) {
				renamedArtifact = current.getParent() + File.separator + fileName.replace(CONTENT_FILENAME,
						NEW_CONTENT_FILENAME);
			}
			else if (fileName.contains(CONTENT_JAR)) {
				renamedArtifact = current.getParent() + File.separator + fileName.replace(CONTENT_JAR,
						NEW_CONTENT_JAR);
			}
			// Rename file to new Name
			success = current.renameTo(new File(renamedArtifact));
			// Print out result
			if (success)
				out.println("Renamed file " + current + " to "
						+ renamedArtifact);
			else
				out.println("ERROR: There was a problem renaming file "
						+ current + " to " + renamedArtifact);
		}

	}

	/**
	 * Lists files matching the filter as an array.
	 * 
	 * @param directory
	 * @param filter
	 * @param recurse
	 * @return The list of files.
	 */
	public static File[] listFilesAsArray(File directory,
			FilenameFilter filter, boolean recurse) {
		Collection<File> files = listFiles(directory, filter, recurse);
		// The array is presized so toArray fills it rather than allocating a new one.
		return files.toArray(new File[files.size()]);
	}

	/**
	 * Lists files matching the filter, skipping the excluded folder when
	 * recursing.
	 * 
	 * @param directory
	 * @param filter
	 * @param recurse
	 * @return The list of files.
	 */
	public static Collection<File> listFiles(File directory,
			FilenameFilter filter, boolean recurse) {

		Vector<File> files = new Vector<File>();

		File[] entries = directory.listFiles();
		// null when this is not a folder or it cannot be read: there is nothing to list.
		if (entries == null)
			return files;

		for (File entry : entries) {
			// The filter sees the parent directory and the bare entry name, not the full path.
			if (filter == null || filter.accept(directory, entry.getName())) {
				files.add(entry);
			}
			// Determine if this is the folder to skip
			if (recurse && entry.isDirectory()
					&& !entry.getName().equals(FOLDER_TO_EXLCLUDE))
				files.addAll(listFiles(entry, filter, recurse));
		}

		return files;

	}

	// Accepts only the artifact, site and content file names
	public boolean accept(File dir, String name) {
		// Names must match exactly and case-sensitively. A file such as "Content.xml" or
		// "artifacts.xml.bak" is not accepted.
		if (name.equals(ART_FILENAME)
				|| name.equals(JAR_FILENAME)
				|| name.equals(SITE_FILENAME)
				|| name.equals(SITE_JAR)
				|| name.equals(CONTENT_FILENAME)
				|| name.equals(CONTENT_JAR))
			return true;
		else
			return false;

	}

}
