package de.rpgframework.character;

import de.rpgframework.core.RoleplayingSystem;

/**
 * Stand-in for the host API's rule-system plug-in: turns its characters into bytes and back.
 */
public interface CharacterPlugin<T extends RuleSpecificCharacterObject> {

	public RoleplayingSystem getRules();

	public byte[] marshal(T character) throws Exception;

	public T unmarshal(byte[] data) throws Exception;

}
