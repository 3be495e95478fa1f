/*
 * Pairs a group with an adventure; the constructor sets both once, there are no setters, and the
 * getters return them unchanged.
 */
package org.cymeren.rpgframework.core;

import de.rpgframework.core.Adventure;
import de.rpgframework.core.Group;
import de.rpgframework.core.SessionContext;

/**
 * A session of a group playing an adventure.
 */
public class SessionContextImpl implements SessionContext {

	private Group group;
	private Adventure adventure;

	//-------------------------------------------------------------------
	public SessionContextImpl(Group group, Adventure adventure) {
		this.group     = group;
		this.adventure = adventure;
	}

	//-------------------------------------------------------------------
	public String toString() {
		// Relies on the toString of Group and Adventure; a null one prints as "null".
		return group+": "+adventure;
	}

	//-------------------------------------------------------------------
	@Override
	public Group getGroup() {
		return group;
	}

	//-------------------------------------------------------------------
	@Override
	public Adventure getAdventure() {
		return adventure;
	}

}
