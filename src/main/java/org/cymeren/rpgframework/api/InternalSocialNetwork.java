/*
 * An OnlineService that also receives an InternalSocialNetworkCallback through initialize.
 */
package org.cymeren.rpgframework.api;

import de.rpgframework.social.OnlineService;

public interface InternalSocialNetwork extends OnlineService {
	
	public void initialize(InternalSocialNetworkCallback callback);

}
