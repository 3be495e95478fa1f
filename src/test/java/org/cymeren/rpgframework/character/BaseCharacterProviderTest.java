/*
 * Tests the file-based character provider reached through the loader. Each character is stored as
 * an XML file under its rule system's "mine" folder, with an optional image beside it; listing
 * reads only that folder, and deleting removes both files. The helpers store and find are also
 * used by CospaceCharacterProviderTest.
 */
package org.cymeren.rpgframework.character;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.rpgframework.RPGFrameworkLoader;
import de.rpgframework.character.CharacterHandle;
import de.rpgframework.character.CharacterProvider;
import de.rpgframework.core.RoleplayingSystem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import stub.rules.FantasyCharacter;

public class BaseCharacterProviderTest {

	//-------------------------------------------------------------------
	static CharacterHandle store(CharacterProvider chars, String name, byte[] image) throws IOException {
		CharacterHandle handle = chars.createCharacter(name, RoleplayingSystem.FANTASY);
		// The decoded character is set instead of raw bytes, so storeCharacter must produce the
		// file content from it.
		handle.setCharacter(new FantasyCharacter(name));
		handle.setImage(image);
		chars.storeCharacter(handle);
		return handle;
	}

	//-------------------------------------------------------------------
	static CharacterHandle find(List<CharacterHandle> list, Path path) {
		// Casts every listed handle, so each must be a BaseCharacterHandle; a path that is not
		// listed ends the test with NoSuchElementException from orElseThrow.
		return list.stream().filter(h -> ((BaseCharacterHandle)h).getPath().equals(path)).findFirst().orElseThrow();
	}

	//-------------------------------------------------------------------
	@Test
	public void charactersAreStoredListedAndDeleted() throws IOException {
		CharacterProvider chars = RPGFrameworkLoader.getInstance().getCharacterService();
		Path file = ((BaseCharacterHandle)store(chars, "Aria", new byte[] {1, 2, 3})).getPath();
		// The image is expected next to the XML file, named after the character with the extension
		// img.
		Path image = file.resolveSibling("Aria.img");
		assertTrue(file.endsWith("fantasy/mine/Aria.xml"));
		Files.writeString(file.resolveSibling("broken.xml"), "no character");
		// This file lies in the fantasy folder, one level above mine, so it must not be listed.
		Files.writeString(file.getParent().resolveSibling("loose.xml"), "skipped");

		List<CharacterHandle> list = chars.getAvailableCharacters(RoleplayingSystem.FANTASY);
		CharacterHandle aria = find(list, file);
		assertEquals("Aria", aria.getName());
		assertArrayEquals(new byte[] {1, 2, 3}, aria.getImage());
		// A file in mine that cannot be read is still listed, only without a name.
		assertNull(find(list, file.resolveSibling("broken.xml")).getName());
		assertTrue(list.stream().noneMatch(h -> ((BaseCharacterHandle)h).getPath().endsWith("loose.xml")));
		assertEquals("Aria", chars.getCharacter(aria).getName());

		// Storing without an image removes the old one
		aria.setImage(null);
		chars.storeCharacter(aria);
		assertFalse(Files.exists(image));
		aria.setImage(new byte[] {4});
		// A new image is stored again so the delete below has two files to remove.
		chars.storeCharacter(aria);
		chars.deleteCharacter(aria);
		assertFalse(Files.exists(file) || Files.exists(image));
	}

	//-------------------------------------------------------------------
	@Test
	public void ruleSystemWithoutPluginStoresNothing() throws IOException {
		CharacterProvider chars = RPGFrameworkLoader.getInstance().getCharacterService();
		CharacterHandle handle = chars.createCharacter("Zed", RoleplayingSystem.SCIFI);
		handle.setRawCharacter(new byte[0]);
		try {
			chars.storeCharacter(handle);
			fail("stored without a plug-in");
		} catch (IOException expected) {
		}
		// Unlike broken.xml for FANTASY, an unreadable file for a system without a plug-in leaves
		// the listing empty.
		Files.writeString(((BaseCharacterHandle)handle).getPath(), "unreadable");
		assertEquals(List.of(), chars.getAvailableCharacters(RoleplayingSystem.SCIFI));
	}

	//-------------------------------------------------------------------
	@Test
	public void syncingProviderWorksLocally() throws IOException {
		// Built directly rather than through the loader; this test checks storing, listing and
		// deleting on the local disk only.
		SyncingCharacterProvider chars = new SyncingCharacterProvider();
		Path file = ((BaseCharacterHandle)store(chars, "Sly", null)).getPath();
		assertEquals("Sly", find(chars.getAvailableCharacters(RoleplayingSystem.FANTASY), file).getName());
		chars.deleteCharacter(find(chars.getAvailableCharacters(RoleplayingSystem.FANTASY), file));
		assertFalse(Files.exists(file));
	}

}
