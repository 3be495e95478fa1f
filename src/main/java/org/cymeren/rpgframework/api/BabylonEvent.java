/*
 * A plain event record holding a sender, a BabylonEventType and a varargs data array, of the kind
 * received by BabylonEventListener.handleAppEvent.
 */
package org.cymeren.rpgframework.api;

import java.util.Arrays;

public class BabylonEvent {
	
	private Object sender;
	private BabylonEventType type;
	private Object[] data;

	//-------------------------------------------------------------------
	public BabylonEvent(Object sender, BabylonEventType type, Object...data) {
		this.sender = sender;
		this.type   = type;
		// The varargs array is kept as given, and getData returns that same array.
		this.data   = data;
	}

	//-------------------------------------------------------------------
	@Override
	public String toString() {
		// Example: type SOCIAL_NETWORK_STATE_CHANGED with data READY prints
		// "SOCIAL_NETWORK_STATE_CHANGED [READY]"; the sender is left out.
		return type+" "+Arrays.toString(data);
	}

	//-------------------------------------------------------------------
	public Object getSender() {
		return sender;
	}

	//-------------------------------------------------------------------
	public BabylonEventType getType() {
		return type;
	}

	//-------------------------------------------------------------------
	public Object[] getData() {
		return data;
	}

}
