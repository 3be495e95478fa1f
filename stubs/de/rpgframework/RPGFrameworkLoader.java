package de.rpgframework;

import de.rpgframework.character.CharacterPlugin;
import de.rpgframework.core.RoleplayingSystem;

import java.util.NoSuchElementException;
import java.util.ServiceLoader;

/**
 * Stand-in for the host API's loader: finds the framework and the rule-system plug-ins through
 * java.util.ServiceLoader.
 */
public class RPGFrameworkLoader {

	private static RPGFramework instance;

	//-------------------------------------------------------------------
	public static synchronized RPGFramework getInstance() {
		if (instance==null)
			instance = ServiceLoader.load(RPGFramework.class).findFirst()
				.orElseThrow(() -> new NoSuchElementException("No RPGFramework registered"));
		return instance;
	}

	//-------------------------------------------------------------------
	public static CharacterPlugin<?> getCharacterPlugin(RoleplayingSystem system) {
		for (CharacterPlugin<?> plugin : ServiceLoader.load(CharacterPlugin.class))
			if (plugin.getRules()==system)
				return plugin;
		return null;
	}

}
