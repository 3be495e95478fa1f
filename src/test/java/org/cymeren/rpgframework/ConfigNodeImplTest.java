/*
 * Checks that an option attached below the loader's configuration root takes a dotted id from its
 * ancestors and reads its value from its Preferences node.
 */
package org.cymeren.rpgframework;

import static org.junit.Assert.assertEquals;

import de.rpgframework.ConfigOption;
import de.rpgframework.RPGFrameworkLoader;

import java.util.prefs.Preferences;

import org.junit.Test;

public class ConfigNodeImplTest {

	//-------------------------------------------------------------------
	@Test
	public void optionUnderRootHasDottedIdAndTypedValue() {
		ConfigContainerImpl root = (ConfigContainerImpl)RPGFrameworkLoader.getInstance().getConfiguration();
		Preferences prefs = Preferences.userRoot().node("/test/config");
		ConfigContainerImpl lang = new ConfigContainerImpl("lang");
		ConfigOptionImpl size = new ConfigOptionImpl(prefs, "size", ConfigOption.Type.NUMBER, 12);
		root.addChild(lang);
		lang.addChild(size);
		// The id joins the root id, "lang" and "size" with dots.
		assertEquals("org.cymeren.rpgframework.lang.size", size.getId());

		assertEquals(12, size.getValue());
		// Written to Preferences directly, bypassing the option, so getValue and getStringValue
		// must read the node on each call.
		prefs.putInt("size", 14);
		assertEquals(14, size.getValue());
		assertEquals("14", size.getStringValue());
	}

}
