/*
 * Represents a player group whose members are the elements of the list it extends, plus a map of
 * named fields and an in-memory list of session contexts. SessionServiceImpl builds groups from
 * disk, fills in members and fields, and later writes them back through getAsProperties and the
 * member list. Renaming goes through the owning service, which moves the group directory before
 * the name and paths here change, so the path fields must track the directory on disk. Fields
 * marked transient are left out of Java serialization.
 */
package org.cymeren.rpgframework.core;

import de.rpgframework.core.Group;
import de.rpgframework.core.Player;
import de.rpgframework.core.SessionContext;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@SuppressWarnings("serial")
public class GroupImpl extends ArrayList<Player> implements Group {
	
	private transient SessionServiceImpl service;
	private transient Path groupDir;
	private transient Path groupFile;
	
	private String name;
	/**
	 * Values are String (from set) or byte[] (from setRaw); only String values reach the saved
	 * properties.
	 */
	private Map<Field, Object> fields;
	/**
	 * Session contexts exist only in memory; nothing here or in saveGroup writes them.
	 */
	private transient List<SessionContext> sessions;

	//-------------------------------------------------------------------
	/**
	 * @param name
	 * @param groupDir
	 */
	public GroupImpl(SessionServiceImpl parent, String name, Path groupDir) {
		this.service = parent;
		this.name = name;
		this.groupDir = groupDir;
		fields    = new HashMap<Field, Object>();
		sessions  = new ArrayList<SessionContext>();
	}

	//-------------------------------------------------------------------
	public String toString() {
		return name;
	}

	//-------------------------------------------------------------------
	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Group other) {
		return name.compareTo(other.getName());
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Group#addAdventure(de.rpgframework.core.SessionContext)
	 */
	@Override
	public void addAdventure(SessionContext context) {
		sessions.add(context);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Group#getAdventures()
	 */
	@Override
	public List<SessionContext> getAdventures() {
		// Returns the live list, so changes made by callers go straight into the group.
		return sessions;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Group#getName()
	 */
	@Override
	public String getName() {
		return name;
	}
	
	//-------------------------------------------------------------------
	public void setName(String name) {
		// groupFile must be set first, since its file name is reused below. If the move fails, the
		// service returns false and the name and both paths stay as they were. Example: with
		// groupDir groups/old and name "new", groupDir becomes groups/new and groupFile becomes
		// groups/new/group.properties.
		if (service.renameGroup(this, name)) {
			this.name = name;
			groupDir  = groupDir.resolveSibling(name);
			groupFile = groupDir.resolve(groupFile.getFileName());
		}
	}
	
	//-------------------------------------------------------------------
	public Path getGroupDir() {
		return groupDir;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Group#clear(de.rpgframework.core.Group.Field)
	 */
	@Override
	public void clear(Field key) {
		fields.remove(key);						
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Group#get(de.rpgframework.core.Group.Field)
	 */
	@Override
	public String get(Field key) {
		// Casts the stored value, so a key stored with setRaw raises ClassCastException here.
		return (String)fields.get(key);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Group#has(de.rpgframework.core.Group.Field)
	 */
	@Override
	public boolean has(Field key) {
		return fields.containsKey(key);
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Group#set(de.rpgframework.core.Group.Field, java.lang.String)
	 */
	@Override
	public void set(Field key, String value) {
		fields.put(key, value);
		
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Group#setRaw(de.rpgframework.core.Group.Field, byte[])
	 */
	@Override
	public void setRaw(Field key, byte[] value) {
		fields.put(key, value);
		
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.core.Group#getRaw(de.rpgframework.core.Group.Field)
	 */
	@Override
	public byte[] getRaw(Field key) {
		// Strings are converted with the platform default charset, e.g. "abc" gives three bytes;
		// byte arrays are returned as stored, not copied.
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
	Properties getAsProperties() {
		Properties pro = new Properties();
		
		// Keys become the enum constant names; byte[] values are skipped, so raw fields do not
		// survive a save and reload.
		for (Map.Entry<Field, Object> tmp : fields.entrySet()) {
			Field key = tmp.getKey();
			// Only save strings
			if (tmp.getValue().getClass()==String.class)
				pro.put(key.name(), tmp.getValue());
		}
		
		return pro;
	}

	//-------------------------------------------------------------------
	/**
	 * @return the groupFile
	 */
	public Path getGroupFile() {
		return groupFile;
	}

	//-------------------------------------------------------------------
	/**
	 * @param groupFile the groupFile to set
	 */
	public void setGroupFile(Path groupFile) {
		this.groupFile = groupFile;
	}

}
