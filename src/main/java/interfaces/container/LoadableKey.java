/*
 * Holds a key in the form loaded into a lock: the three byte arrays an AccessKey also holds, plus
 * a deactivation flag instead of dates.
 */
package interfaces.container;

import java.util.Arrays;

/**
 * A key as it is loaded into a lock.
 */
public class LoadableKey implements AccessMedium
{
	/**
	 * The arrays are neither copied on construction nor on return, so the getters hand out the
	 * stored arrays themselves.
	 */
	private final byte [] internal_number;
	private final byte [] random_number;
	private final byte [] answer;
	/**
	 * Unlike a code, this type may carry every kind of right from 0 to 3 under
	 * medium_can_have_rigts.
	 */
	private final boolean deactivated;

	public
	LoadableKey
	(	byte [] internal_number
	,	byte [] random_number
	,	byte [] answer
	,	boolean deactivated
	)
	{	this.internal_number = internal_number;
		this.random_number   = random_number;
		this.answer          = answer;
		this.deactivated     = deactivated;
	}

	public byte [] get_internal_number () {	return internal_number;	}
	public byte [] get_random_number () {	return random_number;	}
	public byte [] get_answer () {	return answer;	}
	public boolean is_deactivated () {	return deactivated;	}

	public String toString ()
	{	return "LoadableKey(internal_number:"+Arrays.toString(internal_number)
			+", random_number:"+Arrays.toString(random_number)
			+", answer:"+Arrays.toString(answer)+", deactivated:"+deactivated+")";
	}
}
