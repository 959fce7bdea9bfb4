/*
 * Drives the model's binding calls against the fixture's mandant and checks each result by reading
 * tables and lock counters back over the fixture's own JDBC connection. Every test starts from
 * bind_all, which gives two direct bindings and one group binding. Several tests call loaded
 * first, so the datas_are_modified and datas_are_loaded flags then show which locks a change
 * touched. The describe helpers turn the model's permission objects into strings, so a whole list
 * can be compared in one assertEquals.
 */
package selsaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import exceptions.ModelException;

import interfaces.I_Personable_Lockable_Permission;
import interfaces.container.LockableIndex;
import interfaces.container.LockableType;
import interfaces.container.Lockable_Personable_Permission;
import interfaces.container.PersonableIndex;
import interfaces.container.PersonableType;
import interfaces.container.Person_Lock_Permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Binding persons to locks and lock groups, changing and removing the bindings, and reading them
 * from either side.
 */
public class BindingTest extends Mandant_Fixture
{
	/**
	 * Personable type 1 stands for persons here; type 2 is refused with not_implemented below.
	 */
	private static final PersonableType PERSON = PersonableType.getInstance ((byte) 1);

	@Test public void binds_persons_to_locks_and_groups_with_profiles_and_counters () throws Exception
	{
		bind_all ();

		// Direct binding rows read ID, person, lock, permanent: binding 1 is person 1 at lock 2,
		// binding 2 is person 3 at lock 1.
		assertEquals ("1, 1, 2, true; 2, 3, 1, false", rows ("SELECT * FROM Person_Schloss_Zuordnung ORDER BY ID"));
		assertEquals ("1, 1", rows ("SELECT * FROM Person_Schloss_Wochenprofil"));
		assertEquals ("1, 1", rows ("SELECT * FROM Person_Schloss_Sperrtagesprofil"));
		// Person 2's group binding has only a week profile, so its lockdays table stays empty.
		assertEquals ("1, 2, 1, false", rows ("SELECT * FROM Person_Schlossgruppen_Zuordnung"));
		assertEquals ("1, 2", rows ("SELECT * FROM Person_Schlossgruppen_Wochenprofil"));
		assertEquals ("", rows ("SELECT * FROM Person_Schlossgruppen_Sperrtagesprofil"));
		// Lock 1 carries only person 3's binding, which has no profiles.
		assertEquals ("1, 0, 0, true, false", counters (1));
		// Lock 2 counts person 1's direct binding and person 2's binding through group 1; week
		// profiles 1 and 2 make two, lockdays profile 1 makes one.
		assertEquals ("2, 2, 1, true, false", counters (2));
		// Lock 3 reaches person 2 only through group 1; it has no Schloesser_mit_ZF row, so the
		// left join yields null profile counts.
		assertEquals ("1, null, null, true, false", counters (3));
	}

	@Test public void rejects_other_types_dropped_calls_and_a_second_binding () throws Exception
	{
		bind_all ();
		PersonableIndex other_personable = new PersonableIndex (1, PersonableType.getInstance ((byte) 2));

		assertEquals ("not_implemented", assertThrows (ModelException.class, () ->
			model.insert_personable_lockable_permission (other_personable, binding (0, 1, 1, false, 0, 0, false))
		).getMessage ());
		assertEquals ("not_implemented", assertThrows (ModelException.class, () ->
			model.insert_personable_lockable_permission (person (1), binding (0, 3, 1, false, 0, 0, false))
		).getMessage ());
		assertEquals ("function_dropped", assertThrows (ModelException.class, () ->
			model.insert_person_lock_permission (1, new Person_Lock_Permission ())
		).getMessage ());
		// Person 1 is already bound to lock 2, so a second binding to the same lock fails and
		// leaves the rows below as they were.
		assertEquals ("problem_by_insert_person_lock_permission", assertThrows (ModelException.class, () ->
			model.insert_personable_lockable_permission (person (1), binding (0, 1, 2, true, 2, 0, false))
		).getMessage ());
		assertEquals ("2", rows ("SELECT COUNT(*) FROM Person_Schloss_Zuordnung"));
		assertEquals ("1, 1", rows ("SELECT * FROM Person_Schloss_Wochenprofil"));

		// a week profile that does not exist: the binding and its counter are rolled back too
		assertThrows (ModelException.class, () ->
			model.insert_personable_lockable_permission (person (3), binding (0, 1, 2, true, 99, 0, false)));
		assertEquals ("2", rows ("SELECT COUNT(*) FROM Person_Schloss_Zuordnung"));
		assertEquals ("2, 2, 1, true, false", counters (2));
	}

