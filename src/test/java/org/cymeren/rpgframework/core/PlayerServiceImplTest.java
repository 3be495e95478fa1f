/*
 * Tests that players are kept on disk. Names are unique, saved fields survive a new
 * PlayerServiceImpl, and the list is sorted by collator. Repeated reads and saves leave no files
 * open, and a deletion is seen by the other instance. openFiles is reused by
 * SessionServiceImplTest.
 */
package org.cymeren.rpgframework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.rpgframework.RPGFrameworkLoader;
import de.rpgframework.core.Player;
import de.rpgframework.core.PlayerService;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.List;

import org.junit.Test;

import com.sun.management.UnixOperatingSystemMXBean;

public class PlayerServiceImplTest {

	//-------------------------------------------------------------------
	static long openFiles() {
		// Needs a JVM whose operating-system bean is a
		// com.sun.management.UnixOperatingSystemMXBean; elsewhere the cast throws
		// ClassCastException.
		return ((UnixOperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
	}

	//-------------------------------------------------------------------
	@Test
	public void playersAreKeptOnDisk() throws IOException {
		PlayerService service = RPGFrameworkLoader.getInstance().getPlayerService();
		assertEquals("myself", service.getMyself().getName());
		Player zoe = service.createPlayer("zoe");
		Player bob = service.createPlayer("bob");
		service.createPlayer("Carl");
		try {
			service.createPlayer("zoe");
			fail("second player of the same name");
		} catch (IOException expected) {
		}
		zoe.set(Player.Field.EMAIL, "zoe@example.org");
		service.savePlayer(zoe);

		PlayerService restarted = new PlayerServiceImpl();
		// Sorted by the locale's collator, not by character codes
		List<String> names = restarted.getPlayers().stream().map(Player::getName).toList();
		// By character codes "Carl" would come before "bob", since uppercase letters have lower
		// codes.
		assertTrue(names.indexOf("bob")<names.indexOf("Carl") && names.indexOf("Carl")<names.indexOf("zoe"));
		assertEquals("zoe@example.org", restarted.getPlayer("zoe").get(Player.Field.EMAIL));

		// Listing, looking up and saving release their files
		long open = openFiles();
		for (int i=0; i<20; i++) {
			restarted.getPlayers();
			restarted.getPlayer("zoe");
			service.savePlayer(zoe);
		}
		// Sixty calls in all; leaking one descriptor per call would exceed the margin of 10.
		assertTrue(openFiles()-open < 10);

		service.deletePlayer(bob);
		assertNull(restarted.getPlayer("bob"));
	}

}
