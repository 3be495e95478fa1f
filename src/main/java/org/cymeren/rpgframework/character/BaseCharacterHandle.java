/*
 * Holds one character file's state in memory. The constructor fixes the path, owner and rule
 * system. Name, raw bytes, decoded character and image start as null and are filled in through the
 * setters by whoever loads or stores the file. Only getLastModified touches the disk, reading the
 * file's time on every call.
 */
package org.cymeren.rpgframework.character;

import de.rpgframework.character.CharacterHandle;
import de.rpgframework.character.RuleSpecificCharacterObject;
import de.rpgframework.core.Player;
import de.rpgframework.core.RoleplayingSystem;

import java.nio.file.Path;
import java.util.Date;

/**
 * Handle of a character file on disk, holding its raw bytes, the decoded character and its image.
 */
public class BaseCharacterHandle implements CharacterHandle {

	private Path path;
	private Player owner;
	private RoleplayingSystem rules;
	private String name;
	/**
	 * The setters keep the caller's arrays as they are, so later changes to an array passed in
	 * show through getRawCharacter and getImage.
	 */
	private byte[] raw;
	private byte[] image;
	/**
	 * Decoded form of raw; nothing here keeps the two in step, so setting one leaves the other as
	 * it was.
	 */
	private RuleSpecificCharacterObject character;

	//-------------------------------------------------------------------
	public BaseCharacterHandle(Path path, Player owner, RoleplayingSystem rules) {
		this.path  = path;
		this.owner = owner;
		this.rules = rules;
	}

	//-------------------------------------------------------------------
	public String toString() {
		// Before setName is called this prints "null (" followed by the path and a closing
		// parenthesis.
		return name+" ("+path+")";
	}

	//-------------------------------------------------------------------
	public Path getPath() {
		return path;
	}

	//-------------------------------------------------------------------
	@Override
	public byte[] getRawCharacter() {
		return raw;
	}

	//-------------------------------------------------------------------
	@Override
	public void setRawCharacter(byte[] data) {
		raw = data;
	}

	//-------------------------------------------------------------------
	@Override
	public RuleSpecificCharacterObject getCharacter() {
		return character;
	}

	//-------------------------------------------------------------------
	@Override
	public void setCharacter(RuleSpecificCharacterObject character) {
		this.character = character;
	}

	//-------------------------------------------------------------------
	@Override
	public String getName() {
		return name;
	}

	//-------------------------------------------------------------------
	@Override
	public void setName(String name) {
		this.name = name;
	}

	//-------------------------------------------------------------------
	@Override
	public byte[] getImage() {
		return image;
	}

	//-------------------------------------------------------------------
	@Override
	public void setImage(byte[] image) {
		this.image = image;
	}

	//-------------------------------------------------------------------
	@Override
	public Player getOwner() {
		return owner;
	}

	//-------------------------------------------------------------------
	@Override
	public RoleplayingSystem getRuleIdentifier() {
		return rules;
	}

	//-------------------------------------------------------------------
	/**
	 * Modification time of the file; the epoch while it does not exist.
	 */
	@Override
	public Date getLastModified() {
		// File.lastModified also gives 0 when the time cannot be read, so an I/O error looks the
		// same as a missing file.
		return new Date(path.toFile().lastModified());
	}

}
