package de.rpgframework.social;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the host API's social network service: the contacts of all networks.
 */
public interface SocialNetworkProvider {

	public List<Friend> getFriends();

	public List<Friend> search(String searchString);

	public Collection<OnlineService> getOnlineServices();

}
