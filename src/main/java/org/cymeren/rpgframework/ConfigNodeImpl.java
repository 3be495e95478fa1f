/*
 * Base for configuration tree nodes. Each node stores a local id and a parent container, builds
 * its dotted full id by walking up the parents, and looks up a display name in a resource bundle.
 */
package org.cymeren.rpgframework;

import de.rpgframework.ConfigNode;

import java.util.ResourceBundle;

public abstract class ConfigNodeImpl implements ConfigNode {

	/**
	 * Loaded once when the class initializes; a missing bundle fails class initialization.
	 */
	private final static ResourceBundle RES = ResourceBundle.getBundle("i18n/babylon");
	
	private String id;
	private ConfigContainerImpl parent;
	
	//-------------------------------------------------------------------
	protected ConfigNodeImpl(String id) {
		this.id = id;
	}
	
	//-------------------------------------------------------------------
	public String getLocalId() {
		return id;
	}

	//-------------------------------------------------------------------
	public String getId() {
		// Full id joins the local ids of all ancestors with dots, e.g. parent
		// "org.cymeren.rpgframework" and local "lang" give "org.cymeren.rpgframework.lang".
		if (parent!=null)
			return parent.getId()+"."+id;
		else
			return id;
	}
	
	//-------------------------------------------------------------------
	void setParent(ConfigContainerImpl parent) {
		this.parent = parent;
	}

	//-------------------------------------------------------------------
	public String getName() {
		// The key is "config." plus the local id, not the full id. An absent key makes getString
		// throw MissingResourceException.
		return RES.getString("config."+id);
	}
	

}
