/*
 * Checks what the model loads into a lock, which profiles a lock needs, how lock groups are read
 * and how group membership changes lock counters, all on the fixture's mandant after bind_all.
 * Lists whose order the tests do not fix go through sorted before they are compared.
 */
package selsaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import interfaces.I_LockGroup;
import interfaces.container.LocksPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * What is loaded into a lock, and lock groups with their members.
 */
public class LockTest extends Mandant_Fixture
{
	@Test public void loads_keys_and_codes_direct_and_through_groups () throws Exception
	{
		bind_all ();

		// medium, profiles, permanent, alarm rights at the lock's unit
		assertEquals
		(	Arrays.asList
			(	"LoadableKey(internal_number:[1], random_number:[2], answer:[3], deactivated:false) 1/1 true 3"
			,	"LoadableCode(code:123456, shared:false, deactivated:false) 2/0 false 1"
			)
		,	describe (model.get_permissions_for_lock (2))
		);
		// Week profiles 1 and 2 come from the direct and the group binding; only the direct
		// binding has a lockdays profile.
		assertEquals (Arrays.asList (1, 2), sorted (model.get_weekprofiles_for_lock (2)));
		assertEquals (Arrays.asList (1), sorted (model.get_yearprofiles_for_lock (2)));

		// a deactivated key is loaded without profiles; a deleted code is left out
		put ("INSERT INTO Person_Schluessel_Sperre VALUES(1, NOW)");
		// The blocked key 1 no longer brings week profile 1 or its lockdays profile.
		assertEquals (Arrays.asList (2), sorted (model.get_weekprofiles_for_lock (2)));
		assertEquals (Arrays.asList (), sorted (model.get_yearprofiles_for_lock (2)));
		put ("UPDATE Code SET Deleted_on=NOW WHERE ID=1");
		assertEquals
		(	Arrays.asList ("LoadableKey(internal_number:[1], random_number:[2], answer:[3], deactivated:true) 0/0 true 3")
		,	describe (model.get_permissions_for_lock (2))
		);
		// With the key blocked and the code deleted, no binding leaves a profile to load.
		assertEquals (Arrays.asList (), sorted (model.get_weekprofiles_for_lock (2)));
	}

	@Test public void reads_lock_groups_from_their_members () throws Exception
	{
		bind_all ();

		I_LockGroup offices = model.get_lockgroup (1);
		// Archive, without members, reports 2000 free; Offices reports 1998, and its member lock 2
		// holds two bindings.
		assertEquals ("Offices 1998 true true", describe (offices));
		assertEquals ("Archive 2000 false false", describe (model.get_lockgroup (2)));
		List <String> groups = new ArrayList <String> ();
		// Groups of building 1, sorted by name.
		for (Object group : model.get_list_of_lockgroups (1)) {	groups.add (describe ((I_LockGroup) group));	}
		assertEquals (Arrays.asList ("Archive 2000 false false", "Offices 1998 true true"), groups);

		// Members come in the fixture's insert order; lock 1 belongs to no group.
		assertEquals (Arrays.asList (2, 3), model.get_list_of_locks_for_group (1));
		assertEquals (Arrays.asList (1), model.get_groups_where_the_lock_is_member (2));
		assertEquals (Arrays.asList (), model.get_groups_where_the_lock_is_member (1));
	}

	@Test public void checks_whether_a_lock_has_memory_for_a_group () throws Exception
	{
		bind_all ();
		// lock 1 has person 3, group 1 brings person 2
		put ("UPDATE Schloss SET Speichergroesse=2 WHERE ID=1");
		// Lock 1 needs room for its own binding plus person 2's from group 1: a size of two fits,
		// one does not.
		assertTrue (model.check_add_member_to_lockgroup_precondition (1, 1));
		put ("UPDATE Schloss SET Speichergroesse=1 WHERE ID=1");
		assertFalse (model.check_add_member_to_lockgroup_precondition (1, 1));
		// Lock 2 is already in group 1, so the group's person reaches it already.
		assertTrue (model.check_add_member_to_lockgroup_precondition (2, 1));
	}

	@Test public void adds_and_removes_members_and_deletes_a_group () throws Exception
	{
		bind_all ();
		loaded ();

		model.add_member_to_lockgroup (1, 1);
		// The new member is listed last; lock 1 now counts person 2's group binding and its week
		// profile 2, and is flagged.
		assertEquals (Arrays.asList (2, 3, 1), model.get_list_of_locks_for_group (1));
		assertEquals ("2, 1, 0, true, false", counters (1));

		loaded ();
		model.delete_member_from_lockgroup (1, 1);
		assertEquals (Arrays.asList (2, 3), model.get_list_of_locks_for_group (1));
		// Back to person 3's binding alone, flagged again because loaded reset the flags.
		assertEquals ("1, 0, 0, true, false", counters (1));

		loaded ();
		model.delete_lockgroup (1);
		assertEquals ("", rows ("SELECT * FROM Schlossgruppe"));
		assertEquals ("", rows ("SELECT * FROM Person_Schlossgruppen_Zuordnung"));
		// Deleting the group removes its memberships and bindings: lock 2 keeps person 1's direct
		// binding with profiles 1/1, lock 3 drops to zero, and lock 1, no longer a member, stays
		// unflagged.
		assertEquals ("1, 1, 1, true, false", counters (2));
		assertEquals ("0, null, null, true, false", counters (3));
		assertEquals ("1, 0, 0, false, true", counters (1));
	}

	private static List <String> describe (List <?> permissions)
	{
		List <String> lines = new ArrayList <String> ();
		for (Object o : permissions)
		{	LocksPermission p = (LocksPermission) o;
			lines.add
			(	p.get_medium ()+" "+p.get_week_profile_id ()+"/"+p.get_lockdays_profile_id ()
				+" "+p.is_permanent ()+" "+p.get_kind_of_rights ().get ()
			);
		}
		return lines;
	}

	private static String describe (I_LockGroup g)
	{	return g.get_name ()+" "+g.get_amount_free_memory ()+" "+g.isEMAcompatible ()+" "+g.has_timefunktions ();	}

	/**
	 * Copies into Integers and sorts, so the comparison does not depend on the model's order.
	 */
	private static List <Integer> sorted (List <?> ids)
	{
		List <Integer> list = new ArrayList <Integer> ();
		for (Object id : ids) {	list.add ((Integer) id);	}
		Collections.sort (list);
		return list;
	}
}
