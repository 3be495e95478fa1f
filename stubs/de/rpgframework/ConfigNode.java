package de.rpgframework;

/**
 * Stand-in for the host API's configuration node: a node of the configuration tree.
 */
public interface ConfigNode {

	public String getId();

	public String getLocalId();

	public String getName();

}
