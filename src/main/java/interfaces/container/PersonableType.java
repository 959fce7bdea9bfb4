/*
 * Wraps the byte that tells the kind of personable.
 */
package interfaces.container;

/**
 * Kind of a personable: 1 a person.
 */
public class PersonableType
{
	private final byte type;

	private PersonableType (byte type) {	this.type = type;	}

	/**
	 * Each call creates a new object, so two instances for the same byte are different objects;
	 * compare them with get_type.
	 */
	public static PersonableType getInstance (byte type) {	return new PersonableType (type);	}

	public byte get_type () {	return type;	}

	public String toString () {	return "PersonableType:"+type;	}
}
