/*
 * Checks that the loader starts a framework whose player, session and character services exist and
 * whose configuration root carries the expected id and display name.
 */
package org.cymeren.rpgframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.rpgframework.RPGFramework;
import de.rpgframework.RPGFrameworkLoader;

import org.junit.Test;

public class RPGFrameworkImplTest {

	//-------------------------------------------------------------------
	@Test
	public void startsThroughLoader() {
		RPGFramework framework = RPGFrameworkLoader.getInstance();
		// A local player must exist straight after start-up.
		assertNotNull(framework.getPlayerService().getMyself());
		assertNotNull(framework.getSessionService());
		assertNotNull(framework.getCharacterService());
		assertEquals("org.cymeren.rpgframework", framework.getConfiguration().getId());
		assertEquals("RPG Framework", framework.getConfiguration().getName());
	}

}
