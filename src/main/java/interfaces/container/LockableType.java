package interfaces.container;

/**
 * Kind of a lockable: 1 a lock, 2 a lock group.
 */
public class LockableType
{
	private final byte type;

	private LockableType (byte type) {	this.type = type;	}

	public static LockableType getInstance (byte type) {	return new LockableType (type);	}

	public byte get_type () {	return type;	}

	public String toString () {	return "LockableType:"+type;	}
}
