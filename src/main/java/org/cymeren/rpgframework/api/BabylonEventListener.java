/*
 * Callback interface through which BabylonEvent instances reach a receiver.
 */
package org.cymeren.rpgframework.api;

public interface BabylonEventListener {

	//-------------------------------------------------------------------
	public void handleAppEvent(BabylonEvent event);

}
