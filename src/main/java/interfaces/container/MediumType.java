package interfaces.container;

/**
 * Kind of a medium: 2 a key, 4 a code; 3 is a key kind too.
 */
public class MediumType
{
	private final int type;

	public MediumType (int type) {	this.type = type;	}

	public int get () {	return type;	}

	public String toString () {	return "MediumType:"+type;	}
}
