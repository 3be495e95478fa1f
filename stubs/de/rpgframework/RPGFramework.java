package de.rpgframework;

import de.rpgframework.character.CharacterProvider;
import de.rpgframework.core.PlayerService;
import de.rpgframework.core.SessionService;
import de.rpgframework.devices.DeviceService;
import de.rpgframework.social.SocialNetworkProvider;

/**
 * Stand-in for the host API's framework: the services that the host uses.
 */
public interface RPGFramework {

	public DeviceService getDeviceService();

	public PlayerService getPlayerService();

	public SessionService getSessionService();

	public CharacterProvider getCharacterService();

	public SocialNetworkProvider getSocialNetworkService();

	public ConfigContainer getConfiguration();

	public void temporarySettingsChanged();

	public void temporarySyncNow();

}
