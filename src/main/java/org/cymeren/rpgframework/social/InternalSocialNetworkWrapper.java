/*
 * Merges the contacts reported by every social network plug-in that ServiceLoader finds into one
 * list. The constructor loads each InternalSocialNetwork and then initializes it with this object
 * as callback, so plug-ins report contacts through getOrCreateFriend. That method matches an
 * incoming contact against the list by network ID, then by full name, then by display name. It
 * creates and announces a new FriendImpl only when nothing matches. getFriends and search read the
 * same list.
 */
package org.cymeren.rpgframework.social;

import de.rpgframework.core.EventBus;
import de.rpgframework.core.EventType;
import de.rpgframework.core.Player;
import de.rpgframework.social.Friend;
import de.rpgframework.social.OnlineService;
import de.rpgframework.social.SocialNetworkProvider;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;
import org.cymeren.rpgframework.api.InternalSocialNetwork;
import org.cymeren.rpgframework.api.InternalSocialNetworkCallback;

public class InternalSocialNetworkWrapper implements SocialNetworkProvider, InternalSocialNetworkCallback {

	private final static Logger logger = Logger.getLogger("babylon");

	private List<InternalSocialNetwork> networks;

	/**
	 * Only getOrCreateFriend adds here, and it always adds a FriendImpl, which the casts in that
	 * method rely on.
	 */
	private List<Friend> allContacts;

	//-------------------------------------------------------------------
	public InternalSocialNetworkWrapper() {
		networks = new ArrayList<InternalSocialNetwork>();
		// Created before any network is initialized, so a network that reports contacts from
		// initialize already has a list to fill.
		allContacts = new ArrayList<Friend>();

		Iterator<InternalSocialNetwork> it = ServiceLoader.load(InternalSocialNetwork.class).iterator();
		while (it.hasNext()) {
			InternalSocialNetwork intern = it.next();
			logger.debug("Found social network "+intern.getClass());
			networks.add(intern);
		}

		for (InternalSocialNetwork network : networks)
			network.initialize(this);
	}

	//-------------------------------------------------------------------
	public boolean requestSubscription(Friend friend, Map<String, String> parameters) {
		return false;
	}

	//-------------------------------------------------------------------
	public boolean confirmSubscription(Friend confirm) {
		return false;
	}

	//-------------------------------------------------------------------
	public List<Friend> getFriends() {
		// A copy, so callers can't change which contacts are held; the Friend objects themselves
		// are shared.
		return new ArrayList<Friend>(allContacts);
	}

	//-------------------------------------------------------------------
	public List<Friend> search(String searchString) {
		// Matches part of the display, first or last name, ignoring case.
		String search = searchString.toLowerCase();
		// An empty search string matches every contact with at least one non-null name; the break
		// adds a contact only once even when several of its names match.
		List<Friend> ret = new ArrayList<Friend>();
		for (Friend tmp : allContacts) {
			for (String name : new String[] {tmp.getDisplayName(), tmp.getFirstName(), tmp.getLastName()}) {
				if (name!=null && name.toLowerCase().contains(search)) {
					ret.add(tmp);
					break;
				}
			}
		}
		return ret;
	}

	//-------------------------------------------------------------------
	public Collection<OnlineService> getOnlineServices() {
		return new ArrayList<OnlineService>(networks);
	}

	//-------------------------------------------------------------------
	public void setUsedService(OnlineService.Feature feature, OnlineService service) {
	}

	//-------------------------------------------------------------------
	public void bindPlayer(Friend friend, Player player) {

	}

	//-------------------------------------------------------------------
	public void unbindPlayer(Friend friend, Player player) {

	}

	//-------------------------------------------------------------------
	/**
	 * @see org.cymeren.rpgframework.api.InternalSocialNetworkCallback#getOrCreateFriend(java.net.URI, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Friend getOrCreateFriend(URI networkID, String firstname,
			String lastname, String displayName) {
		// First look only for network ID
		for (Friend tmp : allContacts) {
			// An ID match ends the search at once, before any name comparison.
			if (((FriendImpl)tmp).hasProviderID(networkID))
				return tmp;
		}

		// Then try for name
		if (firstname!=null && lastname!=null) {
			// If either name part is null this step is skipped, even when the other part would
			// match.
			for (Friend tmp : allContacts) {
				// Both name parts must be present and equal. A match by name or display name
				// adds networkID to the existing contact.
				if (firstname.equals(tmp.getFirstName()) && lastname.equals(tmp.getLastName())) {
					((FriendImpl)tmp).addProviderID(networkID);
					return tmp;
				}
			}
		}

		// Then try for display name
		if (displayName!=null) {
			// The first contact in list order with an equal display name wins.
			for (Friend tmp : allContacts) {
				if (displayName.equals(tmp.getDisplayName()) ) {
					((FriendImpl)tmp).addProviderID(networkID);
					return tmp;
				}
			}
		}

		// If nothing was found, create one
		FriendImpl toAdd = new FriendImpl();
		toAdd.addProviderID(networkID);
		toAdd.setDisplayName(displayName);
		toAdd.setFirstName(firstname);
		toAdd.setLastName(lastname);
		allContacts.add(toAdd);
		logger.debug("Found new contact "+toAdd);
		// Only brand-new contacts fire SOCIAL_FRIEND_FOUND; a merge into an existing contact fires
		// nothing.
		EventBus.fireEvent(this, EventType.SOCIAL_FRIEND_FOUND, toAdd);
		return toAdd;
	}

}
