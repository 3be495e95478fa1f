/*
 * Prints what each framework service holds once, after setting up log4j console logging at INFO.
 */
package de.rpgframework;

import de.rpgframework.core.RoleplayingSystem;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Stand-in for the host program: loads the framework and prints what its services hold.
 */
public class ExampleHost {

	//-------------------------------------------------------------------
	public static void main(String[] args) throws Exception {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);

		RPGFramework framework = RPGFrameworkLoader.getInstance();
		System.out.println("Myself     : "+framework.getPlayerService().getMyself());
		System.out.println("Players    : "+framework.getPlayerService().getPlayers());
		System.out.println("Groups     : "+framework.getSessionService().getGroups());
		System.out.println("Adventures : "+framework.getSessionService().getAdventures());
		for (RoleplayingSystem system : RoleplayingSystem.values())
			System.out.println("Characters "+system+" : "+framework.getCharacterService().getAvailableCharacters(system));
		System.out.println("Friends    : "+framework.getSocialNetworkService().getFriends());
		System.out.println("Configuration : "+framework.getConfiguration().getName());
	}

}
