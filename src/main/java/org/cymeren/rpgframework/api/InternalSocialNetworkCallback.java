/*
 * Lets a social network implementation get a Friend for a network URI and a set of names.
 */
package org.cymeren.rpgframework.api;

import de.rpgframework.social.Friend;

import java.net.URI;

public interface InternalSocialNetworkCallback {

	
	public Friend getOrCreateFriend(URI networkID, String firstname, String lastname, String displayName);
}
