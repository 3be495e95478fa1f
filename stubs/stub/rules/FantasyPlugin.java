package stub.rules;

import de.rpgframework.character.CharacterPlugin;
import de.rpgframework.core.RoleplayingSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for a rule-system plug-in, the one for RoleplayingSystem.FANTASY: its character is a
 * small XML text (a Java properties document) and back. Other rule systems have no plug-in.
 */
public class FantasyPlugin implements CharacterPlugin<FantasyCharacter> {

	//-------------------------------------------------------------------
	@Override
	public RoleplayingSystem getRules() {
		return RoleplayingSystem.FANTASY;
	}

	//-------------------------------------------------------------------
	@Override
	public byte[] marshal(FantasyCharacter character) throws IOException {
		Properties xml = new Properties();
		xml.setProperty("name", character.getName());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		xml.storeToXML(out, "character");
		return out.toByteArray();
	}

	//-------------------------------------------------------------------
	@Override
	public FantasyCharacter unmarshal(byte[] data) throws IOException {
		Properties xml = new Properties();
		xml.loadFromXML(new ByteArrayInputStream(data));
		if (xml.getProperty("name")==null)
			throw new IOException("Character has no name");
		return new FantasyCharacter(xml.getProperty("name"));
	}

}
