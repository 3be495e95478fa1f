package de.cospace.object;

import java.nio.file.Path;

/**
 * Stand-in for the Cospace client's file: a file on this machine whose modification time, in
 * seconds, is read when it is listed and written by CospaceConnection.save.
 */
public class File extends FilesystemObject {

	private long timeModified;

	//-------------------------------------------------------------------
	public File(Path path) {
		super(path);
		timeModified = path.toFile().lastModified()/1000;
	}

	//-------------------------------------------------------------------
	public long getTimeModified() {
		return timeModified;
	}

	//-------------------------------------------------------------------
	public void setTimeModified(long seconds) {
		timeModified = seconds;
	}

	//-------------------------------------------------------------------
	public long getSize() {
		return getPath().toFile().length();
	}

}
