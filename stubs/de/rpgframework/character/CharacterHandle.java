package de.rpgframework.character;

import de.rpgframework.core.Player;
import de.rpgframework.core.RoleplayingSystem;

import java.util.Date;

/**
 * Stand-in for the host API's character handle: a stored character with its raw bytes.
 */
public interface CharacterHandle {

	public byte[] getRawCharacter();

	public void setRawCharacter(byte[] data);

	public RuleSpecificCharacterObject getCharacter();

	public void setCharacter(RuleSpecificCharacterObject character);

	public String getName();

	public void setName(String name);

	public byte[] getImage();

	public void setImage(byte[] image);

	public Player getOwner();

	public RoleplayingSystem getRuleIdentifier();

	public Date getLastModified();

}
