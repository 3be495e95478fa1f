/*
 * Tests the groups, adventures and sessions of the session service. restart builds a fresh
 * SessionServiceImpl over the same player service, so what it returns is what was written to disk.
 * Groups keep members and fields across a restart, and a rename replaces the old entry. A group
 * file that names an unknown player still loads. Adventures are listed in name order and deleted
 * with their whole folder, and a session is listed under its group.
 */
package org.cymeren.rpgframework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.rpgframework.RPGFramework;
import de.rpgframework.RPGFrameworkLoader;
import de.rpgframework.core.Adventure;
import de.rpgframework.core.Group;
import de.rpgframework.core.Player;
import de.rpgframework.core.PlayerService;
import de.rpgframework.core.RoleplayingSystem;
import de.rpgframework.core.SessionContext;
import de.rpgframework.core.SessionService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.Test;

public class SessionServiceImplTest {

	private RPGFramework framework = RPGFrameworkLoader.getInstance();
	private SessionService service = framework.getSessionService();

	//-------------------------------------------------------------------
	private static List<String> names(List<?> list) {
		// Uses the toString of each element, so it works for groups, adventures and the players of
		// a GroupImpl, which is itself a list.
		return list.stream().map(String::valueOf).toList();
	}

	//-------------------------------------------------------------------
	private SessionService restart() throws IOException {
		return new SessionServiceImpl(framework.getPlayerService());
	}

	//-------------------------------------------------------------------
	private static Group find(List<Group> groups, String name) {
		return groups.stream().filter(g -> g.getName().equals(name)).findFirst().orElseThrow();
	}

	//-------------------------------------------------------------------
	@Test
	public void groupsAreSavedAndRenamed() throws IOException {
		PlayerService players = framework.getPlayerService();
		Group group = service.createGroup("tuesday");
		Player ben = players.createPlayer("ben");
		service.addPlayer(group, players.createPlayer("ann"));
		service.addPlayer(group, ben);
		service.removePlayer(group, ben);
		group.set(Group.Field.DESCRIPTION, "weekly");
		service.saveGroup(group);
		// Creating and then saving must still leave a single "tuesday" entry.
		assertEquals(1, names(service.getGroups()).stream().filter("tuesday"::equals).count());

		Group loaded = find(restart().getGroups(), "tuesday");
		assertEquals("weekly", loaded.get(Group.Field.DESCRIPTION));
		// ben was added and then removed before saving, so only ann is stored.
		assertEquals(List.of("ann"), names((GroupImpl)loaded));

		((GroupImpl)group).setName("wednesday");
		// Saving after setName must rename the group on disk, not add a second one next to
		// "tuesday".
		service.saveGroup(group);
		List<Group> afterRename = restart().getGroups();
		assertFalse(names(afterRename).contains("tuesday"));
		assertEquals("weekly", find(afterRename, "wednesday").get(Group.Field.DESCRIPTION));

		// Loading and saving release their files
		long open = PlayerServiceImplTest.openFiles();
		for (int i=0; i<20; i++) {
			restart();
			service.saveGroup(group);
		}
		assertTrue(PlayerServiceImplTest.openFiles()-open < 10);
	}

	//-------------------------------------------------------------------
	@Test
	public void groupWithUnknownMemberLoadsTheRest() throws IOException {
		framework.getPlayerService().createPlayer("cid");
		// Group folders live under groups in the data folder named by the datadir preference.
		Path dir = Paths.get(Preferences.userRoot().node("/org/rpgframework").get("datadir", null), "groups", "lost");
		Files.createDirectories(dir);
		// Members are player names separated by "|"; "ghost" is not a player.
		Files.writeString(dir.resolve("group.properties"), "members=ghost|cid\nDESCRIPTION=haunted\n");

		GroupImpl loaded = (GroupImpl)find(restart().getGroups(), "lost");
		assertEquals(List.of("cid"), names(loaded));
		assertEquals("haunted", loaded.get(Group.Field.DESCRIPTION));
	}

	//-------------------------------------------------------------------
	@Test
	public void adventuresAreListedAndDeleted() throws IOException {
		service.createAdventure("Beta", RoleplayingSystem.SCIFI);
		Adventure alpha = service.createAdventure("Alpha", RoleplayingSystem.FANTASY);
		// Creating Alpha a second time must not yield a second entry in the listing.
		service.createAdventure("Alpha", RoleplayingSystem.FANTASY);
		// Filtered because other tests leave adventures behind; the order is by name, not by
		// creation, since Beta was created first.
		assertEquals(List.of("Alpha", "Beta"), names(service.getAdventures()).stream().filter(List.of("Alpha", "Beta")::contains).toList());
		List<Adventure> loaded = restart().getAdventures();
		assertEquals(List.of("Alpha", "Beta"), names(loaded).stream().filter(List.of("Alpha", "Beta")::contains).toList());
		assertEquals(RoleplayingSystem.FANTASY, loaded.get(names(loaded).indexOf("Alpha")).getRules());

		Path dir = ((AdventureImpl)alpha).getBaseDirectory();
		// A file the service did not create, to show that delete removes the folder with
		// everything in it.
		Files.writeString(dir.resolve("notes.txt"), "map");
		service.deleteAdventure(alpha);
		assertFalse(Files.exists(dir));
		assertFalse(names(service.getAdventures()).contains("Alpha"));
		// Also gone after a restart, so the deletion reached the disk.
		assertFalse(names(restart().getAdventures()).contains("Alpha"));
	}

	//-------------------------------------------------------------------
	@Test
	public void sessionsBelongToTheirGroup() throws IOException {
		Group group = service.createGroup("friday");
		Adventure adventure = service.createAdventure("Gamma", RoleplayingSystem.HORROR);
		SessionContext session = service.createSession(group, adventure);
		// getSessions must return the context that createSession gave for this group.
		assertEquals(List.of(session), service.getSessions(group));
		assertSame(group, session.getGroup());
		assertSame(adventure, session.getAdventure());
	}

}
