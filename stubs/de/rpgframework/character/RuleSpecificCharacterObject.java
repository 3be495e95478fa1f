package de.rpgframework.character;

/**
 * Stand-in for the host API's character of a rule system.
 */
public interface RuleSpecificCharacterObject {

	public String getName();

}
