/*
 * Three connection stages, ordered from disconnected through initializing to ready.
 */
package org.cymeren.rpgframework.api;

public enum ConnectionState {
	DISCONNECTED,
	INITIALIZING,
	READY
}
