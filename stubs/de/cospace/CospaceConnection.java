/*
 * Maps the client calls onto the local disk: volumes are subfolders of the folder given by
 * DriverManager. createFolder and createFile ignore the volume argument and use only the parent's
 * path, and save only writes the File's stored seconds back as the modification time.
 */
package de.cospace;

import de.cospace.object.File;
import de.cospace.object.Folder;
import de.cospace.object.Volume;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a Cospace client's session: volumes are folders under the server's folder, their
 * folders and files are folders and files there.
 */
public class CospaceConnection {

	private Path volumes;
	private Myself myself;

	//-------------------------------------------------------------------
	CospaceConnection(Path volumes, Myself myself) {
		this.volumes = volumes;
		this.myself  = myself;
	}

	//-------------------------------------------------------------------
	public Myself getMyself() {
		return myself;
	}

	//-------------------------------------------------------------------
	public Volume getVolume(String name) {
		Path dir = volumes.resolve(name);
		if (!Files.isDirectory(dir))
			throw new NoSuchElementException("No volume "+name);
		return new Volume(dir);
	}

	//-------------------------------------------------------------------
	public Volume createVolume(String name) throws CospaceException {
		try {
			return new Volume(Files.createDirectories(volumes.resolve(name)));
		} catch (IOException e) {
			throw new CospaceException("Cannot create volume "+name+": "+e);
		}
	}

	//-------------------------------------------------------------------
	public Folder createFolder(Volume volume, Folder parent, String name) throws CospaceException {
		try {
			return new Folder(Files.createDirectory(parent.getPath().resolve(name)));
		} catch (IOException e) {
			throw new CospaceException("Cannot create folder "+name+": "+e);
		}
	}

	//-------------------------------------------------------------------
	public File createFile(Volume volume, Folder parent, String name) throws CospaceException {
		try {
			return new File(Files.createFile(parent.getPath().resolve(name)));
		} catch (IOException e) {
			throw new CospaceException("Cannot create file "+name+": "+e);
		}
	}

	//-------------------------------------------------------------------
	public ReadableByteChannel openReadChannel(File file) throws CospaceException {
		try {
			return Files.newByteChannel(file.getPath());
		} catch (IOException e) {
			throw new CospaceException("Cannot read "+file.getName()+": "+e);
		}
	}

	//-------------------------------------------------------------------
	public WritableByteChannel openWriteChannel(File file) throws CospaceException {
		try {
			return Files.newByteChannel(file.getPath(), StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException e) {
			throw new CospaceException("Cannot write "+file.getName()+": "+e);
		}
	}

	//-------------------------------------------------------------------
	/**
	 * Keeps the modification time that was set on the file.
	 */
	public void save(Volume volume, File file) throws CospaceException {
		try {
			Files.setLastModifiedTime(file.getPath(), FileTime.from(file.getTimeModified(), TimeUnit.SECONDS));
		} catch (IOException e) {
			throw new CospaceException("Cannot save "+file.getName()+": "+e);
		}
	}

}
