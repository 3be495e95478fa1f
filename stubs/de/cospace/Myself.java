package de.cospace;

/**
 * Stand-in for the Cospace client's logged-in user.
 */
public class Myself {

	private String username;

	Myself(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

}
