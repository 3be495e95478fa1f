package de.rpgframework;

/**
 * Stand-in for the host API's configuration container: a node that holds child nodes.
 */
public interface ConfigContainer extends ConfigNode, Iterable<ConfigNode> {

}
