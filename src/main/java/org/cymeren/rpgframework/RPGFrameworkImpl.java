/*
 * Builds the root configuration container and the player, session, character and social network
 * services once at construction, then hands them out through getters. The two temporary settings
 * and sync calls forward to the character provider and cast it to CospaceCharacterProvider, so
 * they need that concrete provider.
 */
package org.cymeren.rpgframework;

import de.rpgframework.ConfigContainer;
import de.rpgframework.RPGFramework;
import de.rpgframework.character.CharacterProvider;
import de.rpgframework.core.PlayerService;
import de.rpgframework.core.SessionService;
import de.rpgframework.devices.DeviceService;
import de.rpgframework.social.SocialNetworkProvider;

import org.cymeren.rpgframework.character.CospaceCharacterProvider;
import org.cymeren.rpgframework.core.PlayerServiceImpl;
import org.cymeren.rpgframework.core.SessionServiceImpl;
import org.cymeren.rpgframework.social.InternalSocialNetworkWrapper;

public class RPGFrameworkImpl implements RPGFramework {

	private ConfigContainerImpl configRoot;

	private PlayerService playerService;
	private SessionService sessionService;
	private CharacterProvider characterService;
	private SocialNetworkProvider socialNetworkService;

	//-------------------------------------------------------------------
	public RPGFrameworkImpl() {
		// Created outside the try, so the configuration root exists even when a service
		// constructor fails. Its id becomes the first segment of every full id below it.
		configRoot = new ConfigContainerImpl("org.cymeren.rpgframework");
		try {
			playerService   = new PlayerServiceImpl();

			// Takes the player service, so the player service must be created first.
			sessionService   = new SessionServiceImpl(playerService);
			characterService = new CospaceCharacterProvider();
			socialNetworkService = new InternalSocialNetworkWrapper();
		} catch (Exception e) {
			// The first exception skips the remaining assignments. Those services stay null and
			// their getters return null, and the temporary methods then throw NullPointerException
			// if the character provider is among them.
			e.printStackTrace();
		}
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.RPGFramework#getDeviceService()
	 */
	public DeviceService getDeviceService() {
		return null;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.RPGFramework#getPlayerService()
	 */
	@Override
	public PlayerService getPlayerService() {
		return playerService;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.RPGFramework#getSessionService()
	 */
	@Override
	public SessionService getSessionService() {
		return sessionService;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.RPGFramework#getCharacterService()
	 */
	@Override
	public CharacterProvider getCharacterService() {
		return characterService;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.RPGFramework#getSocialNetworkService()
	 */
	@Override
	public SocialNetworkProvider getSocialNetworkService() {
		return socialNetworkService;
	}

	//-------------------------------------------------------------------
	/**
	 * @see de.rpgframework.RPGFramework#getConfiguration()
	 */
	@Override
	public ConfigContainer getConfiguration() {
		return configRoot;
	}

	//-------------------------------------------------------------------
	@Override
	public void temporarySettingsChanged() {
		((CospaceCharacterProvider)characterService).temporarySettingsChanged();
	}

	//-------------------------------------------------------------------
	@Override
	public void temporarySyncNow() {
		((CospaceCharacterProvider)characterService).temporarySyncNow();
	}

}
