/*
 * Holds one contact as a display name, first and last name, plus a list of network URIs under
 * which the same person is known. addProviderID keeps that list free of duplicates, hasProviderID
 * tests membership with equals, and getUserIds returns the list itself.
 */
package org.cymeren.rpgframework.social;

import de.rpgframework.social.Friend;
import de.rpgframework.social.SubscriptionState;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FriendImpl implements Friend {

	/**
	 * Kept in insertion order without duplicates by addProviderID; created empty in the
	 * constructor, so it is never null.
	 */
	private List<URI> providerId;
	private String displayName;
	private String firstName;
	private String lastName;

	//-------------------------------------------------------------------
	public FriendImpl() {
		providerId = new ArrayList<URI>();
	}

	//-------------------------------------------------------------------
	public String toString() {
		// With display name "Bob", names "Robert" and "Smith" and one ID, this gives "Bob (Robert
		// Smith) [that URI]"; unset names print as null.
		return String.format("%s (%s %s) %s", displayName, firstName, lastName, String.valueOf(providerId));
	}

	//-------------------------------------------------------------------
	public Collection<URI> getUserIds() {
		// Callers get the live list, so anything they add to it skips the duplicate check in
		// addProviderID.
		return providerId;
	}

	//-------------------------------------------------------------------
	public void addProviderID(URI id) {
		if (!providerId.contains(id))
			providerId.add(id);
	}

	//-------------------------------------------------------------------
	public boolean hasProviderID(URI id) {
		// A null id never matches, since URI.equals(null) is false.
		for (URI tmp : providerId)
			if (tmp.equals(id))
				return true;
		return false;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.social.Friend#getDisplayName()
	 */
	@Override
	public String getDisplayName() {
		return displayName;
	}

	//-------------------------------------------------------------------
	@Override
	public String getFirstName() {
		return firstName;
	}

	//-------------------------------------------------------------------
	@Override
	public String getLastName() {
		return lastName;
	}

	//-------------------------------------------------------------------
	public SubscriptionState getSubscription() {
		return null;
	}

	//-------------------------------------------------------------------
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	//-------------------------------------------------------------------
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	//-------------------------------------------------------------------
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

}
