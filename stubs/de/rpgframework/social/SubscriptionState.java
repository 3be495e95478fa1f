package de.rpgframework.social;

/**
 * Stand-in for the host API's state of a contact subscription.
 */
public enum SubscriptionState {
	NONE,
	REQUESTED,
	SUBSCRIBED,
}
