/*
 * Manages adventures and player groups on disk, under the data directory shared with
 * PlayerServiceImpl through preferences. The constructor creates the adventures and groups
 * directories, then scans both into in-memory lists; group members are looked up through the given
 * PlayerService, so players must be readable at that point. Later calls edit those lists and touch
 * the disk only where a method says so: saveGroup writes a group file, createAdventure creates
 * directories, deleteAdventure removes them, and renameGroup, called back from GroupImpl.setName,
 * moves a group directory. Getters return sorted copies of the lists.
 */
package org.cymeren.rpgframework.core;

import de.rpgframework.core.Adventure;
import de.rpgframework.core.Group;
import de.rpgframework.core.Player;
import de.rpgframework.core.PlayerService;
import de.rpgframework.core.RoleplayingSystem;
import de.rpgframework.core.SessionContext;
import de.rpgframework.core.SessionService;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class SessionServiceImpl implements SessionService {
	
	private final static Logger logger = Logger.getLogger("rpgtool.session");
	
	private final static String GROUP_FILENAME = "group.properties";

	private Preferences prefs;
	/**
	 * Used while loading groups to turn member names into players.
	 */
	private PlayerService playerService;
	
	private Path localAdvBaseDir;
	private Path localSessBaseDir;
	
	/**
	 * Filled by loadAdventures and kept in step by createAdventure and deleteAdventure.
	 */
	private List<Adventure> adventures;
	/**
	 * Filled by loadGroups; createGroup adds here before anything is saved.
	 */
	private List<Group> groups;

	//-------------------------------------------------------------------
	public SessionServiceImpl(PlayerService playerServ) throws IOException {
		this.playerService = playerServ;
		prefs = Preferences.userRoot().node("/org/rpgframework");

		// Determine correct location for data directory
		String dataDir = prefs.get("datadir", null);
		if (dataDir==null) {
			dataDir = getDefaultDataDir().toString();
			prefs.put("datadir", dataDir);
		}
		localAdvBaseDir = FileSystems.getDefault().getPath(dataDir, "adventures");
		logger.info("Expect adventure data at "+localAdvBaseDir);
		try {
			Files.createDirectories(localAdvBaseDir);
		} catch (IOException e) {
			logger.fatal("Could not create player directory: "+e);
			throw e;
		}
		
		localSessBaseDir = FileSystems.getDefault().getPath(dataDir, "groups");
		logger.info("Expect group and session data at "+localSessBaseDir);
		try {
			Files.createDirectories(localSessBaseDir);
		} catch (IOException e) {
			logger.fatal("Could not create group and session directory: "+e);
			throw e;
		}
		
		// Adventures are loaded before groups; loadGroups needs the player service and the groups
		// directory, both set above.
		loadAdventures();
		loadGroups();
	}

	//-------------------------------------------------------------------
	private Path getDefaultDataDir() {
		String os = System.getProperty("os.name");
		if (os.equalsIgnoreCase("Linux"))
			return FileSystems.getDefault().getPath(System.getProperty("user.home"), ".local", "share", "rpgframework");
		if (os.toLowerCase().startsWith("windows"))
			return FileSystems.getDefault().getPath(System.getProperty("user.home"), "ApplicationData", "rpgframework");
		return FileSystems.getDefault().getPath(System.getProperty("user.home"), "rpgframework");
	}

	//-------------------------------------------------------------------
	private void loadAdventures() {
		adventures = new ArrayList<Adventure>();
		
		// Expected layout is adventures/<rule system>/<title>/, with each title directory becoming
		// one adventure. An IOException ends the scan but keeps the adventures already found.
		try (DirectoryStream<Path> dir = Files.newDirectoryStream(localAdvBaseDir)) {
			for (Path ruleDir : dir) {
				if (!Files.isDirectory(ruleDir))
					continue;

				String rulesName = ruleDir.getFileName().toString();
				RoleplayingSystem rules;
				try {
					// Directory names match enum constants without regard to case: a directory
					// "foo" maps to constant FOO, and one with no matching constant is skipped
					// with a warning.
					rules = RoleplayingSystem.valueOf(rulesName.toUpperCase());
				} catch (IllegalArgumentException e) {
					logger.warn("Ignore adventures of unknown rulesystem '"+rulesName+"'");
					continue;
				}
				
				logger.debug("Load "+rules+" adventures from "+ruleDir);
				try (DirectoryStream<Path> advDirs = Files.newDirectoryStream(ruleDir)) {
					for (Path advPath : advDirs) {
						if (!Files.isDirectory(advPath))
							continue;
						logger.debug("Found adventure directory "+advPath);
						String title = advPath.getFileName().toString();
						AdventureImpl adv = new AdventureImpl(title, rules, advPath);
						adventures.add(adv);
						logger.info("Found adventure "+adv);
					}
				}
			}
		} catch (IOException e) {
			logger.error("Failed to load all adventures",e);
		}
	}

	//-------------------------------------------------------------------
	private void loadGroups() {
		groups = new ArrayList<Group>();
		
		// Each subdirectory of groups is one group named after the directory, with its data in
		// group.properties. An IOException, including one rethrown from a single group below, ends
		// the scan and keeps the groups already loaded.
		try (DirectoryStream<Path> dir = Files.newDirectoryStream(localSessBaseDir)) {
			for (Path groupDir : dir) {
				if (!Files.isDirectory(groupDir))
					continue;

				String groupName = groupDir.getFileName().toString();
				GroupImpl group = new GroupImpl(this, groupName, groupDir);

				Path path = groupDir.resolve(GROUP_FILENAME);
				if (!Files.exists(path)) {
					logger.warn("Ignore group with properties missing: "+path);
					continue;
				}
				group.setGroupFile(path);
				Properties props = new Properties();
				try (FileReader in = new FileReader(path.toFile())) {
					props.load(in);
					for (Map.Entry<Object, Object> property : props.entrySet()) {
						String propKey = String.valueOf(property.getKey());
						String value   = String.valueOf(property.getValue());
						
						// Example: members "anna|ben" looks up anna and ben through the player
						// service; StringTokenizer yields no empty tokens, and names with no
						// player file are skipped.
						if (propKey.equals("members")) {
							// Pipe-separated list of members
							StringTokenizer tok = new StringTokenizer(value, "|");
							while (tok.hasMoreTokens()) {
								String pName = tok.nextToken();
								// Each lookup reads the player directory anew and returns a
								// separate instance.
								Player player = playerService.getPlayer(pName);
								if (player==null) {
									logger.warn("Group file contains unknown player '"+pName+"'");
									continue;
								}
								logger.debug("Group "+group.getName()+" has member "+player);
								group.add(player);
							}
						} else {
							// Entries come in the unspecified Properties order, so an unknown key
							// throws here and may stop the loop before members are read; the group
							// is still listed.
							Group.Field key = Group.Field.valueOf(propKey);
							group.set(key, value);
						}
					}
				} catch (IllegalArgumentException e) {
					logger.error("Error loading "+path+".  Unknown property "+e);
				} catch (IOException e) {
					logger.error("Error loading "+path);
					throw new IOException("Error loading "+path, e);
				}
				
				groups.add(group);
				logger.info("Found group "+group);
			}
		} catch (IOException e) {
			logger.error("Failed to load all groups",e);
		}
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.SessionService#addPlayer(de.rpgframework.core.Group, de.rpgframework.core.Player)
	 */
	@Override
	public void addPlayer(Group group, Player player) throws IOException {
		// Only the in-memory list changes; saveGroup must run to persist it. The list allows
		// duplicates, so adding a player twice lists and saves the name twice.
		logger.info("Added "+player+" to group "+group);
		((GroupImpl)group).add(player);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.SessionService#removePlayer(de.rpgframework.core.Group, de.rpgframework.core.Player)
	 */
	@Override
	public void removePlayer(Group group, Player player) throws IOException {
		((GroupImpl)group).remove(player);
		// ArrayList.remove above drops the first element equal to player; PlayerImpl defines no
		// equals, so only the exact instance held in the group is removed.
		logger.info("Removed "+player+" from group "+group);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.SessionService#saveGroup(de.rpgframework.core.Group)
	 */
	@Override
	public void saveGroup(Group grp) throws IOException {
		logger.info("saveGroup("+grp+")");
		GroupImpl group = (GroupImpl)grp;
		Path grpDir = group.getGroupDir();
		// Creates the directory for groups made by createGroup or whose directory is gone; an
		// existing directory is reused.
		if (!Files.exists(group.getGroupDir())) {
			logger.debug("Creating group directory "+grpDir);
			try {
				Files.createDirectories(grpDir);
			} catch (IOException e) {
				logger.error("Failed creating group directory",e);
				throw e;
			}
		}
		
		// Joins member names with "|", the format loadGroups splits: [anna, ben] gives "anna|ben",
		// and an empty group gives an empty string.
		StringBuffer members = new StringBuffer();
		Iterator<Player> it = group.iterator();
		while (it.hasNext()) {
			members.append(it.next().getName());
			if (it.hasNext())
				members.append("|");
		}
		
		Path groupFile = group.getGroupFile();
		Properties props = group.getAsProperties();
		// Set after the fields so it always holds the current members; the whole file is
		// rewritten, and byte[] fields are not stored.
		props.put("members", members.toString());
		logger.debug("Storing group properties in "+groupFile);
		// The "UTF-8" text is written as the file's comment line, not used as the encoding.
		try (FileWriter out = new FileWriter(groupFile.toFile())) {
			props.store(out, "UTF-8");
		}
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.SessionService#createAdventure(java.lang.String, de.rpgframework.core.RoleplayingSystem)
	 */
	@Override
	public Adventure createAdventure(String title, RoleplayingSystem rules)
			throws IOException {
		// The rule system's lower-cased name is the directory level that loadAdventures
		// upper-cases back. An existing directory is reused and was listed when loaded, so only a
		// new directory is added to the list.
		Path advPath = localAdvBaseDir.getFileSystem().getPath(localAdvBaseDir.toString(), rules.name().toLowerCase(), title);
		// When the directory already exists, this returned instance is not the one in the list.
		AdventureImpl adv = new AdventureImpl(title, rules, advPath);
		if (!Files.exists(advPath)) {
			logger.info("Creating adventure directory "+advPath);
			try {
				Files.createDirectories(advPath);
			} catch (IOException e) {
				logger.error("Failed creating adventure directory",e);
				throw e;
			}
			adventures.add(adv);
		}
		
		return adv;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.SessionService#createGroup(java.lang.String)
	 */
	@Override
	public Group createGroup(String title) throws IOException {
		// Nothing is written to disk, but the group is listed at once. saveGroup creates the
		// directory and file.
		Path grpPath = localSessBaseDir.resolve(title);
		// groupFile is set now so that a later setName can reuse its file name.
		Path grpFile = grpPath.resolve(GROUP_FILENAME);
		GroupImpl group = new GroupImpl(this, title, grpPath);
		group.setGroupFile(grpFile);
		// There is no check for an existing group with the same title, so two listed groups can
		// share one directory.
		groups.add(group);
		
		logger.info("Created still unsaved group "+group);
		
		return group;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.SessionService#createSession(de.rpgframework.core.Group, de.rpgframework.core.Adventure)
	 */
	@Override
	public SessionContext createSession(Group group, Adventure adv)
			throws IOException {
		// Kept in memory with the group, like the rest of its unsaved state.
		SessionContext session = new SessionContextImpl(group, adv);
		group.addAdventure(session);
		return session;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.SessionService#deleteAdventure(de.rpgframework.core.Adventure)
	 */
	@Override
	public void deleteAdventure(Adventure adventure) throws IOException {
		Path advPath = ((AdventureImpl)adventure).getBaseDirectory();
		logger.info("Deleting adventure directory "+advPath);
		// Deepest entries first, so each directory is empty when it is deleted.
		try (Stream<Path> content = Files.walk(advPath)) {
			// If a deletion fails partway, the remaining files stay and the adventure stays
			// listed.
			for (Path path : content.sorted(Comparator.reverseOrder()).toArray(Path[]::new))
				Files.delete(path);
		}
		// List removal matches by equals; AdventureImpl defines none, so only the listed instance
		// itself is removed.
		adventures.remove(adventure);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.SessionService#getAdventures()
	 */
	@Override
	public List<Adventure> getAdventures() throws IOException {
		// A copy sorted by title; changes to it do not touch the service's list.
		ArrayList<Adventure> ret = new ArrayList<Adventure>(adventures);
		Collections.sort(ret);
		return ret;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.SessionService#getGroups()
	 */
	@Override
	public List<Group> getGroups() throws IOException {
		// A copy sorted by group name; the groups inside are the live objects.
		List<Group> ret = new ArrayList<Group>(groups);
		Collections.sort(ret);
		return ret;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.SessionService#getSessions(de.rpgframework.core.Group)
	 */
	@Override
	public List<SessionContext> getSessions(Group group) throws IOException {
		// Returns the group's own live list of sessions, held only in memory.
		return group.getAdventures();
	}

	//-------------------------------------------------------------------
	/**
	 * Called from GroupImpl - to rename the group a move of its directory
	 * is necessary
	 * @param group
	 * @param newName
	 */
	boolean renameGroup(GroupImpl group, String newName) {
		Path groupDir = group.getGroupDir();
		// Example: groups/old with newName "new" moves to groups/new. An unsaved group without a
		// directory is renamed in memory only. A move onto an existing target throws, which
		// returns false so the name stays.
		Path newDir   = groupDir.resolveSibling(newName);
		try {
			if (Files.exists(groupDir)) {
				logger.info("Moving group directory from "+groupDir+" to "+newDir);
				Files.move(groupDir, newDir);
			}
			return true;
		} catch (IOException e) {
			logger.error("Renaming group directory failed",e);
			return false;
		}
	}

}
