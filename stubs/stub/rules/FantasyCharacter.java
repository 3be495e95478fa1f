package stub.rules;

import de.rpgframework.character.RuleSpecificCharacterObject;

/**
 * Stand-in for a rule-system plug-in's character: a character of RoleplayingSystem.FANTASY that
 * has a name.
 */
public class FantasyCharacter implements RuleSpecificCharacterObject {

	private String name;

	//-------------------------------------------------------------------
	public FantasyCharacter(String name) {
		this.name = name;
	}

	//-------------------------------------------------------------------
	@Override
	public String getName() {
		return name;
	}

}
