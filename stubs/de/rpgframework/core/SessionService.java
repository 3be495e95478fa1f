package de.rpgframework.core;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the host API's session service: groups, adventures and sessions.
 */
public interface SessionService {

	public void addPlayer(Group group, Player player) throws IOException;

	public void removePlayer(Group group, Player player) throws IOException;

	public void saveGroup(Group group) throws IOException;

	public Adventure createAdventure(String title, RoleplayingSystem rules) throws IOException;

	public Group createGroup(String title) throws IOException;

	public SessionContext createSession(Group group, Adventure adv) throws IOException;

	public void deleteAdventure(Adventure adventure) throws IOException;

	public List<Adventure> getAdventures() throws IOException;

	public List<Group> getGroups() throws IOException;

	public List<SessionContext> getSessions(Group group) throws IOException;

}
