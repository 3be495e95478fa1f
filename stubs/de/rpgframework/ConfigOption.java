package de.rpgframework;

/**
 * Stand-in for the host API's configuration option: a node with a typed value.
 */
public interface ConfigOption extends ConfigNode {

	public enum Type {
		TEXT,
		PASSWORD,
		CHOICE,
		BOOLEAN,
		NUMBER,
	}

	public Object[] getChoiceOptions();

	public Object getDefaultValue();

	public int getLowerLimit();

	public Type getType();

	public int getUpperLimit();

	public Object getValue();

	public String getStringValue();

}
