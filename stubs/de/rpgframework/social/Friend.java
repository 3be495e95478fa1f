package de.rpgframework.social;

/**
 * Stand-in for the host API's contact from a social network.
 */
public interface Friend {

	public String getDisplayName();

	public String getFirstName();

	public String getLastName();

}
