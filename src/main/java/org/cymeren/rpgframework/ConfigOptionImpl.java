/*
 * A single configuration option whose value lives in a Preferences node under the option's local
 * id. Its type picks which Preferences getter reads the value and how the default is cast. The
 * type and default are fixed at construction, while the choice options and limits are only read
 * back here.
 */
package org.cymeren.rpgframework;

import de.rpgframework.ConfigOption;

import java.util.prefs.Preferences;

public class ConfigOptionImpl extends ConfigNodeImpl implements ConfigOption {
	
	private Preferences prefs;
	private Type  type;
	private Object[] choiceOptions;
	private Object defaultValue;
	private int lowerLimit;
	private int upperLimit;

	//-------------------------------------------------------------------
	public ConfigOptionImpl(Preferences pref, String id, Type type, Object defVal) {
		super(id);
		prefs = pref;
		this.type = type;
		// The default must match the type: a String for TEXT, PASSWORD and CHOICE, a Boolean for
		// BOOLEAN and an Integer for NUMBER. Otherwise the casts below throw ClassCastException,
		// and a null default for BOOLEAN or NUMBER fails on unboxing.
		this.defaultValue = defVal;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.ConfigOption#getChoiceOptions()
	 */
	@Override
	public Object[] getChoiceOptions() {
		return choiceOptions;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.ConfigOption#getDefaultValue()
	 */
	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.ConfigOption#getLowerLimit()
	 */
	@Override
	public int getLowerLimit() {
		return lowerLimit;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.ConfigOption#getType()
	 */
	@Override
	public Type getType() {
		return type;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.ConfigOption#getUpperLimit()
	 */
	@Override
	public int getUpperLimit() {
		return upperLimit;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.ConfigOption#getValue()
	 */
	@Override
	public Object getValue() {
		// Keys use the local id, so options sharing a local id in one Preferences node share a
		// stored value. Example: a NUMBER option with default 5 and no stored entry returns
		// Integer 5.
		switch (type) {
		case TEXT:
		case PASSWORD:
		case CHOICE:
			return prefs.get(this.getLocalId(), (String)defaultValue);
		case BOOLEAN:
			return prefs.getBoolean(this.getLocalId(), (Boolean)defaultValue);
		case NUMBER:
			return prefs.getInt(this.getLocalId(), (Integer)defaultValue);
		}
		// Reached for any type not listed above, with no default applied.
		return prefs.get(this.getLocalId(), null);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.ConfigOption#getStringValue()
	 */
	@Override
	public String getStringValue() {
		// Mirrors getValue but renders booleans and numbers through String.valueOf, so a stored
		// true gives "true".
		switch (type) {
		case TEXT:
		case PASSWORD:
		case CHOICE:
			return prefs.get(this.getLocalId(), (String)defaultValue);
		case BOOLEAN:
			return String.valueOf(prefs.getBoolean(this.getLocalId(), (Boolean)defaultValue));
		case NUMBER:
			return String.valueOf(prefs.getInt(this.getLocalId(), (Integer)defaultValue));
		}
		return String.valueOf(prefs.get(this.getLocalId(), null));
	}

}
