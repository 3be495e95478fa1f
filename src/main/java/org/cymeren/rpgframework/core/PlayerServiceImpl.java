/*
 * Manages players stored as one properties file each, in a player directory under a data directory
 * kept in user preferences. The constructor resolves that directory, creates it, and makes sure a
 * player named "myself" exists, so getMyself does not return null after construction. Loading
 * reads each file's keys as Player.Field constants, saving writes back the String fields, and the
 * file name without its extension is the player name.
 */
package org.cymeren.rpgframework.core;

import de.rpgframework.core.Player;
import de.rpgframework.core.PlayerService;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class PlayerServiceImpl implements PlayerService {
	
	private final static Logger logger = Logger.getLogger("rpgtool.player");

	private Preferences prefs;

	private Player myself;
	private Path localBaseDir;

	//-------------------------------------------------------------------
	public PlayerServiceImpl() throws IOException {
		// SessionServiceImpl reads the same node and "datadir" key, so both services share one
		// data directory.
		prefs = Preferences.userRoot().node("/org/rpgframework");

		// Determine correct location for data directory
		String dataDir = prefs.get("datadir", null);
		// The first run stores the default, so later runs reuse it even if user.home changes.
		if (dataDir==null) {
			dataDir = getDefaultDataDir().toString();
			prefs.put("datadir", dataDir);
		}
		localBaseDir = FileSystems.getDefault().getPath(dataDir, "player");
		logger.info("Expect player data at "+localBaseDir);
		try {
			Files.createDirectories(localBaseDir);
		} catch (IOException e) {
			logger.fatal("Could not create player directory: "+e);
			throw e;
		}
		
		// Needs localBaseDir set and created above. A new player gets an empty file, so the next
		// start finds it.
		myself = getPlayer("myself");
		if (myself==null)
			myself = createPlayer("myself");
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.PlayerService#getMyself()
	 */
	@Override
	public Player getMyself() {
		// Set once by the constructor and never reloaded, so later changes to the file are not
		// seen here.
		return myself;
	}
	
	//-------------------------------------------------------------------
	private Path getDefaultDataDir() {
		// os.name is compared ignoring case, whole for Linux and by its start for Windows, whose
		// name carries a version. Any other value falls through to <home>/rpgframework.
		String os = System.getProperty("os.name");
		if (os.equalsIgnoreCase("Linux"))
			return FileSystems.getDefault().getPath(System.getProperty("user.home"), ".local", "share", "rpgframework");
		if (os.toLowerCase().startsWith("windows"))
			return FileSystems.getDefault().getPath(System.getProperty("user.home"), "ApplicationData", "rpgframework");
		return FileSystems.getDefault().getPath(System.getProperty("user.home"), "rpgframework");
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.PlayerService#createPlayer(java.lang.String)
	 */
	@Override
	public Player createPlayer(String name) throws IOException {
		// Example: name "anna" gives <datadir>/player/anna.properties. An existing file throws
		// instead of being overwritten; the new player starts with no fields.
		Path file = FileSystems.getDefault().getPath(localBaseDir.toString(), name+".properties");
		if (Files.exists(file)) {
			throw new IOException("Already exists");
		} else {
			Files.createFile(file);
			logger.info("Created playerfile "+file);

			return new PlayerImpl(name, file);
		}
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.PlayerService#deletePlayer(de.rpgframework.core.Player)
	 */
	@Override
	public void deletePlayer(Player player) throws IOException {
		PlayerImpl real = (PlayerImpl)player;
		logger.info("Delete player file "+real.getFile());
		// Files.delete throws NoSuchFileException if the file is already missing.
		Files.delete( real.getFile() );
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.PlayerService#getPlayers()
	 */
	@Override
	public List<Player> getPlayers() throws IOException {
		List<Player> ret = new ArrayList<>();
		
		try (DirectoryStream<Path> list = Files.newDirectoryStream(localBaseDir, 
				new DirectoryStream.Filter<Path>() {
			    public boolean accept(Path path) throws IOException {
			        return path.toString().endsWith(".properties");
			    }
			})) {
			for (Path path : list) {
				String filename = path.getFileName().toString();
				// Cuts at the last dot, so "anna.properties" gives "anna" and "a.b.properties"
				// gives "a.b".
				String name = filename.substring(0, filename.lastIndexOf('.'));
				PlayerImpl player = new PlayerImpl(name, path);
			
				Properties props = new Properties();
				try (FileReader in = new FileReader(path.toFile())) {
					props.load(in);
					for (Map.Entry<Object, Object> property : props.entrySet()) {
						String propKey = String.valueOf(property.getKey());
						String value   = String.valueOf(property.getValue());
						Player.Field key = Player.Field.valueOf(propKey);
						player.set(key, value);
					}
				} catch (IllegalArgumentException e) {
					logger.error("Error loading "+path+".  Unknown property "+e);
				} catch (IOException e) {
					logger.error("Error loading "+path);
					throw new IOException("Error loading "+path, e);
				}
				ret.add(player);
			}
		}

		// Sorted by PlayerImpl.compareTo, that is, by locale collation of names.
		Collections.sort(ret);
		return ret;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.PlayerService#getPlayer(java.lang.String)
	 */
	@Override
	public Player getPlayer(String search) throws IOException {
		// Parses every file it passes, in directory order, and returns a new PlayerImpl for the
		// first whose name equals search exactly; each call yields a separate instance, and null
		// means no file matched.
		try (DirectoryStream<Path> list = Files.newDirectoryStream(localBaseDir, 
				new DirectoryStream.Filter<Path>() {
			    public boolean accept(Path path) throws IOException {
			        return path.toString().endsWith(".properties");
			    }
			})) {
			for (Path path : list) {
				String filename = path.getFileName().toString();
				String name = filename.substring(0, filename.lastIndexOf('.'));
				PlayerImpl player = new PlayerImpl(name, path);
			
				Properties props = new Properties();
				try (FileReader in = new FileReader(path.toFile())) {
					props.load(in);
					for (Map.Entry<Object, Object> property : props.entrySet()) {
						String propKey = String.valueOf(property.getKey());
						String value   = String.valueOf(property.getValue());
						Player.Field key = Player.Field.valueOf(propKey);
						player.set(key, value);
					}
				} catch (IllegalArgumentException e) {
					logger.error("Error loading "+path+".  Unknown property "+e);
				} catch (IOException e) {
					logger.error("Error loading "+path);
					throw new IOException("Error loading "+path, e);
				}
				if (name.equals(search))
					return player;
			}
		}
		return null;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.PlayerService#savePlayer(de.rpgframework.core.Player)
	 */
	@Override
	public void savePlayer(Player player) throws IOException {
		// Casts, so only players from this service can be saved. Only String fields reach the
		// file, and the file is rewritten in full.
		Path file = ((PlayerImpl)player).getFile();
		Properties props = ((PlayerImpl)player).getAsProperties();
		try (FileWriter out = new FileWriter(file.toFile())) {
			// The second argument of store is the comment line written at the top of the file; the
			// text encoding is the FileWriter's default charset.
			props.store(out, "UTF-8");
		}
	}

}
