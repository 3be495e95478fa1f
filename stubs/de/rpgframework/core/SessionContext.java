package de.rpgframework.core;

/**
 * Stand-in for the host API's session: a group playing an adventure.
 */
public interface SessionContext {

	public Group getGroup();

	public Adventure getAdventure();

}
