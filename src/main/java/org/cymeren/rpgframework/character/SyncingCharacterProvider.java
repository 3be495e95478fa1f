/*
 * Presents a single CharacterProvider that sends every read and write to a LocalCharacterProvider.
 * It also creates a CospaceCharacterProvider, whose own timer starts connecting in the background;
 * if that creation throws, remote stays null and only the local side is used. After construction,
 * synchronizeDown compares each remote character with the local copy of the same system, owner and
 * name, and only logs what it finds.
 */
package org.cymeren.rpgframework.character;

import de.rpgframework.character.CharacterHandle;
import de.rpgframework.character.CharacterProvider;
import de.rpgframework.character.RuleSpecificCharacterObject;
import de.rpgframework.core.RoleplayingSystem;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class SyncingCharacterProvider implements CharacterProvider {

	private final static Logger logger = Logger.getLogger("rpgframework.chars");

	private LocalCharacterProvider local;
	/**
	 * Null when the Cospace provider could not be created, which turns synchronizeDown into a
	 * no-op.
	 */
	private CospaceCharacterProvider remote;

	//-------------------------------------------------------------------
	public SyncingCharacterProvider() {
		local = new LocalCharacterProvider();
		
		// Exceptions from the cloud side are caught here, so a cloud failure never prevents the
		// local provider from being used.
		try {
			remote = new CospaceCharacterProvider();
		} catch (Exception e) {
			logger.warn("Failed initializing Cloud CharacterProvider: "+e);
		}
		
		synchronizeDown();
	}

	//-------------------------------------------------------------------
	private void synchronizeDown() {
		logger.debug("synchronizeDown");
		if (remote==null)
			return;
		
		// Goes through every RoleplayingSystem constant and looks up each remote handle locally by
		// its rule system, owner name and character name.
		for (RoleplayingSystem rules : RoleplayingSystem.values()) {
			for (CharacterHandle remoteHandle : remote.getAvailableCharacters(rules)) {
				CharacterHandle localHandle = local.getCharacter(remoteHandle.getRuleIdentifier(), remoteHandle.getOwner().getName(), remoteHandle.getName());
				// A null here can also mean the local file exists but its plugin or player is
				// missing, as getCharacter returns null in those cases too.
				if (localHandle==null) {
					logger.warn("TODO: Remote character "+remoteHandle.getName()+" from "+remoteHandle.getOwner()+" does not exist locally");
				} else {
					logger.warn("TODO: Both exist: Remote="+remoteHandle.getLastModified()+"  Local="+localHandle.getLastModified());
				}
			}
		}
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.character.CharacterProvider#createCharacter(java.lang.String, de.rpgframework.core.RoleplayingSystem)
	 */
	@Override
	public CharacterHandle createCharacter(String name, RoleplayingSystem system) throws IOException {
		// Like the other operations below, this goes only to the local provider; the remote side
		// is changed only by the Cospace provider's own sync.
		return local.createCharacter(name, system);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.character.CharacterProvider#deleteCharacter(de.rpgframework.character.CharacterHandle)
	 */
	@Override
	public void deleteCharacter(CharacterHandle handle) throws IOException {
		local.deleteCharacter(handle);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.character.CharacterProvider#getAvailableCharacters(de.rpgframework.core.RoleplayingSystem)
	 */
	@Override
	public List<CharacterHandle> getAvailableCharacters(RoleplayingSystem system) {
		// Lists only local characters; remote ones appear here once a sync has downloaded them.
		return local.getAvailableCharacters(system);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.character.CharacterProvider#getCharacter(de.rpgframework.character.CharacterHandle)
	 */
	@Override
	public RuleSpecificCharacterObject getCharacter(CharacterHandle handle) throws IOException {
		return local.getCharacter(handle);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.character.CharacterProvider#storeCharacter(de.rpgframework.character.CharacterHandle)
	 */
	@Override
	public void storeCharacter(CharacterHandle handle) throws IOException {
		local.storeCharacter(handle);
	}

}
