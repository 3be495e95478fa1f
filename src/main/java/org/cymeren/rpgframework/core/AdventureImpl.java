/*
 * Holds one adventure as an unchanging title, rule system and base directory, built by
 * SessionServiceImpl when it scans or creates adventure directories. Ordering compares titles with
 * String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha".
 */
package org.cymeren.rpgframework.core;

import de.rpgframework.core.Adventure;
import de.rpgframework.core.RoleplayingSystem;

import java.nio.file.Path;

public class AdventureImpl implements Adventure {

	private Path directory;
	private String title;
	private RoleplayingSystem rules;

	//-------------------------------------------------------------------
	public AdventureImpl(String title, RoleplayingSystem rules, Path directory) {
		this.title = title;
		this.rules = rules;
		this.directory = directory;
	}

	//-------------------------------------------------------------------
	public int compareTo(Adventure other) {
		// Natural String order by UTF-16 code units; a null title on either side throws
		// NullPointerException.
		return title.compareTo(other.getTitle());
	}

	//-------------------------------------------------------------------
	public String toString() {
		return title;
	}

	//-------------------------------------------------------------------
	public Path getBaseDirectory() {
		return directory;
	}

	//-------------------------------------------------------------------
	public RoleplayingSystem getRules() {
		return rules;
	}

	//-------------------------------------------------------------------
	public String getTitle() {
		return title;
	}

}
