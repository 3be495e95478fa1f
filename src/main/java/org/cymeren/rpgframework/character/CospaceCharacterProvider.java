/*
 * Keeps the user's own character files in step between the local character directory and a
 * per-user Cospace volume. The constructor starts a daemon timer that calls connectionCheck
 * immediately and then every 30 seconds; it connects once, using the user, password and server
 * stored in preferences, and fires CHARACTER_SERVICE_CONNECT. A sync pass runs when
 * temporarySyncNow is called. It finds or creates the volume and its "characters" folder, collects
 * every rule system seen locally or remotely, then uploads newer local files and downloads newer
 * remote ones for each system. The connection, the current user and two per-system folder caches
 * are shared between passes, and a failed pass clears the connection so the timer reconnects.
 */
package org.cymeren.rpgframework.character;

import de.cospace.CospaceConnection;
import de.cospace.CospaceException;
import de.cospace.DriverManager;
import de.cospace.Myself;
import de.cospace.object.File;
import de.cospace.object.FilesystemObject;
import de.cospace.object.Folder;
import de.cospace.object.Volume;
import de.rpgframework.character.CharacterProvider;
import de.rpgframework.core.EventBus;
import de.rpgframework.core.EventType;
import de.rpgframework.core.RoleplayingSystem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class CospaceCharacterProvider extends LocalCharacterProvider implements CharacterProvider {

	private static final String SOCIAL_NODE = "/org/cymeren/rpgframework/online/social/cospace";
	private static final String PREF_NODE = "/org/cymeren/rpgframework/online/cloud";
	private static final String VOLUME_NAME = "RPGFramework";

	public static final String KEY_USER = "user";
	public static final String KEY_PASS = "pass";
	public static final String KEY_SERVER = "server";
	public static final String KEY_FSURI = "fsURI";

	private static final String DEFAULT_SERVER = "api.cospace.de";

	/**
	 * Preferences node under SOCIAL_NODE, read for KEY_USER, KEY_PASS and KEY_SERVER on each
	 * connection attempt.
	 */
	private Preferences prefs;
	private Timer timer;
	private TimerTask taskCheckConnection, taskSync;
	/**
	 * Null means not connected. connectionCheck sets it and syncCheck clears it on failure; it is
	 * volatile because the timer thread and caller threads both read it.
	 */
	private volatile CospaceConnection con;
	private Myself myself;
	/**
	 * Remote folder per rule system, filled during sync passes and reused by later passes; entries
	 * are added but never removed here.
	 */
	private Map<RoleplayingSystem, Folder> remoteFolderByRules;
	/**
	 * Local own-characters directory per rule system, filled and reused the same way as the remote
	 * cache.
	 */
	private Map<RoleplayingSystem, Path> localFolderByRules;

	//-------------------------------------------------------------------
	public CospaceCharacterProvider() {
		logger    = Logger.getLogger("chars.local");
		prefs     = Preferences.userRoot().node(SOCIAL_NODE);
		remoteFolderByRules = new HashMap<>();
		localFolderByRules  = new HashMap<>();

		taskCheckConnection  = new TimerTask() {
			public void run() {
				CospaceCharacterProvider.this.connectionCheck();
			}
		};
		
		// A daemon timer, so its thread does not keep the JVM running on its own.
		timer = new Timer("CospaceCharProv",true);
		// Delay 0 runs the first check right away, then every 30000 ms.
		timer.scheduleAtFixedRate(taskCheckConnection, 0, 30*1000);
	}

	//-------------------------------------------------------------------
	private synchronized void connectionCheck() {
		logger.debug("connectionCheck");
		
		// While a connection exists, nothing is re-read, so changed credentials take effect only
		// after the connection has been dropped.
		if (con!=null)
			// Already connected
			return;
		String user = prefs.get(KEY_USER, null);
		String pass = prefs.get(KEY_PASS, null);
		logger.debug("Cospace user="+user);
		if (user!=null && pass!=null) {
			// The default server is written back the first time, so the preference afterwards
			// shows the server that was actually used.
			if (prefs.get(KEY_SERVER, null)==null)
				prefs.put(KEY_SERVER, DEFAULT_SERVER);
			String server = prefs.get(KEY_SERVER, DEFAULT_SERVER);
			try {
				con = DriverManager.getConnection(server, user, pass);
				logger.info("Connected");
				myself = con.getMyself();
				EventBus.fireEvent(this, EventType.CHARACTER_SERVICE_CONNECT);
				// Synchronization task - currently not scheduled
				taskSync = new TimerTask() {
					public void run() {
						CospaceCharacterProvider.this.syncCheck();
					}
				};
				logger.warn("Auto sync disabled");
			} catch (CospaceException e) {
				logger.error("Failed connecting to Cospace: "+e);
				con = null;
			}

			logger.warn("connectionCheck done");
		}
	}

	//-------------------------------------------------------------------
	private void syncCheck() {
		// Not synchronized; it runs on whichever thread calls temporarySyncNow.
		logger.warn("syncCheck");
		if (con==null)
			return;

		// Any Cospace or I/O failure drops the connection, so the next 30-second check opens a new
		// one instead of reusing a broken one.
		try {
			syncOwnCharacters();
		} catch (CospaceException e) {
			logger.warn("Error synchronizing characters: "+e, e);
			taskSync.cancel();
			con = null;
		} catch (IOException e) {
			logger.warn("Error synchronizing characters: "+e, e);
			taskSync.cancel();
			con = null;
		}
	}

	//-------------------------------------------------------------------
	/**
	 * Make sure all local and remote characters are listed in the other 
	 * 
	 */
	private void syncOwnCharacters() throws CospaceException, IOException {
		logger.debug("synchronize own characters");
		// One volume per account, for example user x gives "RPGFramework_x".
		String volumeName = VOLUME_NAME+"_"+myself.getUsername();
		// Search own volume
		Volume rpgVolume = null;
		try {
			// A missing volume is reported as NoSuchElementException, which the catch below turns
			// into creating the volume.
			rpgVolume = con.getVolume(volumeName);
			logger.debug("Found RPGFramework volume");
		} catch (NoSuchElementException e) {
			logger.debug("Did not found RPGFramework volume - create it");
			rpgVolume = con.createVolume(volumeName);
			logger.info("Created Cospace volume '"+volumeName+"'");
		}

		// Search 'characters' subdirectory
		String dir = "characters";
		Folder charFolder = null;
		for (FilesystemObject fsObj : rpgVolume.getFiles()) {
			if (fsObj instanceof Folder) {
				Folder tmp = (Folder)fsObj;
				if (tmp.getName().equals(dir)) {
					charFolder = tmp;
					break;
				}
			}
		}

		// Create 'characters' subdirectory if it doesn't
		// exist remote
		if (charFolder==null) {
			logger.debug("Did not found 'characters' directory - create it");
			charFolder = con.createFolder(rpgVolume, rpgVolume, dir);
			logger.info("Created Cospace directory '"+volumeName+":/"+dir+"'");
		} else {
			logger.debug("Found characters folder");
		}

		// The union of systems that have a local directory or a remote folder, so a system present
		// on only one side is still synced.
		List<RoleplayingSystem> rulesets = new ArrayList<>();

		// Create local 'mine' subdirectories if they
		// don't exist
		try (DirectoryStream<Path> localDirs = Files.newDirectoryStream(charDir)) {
			for (Path path : localDirs) {
				try {
					if (Files.isDirectory(path)) {
						// A directory name matches only if its upper-case form is a
						// RoleplayingSystem constant, for example "shadowrun4" gives SHADOWRUN4;
						// any other name throws IllegalArgumentException and is skipped with a
						// warning.
						RoleplayingSystem system  = RoleplayingSystem.valueOf(path.getFileName().toString().toUpperCase());
						if (!localFolderByRules.containsKey(system)) {
							// Local directory for this unknown in-memory rule system
							// Check if it contains a 'mine' subdir, otherwise create it
							Path minePath = path.resolve(OWN_CHARS_DIRNAME);
							if (!Files.exists(minePath)) {
								minePath = Files.createDirectory(minePath);
								logger.info("Created "+minePath);
							}
							localFolderByRules.put(system, minePath);
						}
						rulesets.add(system);
					}
				} catch (IllegalArgumentException e) {
					logger.warn("Found local directory for unknown rulesystem '"+path+"'");
				}
			}
		} catch (IOException e) {
			logger.error("Error reading local directory content: "+e, e);
		}

		// For each child of "my" RPG directory (a system)
		for (FilesystemObject fsObj : charFolder.getFiles()) {
			if (fsObj instanceof Folder) {
				String name = fsObj.getName();
				try {
					// The same name-to-enum rule as for local directories applies to remote
					// folders.
					RoleplayingSystem system  = RoleplayingSystem.valueOf(name.toUpperCase());
					if (!remoteFolderByRules.containsKey(system)) {
						// Remote directory for this unknown in-memory rule system
						remoteFolderByRules.put(system, (Folder)fsObj);
					}
					if (!rulesets.contains(system))
						rulesets.add(system);
				} catch (IllegalArgumentException e) {
					logger.warn("Found remote directory for unknown rulesystem '"+name+"'");
				}
			}
		}

		logger.debug("Rulesystems to synchronize: "+rulesets);
		// Now for each found rule system
		for (RoleplayingSystem rules : rulesets) {
			logger.debug("Sync for "+rules);
			Path localDir = localFolderByRules.get(rules);
			// A system found only remotely gets its local path charDir/<system
			// lower-case>/<own-chars dir> created here. This path is not stored in
			// localFolderByRules.
			if (localDir==null)
				localDir = Files.createDirectories(charDir.resolve(rules.name().toLowerCase()).resolve(OWN_CHARS_DIRNAME));
			logger.debug("Local  : "+localDir);

			// Remote folder is characters/shadowrun4
			Folder remoteDir = remoteFolderByRules.get(rules);
			if (remoteDir==null) {
				remoteDir = con.createFolder(rpgVolume, charFolder, rules.name().toLowerCase());
				remoteFolderByRules.put(rules, remoteDir);
				logger.info("Remotely created characters/"+remoteDir.getName());
			}
			logger.debug("Remote : "+remoteDir);

			// List files of remote directory
			Map<String, File> remoteContent = new HashMap<>();
			// Only files are synced; subfolders inside a system folder are ignored.
			for (FilesystemObject fsObj : remoteDir.getFiles()) {
				if (fsObj instanceof File) {
					remoteContent.put( fsObj.getName(), (File) fsObj);
				}
			}

			// Upload newer local files, download newer remote files
			int changed = 0;
			// Uploads go first. For a file that already existed remotely, syncUpwards updates the
			// same File object held in remoteContent to the local time, so syncDownwards then sees
			// equal dates and does not download it back. Newly created remote files are not in the
			// map at all.
			changed += syncUpwards(rpgVolume, localDir, remoteDir, remoteContent);
			changed += syncDownwards(rpgVolume, localDir, remoteDir, remoteContent);
			// The event reports how many files moved in either direction for this system, and only
			// when at least one did.
			if (changed>0)
				EventBus.fireEvent(this, EventType.CHARACTER_SYNC_COMPLETE, changed);
		}

	}

	//-------------------------------------------------------------------
	private int syncUpwards(Volume rpgVolume, Path localDir, Folder remoteDir, Map<String, File> remoteContent) throws FileNotFoundException, IOException, CospaceException {
		int count = 0;
		// Subdirectories and names ending in "~" are skipped; every other entry is compared with
		// the remote file of the same name.
		for (Path child : Files.newDirectoryStream(localDir)) {
			String filename = child.getFileName().toString();
			if (Files.isDirectory(child) || filename.endsWith("~")) {
				logger.debug("Ignore "+child);
				continue;
			}

			// Prepare some variables
			boolean wasNew = false;
			File remoteFile = remoteContent.get(filename);
			// Truncated to whole seconds because remote times are stored in seconds, for example
			// 12999 ms becomes 12000.
			long localDate  = (Files.getLastModifiedTime(child).toMillis() /1000) * 1000;
			long remoteDate = 0;
			boolean syncNecessary = false;

			// If remote file was found, check modification date
			if (remoteFile!=null) {
				remoteDate = remoteFile.getTimeModified() *1000;
				// Upload only when local is later by more than one second. Local 13000 against
				// remote 11000 uploads; local 12000 against remote 11000 differs by exactly 1000
				// and does not.
				if (remoteDate<localDate) {
					// Remote date before local date - are they different
					if (Math.abs(localDate-remoteDate)>1000) {
						// Local date is newer - upload
						syncNecessary = true;
					}
				}
			} else {
				// Remote file not found - sync
				wasNew = true;
				syncNecessary = true;
				// The remote file is created empty first, then filled by the write channel below.
				remoteFile = con.createFile(rpgVolume, remoteDir, filename);
			}
			
			if (syncNecessary) {
				// Upload
				logger.info("Upload "+child);
				try (FileChannel readFrom = new FileInputStream(child.toFile()).getChannel();
						WritableByteChannel writeTo = con.openWriteChannel(remoteFile)) {
					// The buffer is sized to the whole file. After a read it is flipped and
					// written, which leaves no room in it, so the following read returns 0 and
					// ends the loop.
					ByteBuffer buf = ByteBuffer.allocateDirect( (int)readFrom.size());
					while (true) {
						int len = readFrom.read(buf);
						if (len<1)
							break;
						buf.flip();
						writeTo.write(buf);
					}
				}
				// The remote time is set to the local time in seconds, so the next pass compares
				// equal dates for this file.
				remoteFile.setTimeModified(localDate/1000);
				// Saves the changed modification time on the server.
				con.save(rpgVolume, remoteFile);
				if (wasNew)
					EventBus.fireEvent(this, EventType.CHARACTER_NEW_REMOTE, filename, child);
				else
					EventBus.fireEvent(this, EventType.CHARACTER_MODIFY_REMOTE, filename, child);
				count++;
			}
		}
		return count;
	}

	//-------------------------------------------------------------------
	private int syncDownwards(Volume rpgVolume, Path localDir, Folder remoteDir, Map<String, File> remoteContent) throws IOException, CospaceException {
		// Download remote files which do not exist yet or are newer
		List<String> names = new ArrayList<String>(remoteContent.keySet());
		// Sorted so files are downloaded in a stable name order.
		Collections.sort(names);
		
		int count =0;
		for (String filename : names) {
			File remoteFile = remoteContent.get(filename);
			boolean wasNew = false;
			Path child = localDir.resolve(filename);
			Path baseDir = localDir.toAbsolutePath().normalize();
			Path target  = child.toAbsolutePath().normalize();
			// A remote name that normalizes outside the local directory, such as "../x.xml", or
			// onto the directory itself, such as ".", is skipped.
			if (!target.startsWith(baseDir) || target.equals(baseDir)) {
				logger.warn("Ignore remote file with invalid name '"+filename+"'");
				continue;
			}
			long localDate  = 0;
			long remoteDate = remoteFile.getTimeModified() *1000;
			boolean syncNecessary = false;
			if (Files.exists(child)) {
				localDate  = (Files.getLastModifiedTime(child).toMillis() /1000)*1000;
				// local File exists, now check if date
				if (localDate<remoteDate) {
					// Download uses the same one-second tolerance as upload, in the opposite
					// direction.
					if (Math.abs(remoteDate-localDate)>1000) {
						// remote is newer - download
						syncNecessary = true;
					}
				}
			} else {
				syncNecessary = true;
				wasNew = true;
			}
			
			if (syncNecessary) {
				// Download
				logger.info("Download "+child);
				try (ReadableByteChannel readFrom = con.openReadChannel(remoteFile);
						FileChannel writeTo = new FileOutputStream(child.toFile()).getChannel()) {
					// Copies exactly the size the server reports for the file, starting at offset
					// 0.
					writeTo.transferFrom(readFrom, 0, remoteFile.getSize());
				} catch (IOException e) {
					// A partly written file is removed, so the next pass downloads it again
					// instead of uploading it.
					Files.deleteIfExists(child);
					throw e;
				}
				// The local copy carries the remote time, so the next pass sees equal dates.
				Files.setLastModifiedTime(child, FileTime.fromMillis(remoteDate));
				if (wasNew)
					EventBus.fireEvent(this, EventType.CHARACTER_NEW_LOCAL, filename, child);
				else
					EventBus.fireEvent(this, EventType.CHARACTER_MODIFY_LOCAL, filename, child);
				count ++;
			}
		}
		return count;
	}

	//-------------------------------------------------------------------
	public void temporarySettingsChanged() {
		logger.debug("settings changed");
		connectionCheck();
	}

	//-------------------------------------------------------------------
	public void temporarySyncNow() {
		syncCheck();
	}

}
