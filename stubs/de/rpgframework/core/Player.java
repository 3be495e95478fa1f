package de.rpgframework.core;

/**
 * Stand-in for the host API's player: a name with string or raw fields.
 */
public interface Player extends Comparable<Player> {

	public enum Field {
		FIRST_NAME,
		LAST_NAME,
		EMAIL,
		IMAGE,
	}

	public String getName();

	public void clear(Field key);

	public String get(Field key);

	public byte[] getRaw(Field key);

	public boolean has(Field key);

	public void set(Field key, String value);

	public void setRaw(Field key, byte[] value);

}
