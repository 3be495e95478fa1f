package de.rpgframework.character;

import de.rpgframework.core.RoleplayingSystem;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the host API's character service.
 */
public interface CharacterProvider {

	public List<CharacterHandle> getAvailableCharacters(RoleplayingSystem system);

	public RuleSpecificCharacterObject getCharacter(CharacterHandle handle) throws IOException;

	public CharacterHandle createCharacter(String name, RoleplayingSystem system) throws IOException;

	public void storeCharacter(CharacterHandle handle) throws IOException;

	public void deleteCharacter(CharacterHandle handle) throws IOException;

}
