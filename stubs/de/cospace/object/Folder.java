/*
 * Lists direct entries on disk, directories as Folder, everything else as File.
 */
package de.cospace.object;

import de.cospace.CospaceException;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cospace client's folder: a folder on this machine.
 */
public class Folder extends FilesystemObject {

	//-------------------------------------------------------------------
	public Folder(Path path) {
		super(path);
	}

	//-------------------------------------------------------------------
	public List<FilesystemObject> getFiles() throws CospaceException {
		List<FilesystemObject> ret = new ArrayList<>();
		try (DirectoryStream<Path> entries = Files.newDirectoryStream(getPath())) {
			for (Path entry : entries)
				ret.add(Files.isDirectory(entry) ? new Folder(entry) : new File(entry));
		} catch (IOException e) {
			throw new CospaceException("Cannot list "+getName()+": "+e);
		}
		return ret;
	}

}
