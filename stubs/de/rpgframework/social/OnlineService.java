package de.rpgframework.social;

/**
 * Stand-in for the host API's online service, such as a social network.
 */
public interface OnlineService {

	public enum Feature {
		CONTACTS,
		MESSAGES,
	}

}
