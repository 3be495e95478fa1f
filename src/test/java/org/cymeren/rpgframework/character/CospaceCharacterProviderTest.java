/*
 * Tests syncing against a Cospace server kept in the folder named by the system property
 * cospace.dir. Each test starts with an account for alice on that server and a listener that
 * records event types. Each ends by removing the listener and the stored credentials, so later
 * tests start offline. The first test uploads a local character, downloads it with a second
 * provider that has its own character folder, and then uploads a newer local change. The second
 * checks that a refused login neither connects nor copies anything until the password is
 * corrected.
 */
package org.cymeren.rpgframework.character;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.rpgframework.RPGFramework;
import de.rpgframework.RPGFrameworkLoader;
import de.rpgframework.core.EventBus;
import de.rpgframework.core.EventType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CospaceCharacterProviderTest {

	private Preferences account = Preferences.userRoot().node("/org/cymeren/rpgframework/online/social/cospace");
	private Path volume = Paths.get(System.getProperty("cospace.dir"), "api.cospace.de", "volumes", "RPGFramework_alice");
	/**
	 * CopyOnWriteArrayList lets the listener add entries while the assertions iterate over the
	 * list.
	 */
	private List<Object> events = new CopyOnWriteArrayList<>();
	private EventBus.Listener listener = (sender, type, data) -> events.add(type);

	//-------------------------------------------------------------------
	@Before
	public void setUp() throws IOException {
		Path server = Files.createDirectories(volume.getParent().getParent());
		// Rewritten on each run, so the server has exactly one account, which DriverManager checks
		// at login.
		Files.writeString(server.resolve("accounts.properties"), "alice=secret\n");
		EventBus.addListener(listener);
	}

	//-------------------------------------------------------------------
	@After
	public void tearDown() {
		EventBus.removeListener(listener);
		account.remove(CospaceCharacterProvider.KEY_USER);
		account.remove(CospaceCharacterProvider.KEY_PASS);
	}

	//-------------------------------------------------------------------
	private static CospaceCharacterProvider secondMachine(Path charDir) {
		// The provider is built while the chardir preference points at charDir, which relies on
		// the constructor reading it. The finally block puts the old value back so the loader's
		// provider and later tests keep theirs.
		Preferences chars = Preferences.userRoot().node("/org/cymeren/rpgframework/chars");
		String own = chars.get("chardir", null);
		chars.put("chardir", charDir.toString());
		try {
			return new CospaceCharacterProvider();
		} finally {
			chars.put("chardir", own);
		}
	}

	//-------------------------------------------------------------------
	@Test
	public void ownCharactersAreSynchronized() throws IOException {
		RPGFramework framework = RPGFrameworkLoader.getInstance();
		Path local = ((BaseCharacterHandle)BaseCharacterProviderTest.store(framework.getCharacterService(), "Bran", null)).getPath();
		account.put(CospaceCharacterProvider.KEY_USER, "alice");
		account.put(CospaceCharacterProvider.KEY_PASS, "secret");
		// Makes the framework read the new credentials and connect, which posts
		// CHARACTER_SERVICE_CONNECT.
		framework.temporarySettingsChanged();
		assertTrue(events.contains(EventType.CHARACTER_SERVICE_CONNECT));

		framework.temporarySyncNow();
		Path remote = volume.resolve("characters/fantasy/Bran.xml");
		assertArrayEquals(Files.readAllBytes(local), Files.readAllBytes(remote));
		// Compared in whole seconds, since File.getTimeModified counts seconds.
		assertEquals(Files.getLastModifiedTime(local).toMillis()/1000, Files.getLastModifiedTime(remote).toMillis()/1000);
		assertTrue(events.containsAll(List.of(EventType.CHARACTER_NEW_REMOTE, EventType.CHARACTER_SYNC_COMPLETE)));

		// A machine whose character folder has no rule system yet
		Path otherDir = Paths.get(System.getProperty("user.home"), "other");
		CospaceCharacterProvider other = secondMachine(otherDir);
		other.temporarySettingsChanged();
		other.temporarySyncNow();
		// The second machine's folder had no fantasy folder, so the sync must create fantasy/mine
		// and download Bran there.
		assertArrayEquals(Files.readAllBytes(local), Files.readAllBytes(otherDir.resolve("fantasy/mine/Bran.xml")));
		assertTrue(events.contains(EventType.CHARACTER_NEW_LOCAL));

		Files.writeString(local, "changed");
		// Set a minute ahead so the local copy is clearly newer than the remote one, whose time
		// has only second precision.
		Files.setLastModifiedTime(local, FileTime.fromMillis(System.currentTimeMillis()+60000));
		framework.temporarySyncNow();
		assertEquals("changed", Files.readString(remote));
		assertTrue(events.contains(EventType.CHARACTER_MODIFY_REMOTE));
	}

	//-------------------------------------------------------------------
	@Test
	public void wrongPasswordStaysOffline() throws IOException {
		account.put(CospaceCharacterProvider.KEY_USER, "alice");
		account.put(CospaceCharacterProvider.KEY_PASS, "wrong");
		CospaceCharacterProvider provider = secondMachine(Paths.get(System.getProperty("user.home"), "offline"));
		provider.temporarySettingsChanged();
		provider.temporarySyncNow();
		// With the login refused, no connect event is posted and no rule-system folder is created
		// locally.
		assertFalse(events.contains(EventType.CHARACTER_SERVICE_CONNECT));
		assertFalse(Files.exists(Paths.get(System.getProperty("user.home"), "offline", "fantasy")));

		account.put(CospaceCharacterProvider.KEY_PASS, "secret");
		// A settings change alone reconnects the same provider; no new instance is needed.
		provider.temporarySettingsChanged();
		assertTrue(events.contains(EventType.CHARACTER_SERVICE_CONNECT));
	}

}
