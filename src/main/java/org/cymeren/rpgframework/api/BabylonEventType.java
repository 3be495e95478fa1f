/*
 * Kinds of BabylonEvent; one constant exists, for social network state changes.
 */
package org.cymeren.rpgframework.api;

public enum BabylonEventType {
	
	SOCIAL_NETWORK_STATE_CHANGED,

}
