/*
 * Stores characters as XML files under base/system/subfolder/name.xml, with an optional image in a
 * sibling .img file of the same base name. Listing walks each rule system's folder two levels
 * deep, loads the raw bytes and image into BaseCharacterHandle objects, and decodes them with the
 * system's CharacterPlugin to get names. Storing re-encodes the handle's character through the
 * plugin, writes the bytes, then writes or deletes the image; deleting removes both files. init
 * must run before listing or creating, since the file system and base directory are set there.
 */
package org.cymeren.rpgframework.character;

import de.rpgframework.RPGFrameworkLoader;
import de.rpgframework.character.CharacterHandle;
import de.rpgframework.character.CharacterPlugin;
import de.rpgframework.character.CharacterProvider;
import de.rpgframework.character.RuleSpecificCharacterObject;
import de.rpgframework.core.Player;
import de.rpgframework.core.RoleplayingSystem;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BaseCharacterProvider implements CharacterProvider {

	/**
	 * Subfolder under a system's folder where createCharacter places new characters.
	 */
	protected final static String OWN_CHARS_DIRNAME = "mine";
	
	protected Logger logger = Logger.getLogger("chars");

	/**
	 * Both stay null until init runs.
	 */
	protected FileSystem fsystem;
	protected Path charDir;
	
	//-------------------------------------------------------------------
	protected BaseCharacterProvider() {
	}
	
	//-------------------------------------------------------------------
	protected void init(FileSystem fs, String dir) {
		fsystem  = fs;
		// dir is resolved in the given file system, so characters can live in a non-default
		// FileSystem.
		charDir  = fs.getPath(dir);
		logger.info("Character directory is "+charDir);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.character.CharacterProvider#getAvailableCharacters(de.rpgframework.core.RoleplayingSystem)
	 */
	@Override
	public List<CharacterHandle> getAvailableCharacters(RoleplayingSystem system) {
		// The folder name is the system's enum name lower-cased, so a constant EXAMPLE maps to
		// charDir/example.
		Path systemDir = fsystem.getPath(charDir.toString(), system.name().toLowerCase());
		logger.debug("Get characters under "+systemDir);
		List<CharacterHandle> list = new ArrayList<>();
		
		// A missing folder is created for later use and an empty list is returned. A creation
		// failure is only logged, and the result is still empty.
		if (!Files.exists(systemDir)) {
			try {
				Files.createDirectories(systemDir);
			} catch (IOException e) {
				logger.error("Error creating directory for rule system", e);
			}
			return list;
		}
		
		try (DirectoryStream<Path> systemEntries = Files.newDirectoryStream(systemDir)) {
			for (Path path : systemEntries) {
				// Loose files and .svn folders at this level are skipped; each remaining directory
				// is scanned one level down.
				if (!Files.isDirectory(path) || path.endsWith(".svn")) {
					logger.debug("Ignore "+path);
					continue;
				}
				
				// Read directories one level below
				try (DirectoryStream<Path> userEntries = Files.newDirectoryStream(path)) {
					for (Path charFile : userEntries) {
						// Only regular files ending in .xml count, and folders nested deeper are
						// not visited.
						if (Files.isRegularFile(charFile) && charFile.getFileName().toString().endsWith(".xml")) {
							logger.debug("Use "+charFile);
							
							// Create default handle
							Player player = RPGFrameworkLoader.getInstance().getPlayerService().getMyself();
							BaseCharacterHandle handle = new BaseCharacterHandle(charFile, player, system);
							// Set raw bytes
							try {
								handle.setRawCharacter(Files.readAllBytes(charFile));
							} catch (Exception e) {
								logger.fatal("Failed reading file "+charFile,e);
								// An unreadable file is skipped and never reaches the list.
								continue;
							}
							logger.info("Load raw data from "+charFile);
							// Load image, if one exists
							String fName = charFile.getFileName().toString();
							// The image path swaps the extension, so "hero.xml" gives "hero.img"
							// in the same folder. lastIndexOf always finds a dot because the name
							// ends in .xml.
							Path imgFile = charFile.getParent().resolve(fName.substring(0, fName.lastIndexOf('.'))+".img");
							if (Files.exists(imgFile)) {
								logger.debug("Load image from "+imgFile);
								// An unreadable image is left out, and the character is still
								// decoded and listed.
								try {
									handle.setImage(Files.readAllBytes(imgFile));
								} catch (IOException e) {
									logger.error("Failed reading image "+imgFile, e);
								}
							}
							
							// Try to decode character, so we have access to name
							CharacterPlugin<?> marshaller = RPGFrameworkLoader.getCharacterPlugin(system);
							if (marshaller==null) {
								logger.warn("No CharacterMarshaller for rulesystem '"+system+"'");
								return list;
							} 
							
							try {
								// Decoding the raw bytes fills the handle's character and name. On
								// failure the handle is still listed, just without a decoded
								// character or name.
								RuleSpecificCharacterObject parsed = marshaller.unmarshal(handle.getRawCharacter());
								handle.setCharacter(parsed);
								handle.setName(parsed.getName());
							} catch (Exception e) {
								logger.error("Failed decoding "+charFile,e);
							}
							list.add(handle);
						}
					}
				}
			}
		} catch (IOException e) {
			// An I/O error while listing keeps the handles already collected.
			logger.error("Error getting characters: "+e, e);
		}
		
		return list;
	}

	//-------------------------------------------------------------------
	@SuppressWarnings("rawtypes")
	public RuleSpecificCharacterObject getCharacter(CharacterHandle handle) throws IOException {
		// Decodes from the handle's raw bytes, and setCharacter then replaces any character object
		// the handle already held.
		CharacterPlugin<?> marshaller = RPGFrameworkLoader.getCharacterPlugin(handle.getRuleIdentifier());
		if (marshaller==null) {
			logger.warn("No CharacterMarshaller for rulesystem '"+handle.getRuleIdentifier()+"'");
			// Returns null rather than throwing when no plugin is registered for the rule
			// identifier.
			return null;
		} 
		
		try {
			RuleSpecificCharacterObject parsed = marshaller.unmarshal(handle.getRawCharacter());
			handle.setCharacter(parsed);
			return parsed;
		} catch (Exception e) {
			logger.error("Failed re-decoding "+handle.getName(),e);
			// The cause is logged but not chained into the thrown IOException.
			throw new IOException("Failed re-decoding "+handle.getName());
		}
	}

	//-------------------------------------------------------------------
	CharacterHandle getCharacter(RoleplayingSystem system, String owner, String name) {
		return null;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.character.CharacterProvider#createCharacter(java.lang.String, de.rpgframework.core.RoleplayingSystem)
	 */
	@Override
	public CharacterHandle createCharacter(String name, RoleplayingSystem system) throws IOException {
		if (name==null)
			throw new NullPointerException("Name may not be null");
		logger.debug("createCharacter("+name+", "+system+")");
		
		// Create handle
		String fileName = name+".xml";
		String dirName = system.name().toLowerCase();
		// Example: name "Ann" and system EXAMPLE give charDir/example/mine/Ann.xml. Nothing is
		// written until storeCharacter.
		Path path = charDir.getFileSystem().getPath(charDir.toString(), dirName, OWN_CHARS_DIRNAME, fileName);
		logger.debug("handle for "+path);
		Player myself = RPGFrameworkLoader.getInstance().getPlayerService().getMyself();
		return new BaseCharacterHandle(path, myself,system);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.character.CharacterProvider#storeCharacter(de.rpgframework.character.CharacterHandle)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void storeCharacter(CharacterHandle handle) throws IOException {
		byte[] rawData = handle.getRawCharacter();
		// Checked before re-encoding, so a handle with neither raw bytes nor a character is
		// rejected.
		if (rawData==null && handle.getCharacter()==null)
			throw new NullPointerException("No marshalled character data");
		
		// Only BaseCharacterHandle instances are accepted; any other type throws
		// ClassCastException.
		BaseCharacterHandle realHandle = (BaseCharacterHandle) handle;
		Path charFile = realHandle.getPath();
		// Parent folders such as system/mine are created on the first store.
		if (!Files.exists(charFile.getParent())) {
			try {
				Files.createDirectories(charFile.getParent());
			} catch (IOException e) {
				logger.fatal("Cannot create new character directory at "+charFile, e);
			}
		}

		logger.debug("Store character at "+realHandle.getPath());
		CharacterPlugin marshaller = RPGFrameworkLoader.getCharacterPlugin(handle.getRuleIdentifier());
		if (marshaller==null) {
			logger.error("No CharacterMarshaller for rulesystem '"+handle.getRuleIdentifier()+"'");
			throw new IOException("No CharacterMarshaller for rulesystem");
		} 
		
		try {
			// The character object is always re-marshalled, so the handle's raw bytes are replaced
			// by the new encoding before writing.
			byte[] converted = marshaller.marshal(handle.getCharacter());
			handle.setRawCharacter(converted);
		} catch (Exception e) {
			logger.error("Failed encoding "+charFile,e);
			throw new IOException("Failed enconding character: "+e, e);
		}
		// Files.write creates the XML file or truncates an existing one.
		Files.write(realHandle.getPath(), handle.getRawCharacter());
		
		// A handle without an image removes any old .img, so the files on disk match the handle
		// after storing.
		if (handle.getImage()!=null) {
			String fName = charFile.getFileName().toString();
			Path imgFile = charFile.getParent().resolve(fName.substring(0, fName.lastIndexOf('.'))+".img");
			logger.debug("Store character image at "+imgFile);
			Files.write(imgFile, handle.getImage());
		} else {
			String fName = charFile.getFileName().toString();
			Path imgFile = charFile.getParent().resolve(fName.substring(0, fName.lastIndexOf('.'))+".img");
			logger.debug("Delete character image at "+imgFile);
			Files.deleteIfExists(imgFile);
		}
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.character.CharacterProvider#deleteCharacter(de.rpgframework.character.CharacterHandle)
	 */
	@Override
	public void deleteCharacter(CharacterHandle handle) throws IOException {
		BaseCharacterHandle realHandle = (BaseCharacterHandle) handle;
		Path charFile = realHandle.getPath();
		logger.info("Deleting "+charFile);
		// The XML file goes first; if it is missing, Files.delete throws NoSuchFileException and
		// the image is left.
		Files.delete(charFile);
		
		String fName = charFile.getFileName().toString();
		Path imgFile = charFile.getParent().resolve(fName.substring(0, fName.lastIndexOf('.'))+".img");
		if (Files.exists(imgFile)) {
			logger.info("Deleting "+imgFile);
			Files.delete(imgFile);
		}
	}

}
