package de.rpgframework.core;

/**
 * Stand-in for the host API's adventure of a rule system.
 */
public interface Adventure extends Comparable<Adventure> {

	public String getTitle();

	public RoleplayingSystem getRules();

}
