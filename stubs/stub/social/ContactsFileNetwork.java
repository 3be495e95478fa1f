package stub.social;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.Logger;
import org.cymeren.rpgframework.api.InternalSocialNetwork;
import org.cymeren.rpgframework.api.InternalSocialNetworkCallback;

/**
 * Stand-in for a social network: its contacts are the lines of the text file that the system
 * property "contacts.file" names, each "id;first name;last name;display name" (an empty part is
 * left unknown). Each is reported as contacts:<id> on initialize.
 */
public class ContactsFileNetwork implements InternalSocialNetwork {

	private final static Logger logger = Logger.getLogger("babylon.contacts");

	//-------------------------------------------------------------------
	@Override
	public void initialize(InternalSocialNetworkCallback callback) {
		String file = System.getProperty("contacts.file");
		if (file==null)
			return;
		try {
			for (String line : Files.readAllLines(Paths.get(file))) {
				String[] part = (line+";;;").split(";", -1);
				if (!line.isBlank())
					callback.getOrCreateFriend(URI.create("contacts:"+part[0].trim()), orNull(part[1]), orNull(part[2]), orNull(part[3]));
			}
		} catch (IOException e) {
			logger.error("Cannot read contacts from "+file+": "+e);
		}
	}

	//-------------------------------------------------------------------
	private static String orNull(String part) {
		return part.isBlank() ? null : part.trim();
	}

	//-------------------------------------------------------------------
	public String toString() {
		return "contacts file";
	}

}
