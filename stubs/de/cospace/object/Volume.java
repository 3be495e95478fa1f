package de.cospace.object;

import java.nio.file.Path;

/**
 * Stand-in for the Cospace client's volume: the top folder of a user's cloud space.
 */
public class Volume extends Folder {

	public Volume(Path path) {
		super(path);
	}

}