	@Test public void changes_a_binding_and_its_profiles () throws Exception
	{
		bind_all ();
		// Clearing the flags first lets the assertions below show which locks the update marks as
		// modified and not loaded.
		loaded ();

		// week profile removed, lockdays profile changed, no longer permanent
		model.update_personable_lockable_permission (PERSON, binding (1, 1, 2, true, 0, 2, false));
		assertEquals ("false", rows ("SELECT Permanent FROM Person_Schloss_Zuordnung WHERE ID=1"));
		assertEquals ("", rows ("SELECT * FROM Person_Schloss_Wochenprofil"));
		assertEquals ("1, 2", rows ("SELECT * FROM Person_Schloss_Sperrtagesprofil"));
		// With week profile 1 gone only group 1's profile 2 is left at lock 2; lockdays profile 2
		// replaces 1, so that count stays one.
		assertEquals ("2, 1, 1, true, false", counters (2));

		// week profile inserted, lockdays profile removed
		model.update_personable_lockable_permission (PERSON, binding (1, 1, 2, true, 1, 0, false));
		assertEquals ("1, 1", rows ("SELECT * FROM Person_Schloss_Wochenprofil"));
		assertEquals ("", rows ("SELECT * FROM Person_Schloss_Sperrtagesprofil"));
		// Week profiles 1 and 2 again, and neither binding now has a lockdays profile.
		assertEquals ("2, 2, 0, true, false", counters (2));

		// the group binding: week profile changed, lockdays profile inserted, every member flagged
		model.update_personable_lockable_permission (PERSON, binding (1, 2, 1, true, 1, 1, true));
		// Group binding row: ID, person, group, permanent.
		assertEquals ("1, 2, 1, true", rows ("SELECT * FROM Person_Schlossgruppen_Zuordnung"));
		assertEquals ("1, 1", rows ("SELECT * FROM Person_Schlossgruppen_Wochenprofil"));
		assertEquals ("1, 1", rows ("SELECT * FROM Person_Schlossgruppen_Sperrtagesprofil"));
		// Both bindings now use week profile 1 and lock 2 counts one, so the counter holds
		// distinct profiles; lockdays profile 1 likewise counts once.
		assertEquals ("2, 1, 1, true, false", counters (2));
		// Lock 3, the other member of group 1, is flagged too, though its counts stay null.
		assertEquals ("1, null, null, true, false", counters (3));
	}

	@Test public void removes_direct_and_group_bindings () throws Exception
	{
		bind_all ();
		loaded ();

		model.delete_personable_lockable_permission (PERSON, binding (1, 1, 2, true, 1, 1, true));
		// Only person 3's binding at lock 1 is left.
		assertEquals ("2, 3, 1, false", rows ("SELECT * FROM Person_Schloss_Zuordnung"));
		assertEquals ("", rows ("SELECT * FROM Person_Schloss_Wochenprofil"));
		// Lock 2 keeps person 2's group binding with its single week profile 2.
		assertEquals ("1, 1, 0, true, false", counters (2));

		model.delete_personable_lockable_permission (PERSON, binding (1, 2, 1, true, 2, 0, false));
		assertEquals ("", rows ("SELECT * FROM Person_Schlossgruppen_Zuordnung"));
		assertEquals ("", rows ("SELECT * FROM Person_Schlossgruppen_Wochenprofil"));
		// Lock 2 and the other member lock 3 drop to zero once the group binding is gone.
		assertEquals ("0, 0, 0, true, false", counters (2));
		assertEquals ("0, null, null, true, false", counters (3));
	}

