package de.cospace.object;

import java.nio.file.Path;

/**
 * Stand-in for the Cospace client's entry of a volume: a file or folder on this machine.
 */
public abstract class FilesystemObject {

	private Path path;

	//-------------------------------------------------------------------
	protected FilesystemObject(Path path) {
		this.path = path;
	}

	//-------------------------------------------------------------------
	public Path getPath() {
		return path;
	}

	//-------------------------------------------------------------------
	public String getName() {
		return path.getFileName().toString();
	}

	//-------------------------------------------------------------------
	public String toString() {
		return getName();
	}

}
