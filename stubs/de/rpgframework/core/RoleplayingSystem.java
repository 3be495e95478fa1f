package de.rpgframework.core;

/**
 * Stand-in for the host API's rule systems: a few plain ones.
 */
public enum RoleplayingSystem {
	FANTASY,
	SCIFI,
	HORROR,
}
