/*
 * Keeps child nodes in insertion order for iteration and links each added child back to this
 * container as its parent.
 */
package org.cymeren.rpgframework;

import de.rpgframework.ConfigContainer;
import de.rpgframework.ConfigNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfigContainerImpl extends ConfigNodeImpl implements ConfigContainer {
	
	private List<ConfigNode> children;

	public ConfigContainerImpl(String id) {
		super(id);
		children = new ArrayList<ConfigNode>();
	}
	
	public Iterator<ConfigNode> iterator() {
		return children.iterator();
	}

	public void addChild(ConfigNodeImpl child) {
		// A child already present by equals is not stored twice, but setParent below still runs
		// for it.
		if (!children.contains(child))
			children.add(child);
		child.setParent(this);
	}

}
