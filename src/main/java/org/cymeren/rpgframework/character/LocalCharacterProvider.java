/*
 * Loads single characters from a directory tree laid out as <character dir>/<system
 * lower-case>/<owner>/<name>.xml, with an optional portrait <name>.img next to each file. The
 * constructor picks the character directory from preferences, storing a default under the user's
 * home on first run, and passes it to init together with the default file system. getCharacter
 * reads the raw bytes, attaches the portrait and then asks the rule system's plugin to decode the
 * data. A handle is returned even when decoding fails, but null when the file, plugin or player is
 * missing or the file cannot be read.
 */
package org.cymeren.rpgframework.character;

import de.rpgframework.RPGFrameworkLoader;
import de.rpgframework.character.CharacterHandle;
import de.rpgframework.character.CharacterPlugin;
import de.rpgframework.character.RuleSpecificCharacterObject;
import de.rpgframework.core.Player;
import de.rpgframework.core.RoleplayingSystem;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class LocalCharacterProvider extends BaseCharacterProvider {

	private final static String PROP_CHARACTER_DIRECTORY = "chardir";

	private Preferences prefs;
	
	//-------------------------------------------------------------------
	public LocalCharacterProvider() {
		logger    = Logger.getLogger("chars.local");

		// Preferences node that holds the character directory setting.
		prefs  = Preferences.userRoot().node("/org/cymeren/rpgframework/chars");

		String defaultDir = System.getProperty("user.home")+System.getProperty("file.separator")+"genesis"+System.getProperty("file.separator")+"characters";
		// Stored on first run, so later starts and other readers of the preference see the same
		// directory.
		if (prefs.get(PROP_CHARACTER_DIRECTORY, null)==null)
			prefs.put(PROP_CHARACTER_DIRECTORY, defaultDir);

		// A stored value takes precedence over the default.
		init(FileSystems.getDefault(), prefs.get(PROP_CHARACTER_DIRECTORY, defaultDir));
	}

	//-------------------------------------------------------------------
	@Override
	CharacterHandle getCharacter(RoleplayingSystem system, String owner, String name) {
		// For example system SHADOWRUN4, owner o and name n resolve to
		// <charDir>/shadowrun4/o/n.xml.
		Path filePath = fsystem.getPath(charDir.toString(), system.name().toLowerCase(), owner, name+".xml");
		logger.debug("Search "+filePath);
		if (!Files.exists(filePath))
			return null;

		// Try to parse file
		CharacterPlugin<?> marshaller = RPGFrameworkLoader.getCharacterPlugin(system);
		if (marshaller==null) {
			logger.error("No CharacterMarshaller for rulesystem '"+system+"'");
			return null;
		}

		BaseCharacterHandle handle = null;
		try {
			// The owner must be a known player; otherwise no handle is built.
			Player player = RPGFrameworkLoader.getInstance().getPlayerService().getPlayer(owner);
			if (player==null) {
				logger.warn("Found character for unknown player "+owner);
				return null;
			}
			handle = new BaseCharacterHandle(filePath, player, system);

			// Try reading file raw
			try {
				// The raw bytes are kept on the handle before parsing, so they are still available
				// when decoding fails below.
				handle.setRawCharacter(Files.readAllBytes(filePath));
			} catch (Exception e1) {
				logger.fatal("Failed reading file "+filePath, e1);
				return null;
			}
			logger.info("Load raw data from "+filePath);

			// Try to find a portrait
			String fName = filePath.getFileName().toString();
			// The portrait name replaces the extension, for example n.xml gives n.img in the same
			// folder.
			Path imgFile = filePath.getParent().resolve(fName.substring(0,fName.lastIndexOf('.'))+".img");
			if (Files.exists(imgFile)) {
				logger.debug("Load image from "+imgFile);
				try {
					handle.setImage(Files.readAllBytes(imgFile));
				} catch (IOException e) {
					// An unreadable portrait is left out, and the character is still parsed.
					logger.error("Failed reading image "+imgFile, e);
				}
			}

			// Parse character
			try {
				// On success both the parsed object and its name are set on the handle. On failure
				// both stay unset and the handle is still returned.
				RuleSpecificCharacterObject parsed = marshaller.unmarshal(handle.getRawCharacter());
				handle.setCharacter(parsed);
				handle.setName(parsed.getName());
			} catch (Exception e) {
				logger.error("Failed decoding "+filePath, e);
			}
		} catch (IOException e) {
			// Logged and not rethrown. handle may still be null here, in which case null is
			// returned.
			logger.error("Error getting characer", e);
		}

		return handle;
	}

}
