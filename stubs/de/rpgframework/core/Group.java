package de.rpgframework.core;

import java.util.List;

/**
 * Stand-in for the host API's group: players with string or raw fields and the sessions they
 * play.
 */
public interface Group extends Comparable<Group> {

	public enum Field {
		DESCRIPTION,
		IMAGE,
	}

	public String getName();

	public void addAdventure(SessionContext context);

	public List<SessionContext> getAdventures();

	public void clear(Field key);

	public String get(Field key);

	public byte[] getRaw(Field key);

	public boolean has(Field key);

	public void set(Field key, String value);

	public void setRaw(Field key, byte[] value);

}