	/**
	 * Groups come before locks and each kind is sorted by name, as Archive before Offices and
	 * Entrance before Office 1 show.
	 */
	@Test public void lists_a_persons_groups_by_name_then_locks_by_name () throws Exception
	{
		bind_all ();
		// Person 1 now also holds group 1 with profiles 2/2, the empty group 2 and lock 1, besides
		// lock 2 from bind_all.
		model.insert_personable_lockable_permission (person (1), binding (0, 2, 1, true, 2, 2, false));
		model.insert_personable_lockable_permission (person (1), binding (0, 2, 2, false, 0, 0, false));
		model.insert_personable_lockable_permission (person (1), binding (0, 1, 1, false, 0, 0, false));

		// type:lockable name, time functions, profiles, EMA, permanentable, permanent
		assertEquals
		(	Arrays.asList
			(	"2:2 Archive false 0/0 false true false"
			,	"2:1 Offices true 2/2 true true false"
			,	"1:1 Entrance true 0/0 false true false"
			,	"1:2 Office 1 true 1/1 false true true"
			)
		,	describe_lockables (model.get_personable_lockables_permissions (person (1)))
		);
		// a person with only a code cannot be permanent
		assertEquals
		(	Arrays.asList ("2:1 Offices true 2/0 true false false")
		,	describe_lockables (model.get_personable_lockables_permissions (person (2)))
		);
	}

	@Test public void lists_who_may_open_a_lock_or_a_group () throws Exception
	{
		bind_all ();
		// person 1 reaches lock 2 through group 1 too; the lock lists only the direct binding
		model.insert_personable_lockable_permission (person (1), binding (0, 2, 1, true, 2, 0, false));

		// binding:person time functions, profiles, EMA, permanentable, permanent
		List <String> lock = Arrays.asList ("1:2 true 2/0 false false false", "1:1 true 1/1 false true true");
		// For group 1 both group bindings appear, person 1's binding 2 and person 2's binding 1,
		// each with profiles 2/0; only the key holder is permanentable.
		List <String> group = Arrays.asList ("2:1 true 2/0 true true false", "1:2 true 2/0 true false false");

		// Lock 2 shows person 2 through group binding 1 and person 1's direct binding 1, but not
		// person 1's group binding 2.
		assertEquals (lock, describe_personables (model.get_lock_persons_permissions (2)));
		assertEquals (group, describe_personables (model.get_lockgroup_persons_permissions (1)));
		// The generic call takes the lock query for lockable type 1 and the group query for type
		// 2, giving the same lists; type 3 throws.
		assertEquals (lock, describe_personables (model.get_lockable_personables_permissions
			(new LockableIndex (2, LockableType.getInstance ((byte) 1)))));
		assertEquals (group, describe_personables (model.get_lockable_personables_permissions
			(new LockableIndex (1, LockableType.getInstance ((byte) 2)))));
		assertThrows (ModelException.class, () -> model.get_lockable_personables_permissions
			(new LockableIndex (1, LockableType.getInstance ((byte) 3))));

		// Person 1 is bound directly, person 2 through group 1.
		assertEquals (Arrays.asList (1, 2), model.get_persons_ids_for_lock (2));
		// Lock 3 is reached only through group 1, where persons 1 and 2 are both bound; deleting
		// code 1 leaves person 2 without an active medium, so the count drops to one.
		assertEquals (2, model.get_amount_active_bonds_for_lock (3));
		put ("UPDATE Code SET Deleted_on=NOW WHERE ID=1");
		assertEquals (1, model.get_amount_active_bonds_for_lock (3));
	}

	/**
	 * Lockable type and ID, name, time functions, week/lockdays profile, EMA, permanentable and
	 * permanent, separated by spaces.
	 */
	private static List <String> describe_lockables (List <I_Personable_Lockable_Permission> permissions)
	{
		List <String> lines = new ArrayList <String> ();
		for (I_Personable_Lockable_Permission p : permissions)
		{	lines.add
			(	p.get_lockable_type ().get_type ()+":"+p.get_lockable_id ()+" "+p.get_lockable_name ()
				+" "+p.have_timeFunctions ()+" "+p.get_week_profile_id ()+"/"+p.get_lockdays_profile_id ()
				+" "+p.is_EMA_compatible ()+" "+p.is_permanentable ()+" "+p.is_permanennt ()
			);
		}
		return lines;
	}

	/**
	 * Binding ID and person ID, then the same fields as describe_lockables but without a name.
	 */
	private static List <String> describe_personables (List <? extends Lockable_Personable_Permission> permissions)
	{
		List <String> lines = new ArrayList <String> ();
		for (Lockable_Personable_Permission p : permissions)
		{	lines.add
			(	p.get_id ()+":"+p.get_personable_id ()+" "+p.have_timeFunctions ()
				+" "+p.get_week_profile_id ()+"/"+p.get_lockdays_profile_id ()
				+" "+p.is_EMA_compatible ()+" "+p.is_permanentable ()+" "+p.is_permanennt ()
			);
		}
		return lines;
	}
}
