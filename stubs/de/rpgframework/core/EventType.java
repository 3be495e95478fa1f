package de.rpgframework.core;

/**
 * Stand-in for the host API's event types: those that this framework fires.
 */
public enum EventType {
	CHARACTER_SERVICE_CONNECT,
	CHARACTER_SYNC_COMPLETE,
	CHARACTER_NEW_REMOTE,
	CHARACTER_MODIFY_REMOTE,
	CHARACTER_NEW_LOCAL,
	CHARACTER_MODIFY_LOCAL,
	SOCIAL_FRIEND_FOUND,
}
