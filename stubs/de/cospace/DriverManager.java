package de.cospace;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Stand-in for the Cospace client's entry point, with a stand-in server on this machine and no
 * network: a server is the folder of its name under the folder that the system property
 * "cospace.dir" names (by default java.io.tmpdir/cospace). Its accounts are the lines
 * user=password of accounts.properties there.
 */
public class DriverManager {

	//-------------------------------------------------------------------
	public static CospaceConnection getConnection(String server, String user, String pass) throws CospaceException {
		Path serverDir = Paths.get(System.getProperty("cospace.dir", System.getProperty("java.io.tmpdir")+"/cospace"), server);
		Properties accounts = new Properties();
		try (Reader in = Files.newBufferedReader(serverDir.resolve("accounts.properties"))) {
			accounts.load(in);
		} catch (IOException e) {
			throw new CospaceException("Cannot reach server "+server+": "+e);
		}
		if (!pass.equals(accounts.getProperty(user)))
			throw new CospaceException("Login failed for "+user);
		return new CospaceConnection(serverDir.resolve("volumes"), new Myself(user));
	}

}
