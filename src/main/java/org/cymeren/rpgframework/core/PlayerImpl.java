/*
 * Holds one player: a name, the properties file that stores it, and a map of fields that
 * PlayerServiceImpl fills from that file and writes back through getAsProperties. Only String
 * values are written, so raw byte values live only in memory. Players sort by the default locale's
 * Collator rather than by raw string order.
 */
package org.cymeren.rpgframework.core;

import de.rpgframework.core.Player;

import java.nio.file.Path;
import java.text.Collator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PlayerImpl implements Player {

	private String name;
	private Path file;
	private Map<Field, Object> fields;

	//-------------------------------------------------------------------
	/**
	 * @param name
	 * @param file
	 */
	public PlayerImpl(String name, Path file) {
		this.name = name;
		// The file path is fixed for the object's life; savePlayer and deletePlayer act on it.
		this.file = file;
		fields    = new HashMap<Player.Field, Object>();
	}

	//-------------------------------------------------------------------
	public String toString() {
		return name;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Player#clear(de.rpgframework.core.Player.Field)
	 */
	@Override
	public void clear(Field key) {
		fields.remove(key);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Player#get(de.rpgframework.core.Player.Field)
	 */
	@Override
	public String get(Field key) {
		// Casts to String, so a key stored through setRaw raises ClassCastException.
		return (String)fields.get(key);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Player#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Player#getRaw(de.rpgframework.core.Player.Field)
	 */
	@Override
	public byte[] getRaw(Field key) {
		// A String is encoded with the platform default charset, e.g. "ab" yields two bytes; a
		// byte[] is returned as stored; any other type falls back to toString.
		Object obj = fields.get(key);
		if (obj==null)
			return null;
		if (obj instanceof String)
			return ((String)obj).getBytes();
		if (obj instanceof byte[])
			return (byte[]) obj;
		return obj.toString().getBytes();
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Player#has(de.rpgframework.core.Player.Field)
	 */
	@Override
	public boolean has(Field key) {
		return fields.containsKey(key);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Player#set(de.rpgframework.core.Player.Field, java.lang.String)
	 */
	@Override
	public void set(Field key, String value) {
		fields.put(key, value);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Player#setRaw(de.rpgframework.core.Player.Field, byte[])
	 */
	@Override
	public void setRaw(Field key, byte[] value) {
		fields.put(key, value);
	}

	//-------------------------------------------------------------------
	public Path getFile() {
		return file;
	}

	//-------------------------------------------------------------------
	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Player other) {
		// Gets a fresh Collator for the default locale on each call, so order follows that locale;
		// for example, accented letters sort beside their base letter instead of after "z".
		return Collator.getInstance().compare(name, other.getName());
	}

	//-------------------------------------------------------------------
	Properties getAsProperties() {
		Properties pro = new Properties();
		
		// Only String values are copied, keyed by the enum constant name; byte[] values set by
		// setRaw are dropped.
		for (Map.Entry<Field, Object> tmp : fields.entrySet()) {
			Field key = tmp.getKey();
			// Only save strings
			if (tmp.getValue().getClass()==String.class)
				pro.put(key.name(), tmp.getValue());
		}
		
		return pro;
	}

}
