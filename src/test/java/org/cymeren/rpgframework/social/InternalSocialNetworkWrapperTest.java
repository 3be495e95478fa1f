/*
 * Tests the social network service fed by ContactsFileNetwork. A contact reported in several ways
 * becomes one friend, and search matches names while ignoring case. getOrCreateFriend reuses the
 * friend for a known URI and posts SOCIAL_FRIEND_FOUND once over two calls.
 */
package org.cymeren.rpgframework.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.rpgframework.RPGFrameworkLoader;
import de.rpgframework.core.EventBus;
import de.rpgframework.core.EventType;
import de.rpgframework.social.Friend;
import de.rpgframework.social.OnlineService;
import de.rpgframework.social.SocialNetworkProvider;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.cymeren.rpgframework.api.InternalSocialNetworkCallback;
import org.junit.Test;

import stub.social.ContactsFileNetwork;

public class InternalSocialNetworkWrapperTest {

	//-------------------------------------------------------------------
	private static List<String> names(List<Friend> friends) {
		return friends.stream().map(Friend::getDisplayName).toList();
	}

	//-------------------------------------------------------------------
	@Test
	public void contactsBecomeFriends() {
		SocialNetworkProvider social = RPGFrameworkLoader.getInstance().getSocialNetworkService();
		// The file reports Ana again by network id, by first and last name and by display name
		assertEquals(List.of("Ana B.", "Tommy"), names(social.getFriends()));
		// "bER" is not in the display name "Ana B.", so search must also look at other name
		// fields.
		assertEquals(List.of("Ana B."), names(social.search("bER")));
		assertEquals(List.of("Tommy"), names(social.search("tomm")));
		List<OnlineService> services = new ArrayList<>(social.getOnlineServices());
		assertTrue(services.size()==1 && services.get(0) instanceof ContactsFileNetwork);

		List<Object> found = new ArrayList<>();
		EventBus.Listener listener = (sender, type, data) -> found.add(type);
		EventBus.addListener(listener);
		InternalSocialNetworkCallback callback = (InternalSocialNetworkCallback)social;
		Friend kim = callback.getOrCreateFriend(URI.create("other:kim"), "Kim", "Lee", null);
		// Same URI with null names: the existing Kim is returned, not replaced.
		assertSame(kim, callback.getOrCreateFriend(URI.create("other:kim"), null, null, null));
		EventBus.removeListener(listener);
		// Exactly one event for the two calls, so the second call posts none.
		assertEquals(List.of(EventType.SOCIAL_FRIEND_FOUND), found);
	}

}
