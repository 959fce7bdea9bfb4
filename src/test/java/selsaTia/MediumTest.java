/*
 * Drives the model's methods for assigning, revoking, deactivating and deleting keys and codes,
 * and for deleting a person, against rows the inherited fixture prepares. Tests add their own rows
 * through put and then read tables back through rows and counters. The expected strings join
 * columns with ", " and rows with "; ", so "1; 2" means two rows. Failures are checked by
 * exception type and message text.
 */
package selsaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import interfaces.container.Medium;
import interfaces.container.MediumType;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.Test;

/**
 * Keys and codes of persons, and deleting a person.
 */
public class MediumTest extends Mandant_Fixture
{
	/**
	 * One string such as "2, false, true" stands for the whole table, so the checks expect
	 * Auswerteeinheit to hold a single row.
	 */
	private static final String UNIT = "SELECT hat_Verknuepfungen, initialized, datas_are_modified FROM Auswerteeinheit";

	@Test public void assigns_and_revokes_media_and_resets_rights_a_code_cannot_carry () throws Exception
	{
		bind_all ();
		// Code 2 is added so that the later assignment of a type 4 medium with ID 2 has a Code row
		// to point to.
		put ("INSERT INTO Code VALUES(2, 'Code 2', '999999', NULL)");
		// Person 3 gets alarm right 3, so the test can show whether an assignment keeps or resets
		// that value.
		put ("INSERT INTO Alarm_Anlagen_Berechtigung VALUES(3, 1, 3)");
		loaded ();

		// Revoking first frees person 3, so the key rows for that person are gone before anything
		// new is assigned.
		model.revoke_persons_medium (3);
		assertEquals ("", rows ("SELECT * FROM Person_Schluessel_Zuordnung WHERE Person_ID=3"));
		assertEquals ("1, 0, 0, true, false", counters (1));

		// A medium of type 4 ends up in Person_Code_Zuordnung, and the alarm right of 3 drops to
		// 0, which is the reset the test name speaks of.
		model.assign_medium_to_person (new Medium (2, "Code 2", new MediumType (4)), 3);
		assertEquals ("3, 2", rows ("SELECT * FROM Person_Code_Zuordnung WHERE Person_ID=3"));
		assertEquals ("0", rows ("SELECT AlAn_Berechtigungsart FROM Alarm_Anlagen_Berechtigung WHERE Person_ID=3"));
		assertEquals ("2, false, true", rows (UNIT));

		// a key carries every right
		model.revoke_persons_medium (3);
		// The right is set back to 3 so that assigning a type 2 medium can show it stays
		// untouched.
		put ("UPDATE Alarm_Anlagen_Berechtigung SET AlAn_Berechtigungsart=3 WHERE Person_ID=3");
		model.assign_medium_to_person (new Medium (2, "Key 2", new MediumType (2)), 3);
		assertEquals ("3, 2", rows ("SELECT * FROM Person_Schluessel_Zuordnung WHERE Person_ID=3"));
		assertEquals ("3", rows ("SELECT AlAn_Berechtigungsart FROM Alarm_Anlagen_Berechtigung WHERE Person_ID=3"));
	}

	/**
	 * Three bad inputs (a null medium, person ID 0, medium type 5) all fail with the same message,
	 * and only the second revoke in a row fails.
	 */
	@Test public void rejects_a_missing_medium_a_bad_person_and_a_person_without_medium () throws Exception
	{
		assertEquals ("problem_by_medium_assigning", assertThrows (HSQLDB_Local_Model_Exception_1_5.class, () ->
			model.assign_medium_to_person (null, 1)).getMessage ());
		assertEquals ("problem_by_medium_assigning", assertThrows (HSQLDB_Local_Model_Exception_1_5.class, () ->
			model.assign_medium_to_person (new Medium (2, "Key 2", new MediumType (2)), 0)).getMessage ());
		assertEquals ("problem_by_medium_assigning", assertThrows (HSQLDB_Local_Model_Exception_1_5.class, () ->
			model.assign_medium_to_person (new Medium (2, "Key 2", new MediumType (5)), 3)).getMessage ());
		// The first revoke succeeds, which leaves person 3 without a medium for the failing call
		// below.
		model.revoke_persons_medium (3);
		assertEquals ("problem_by_medium_revoking", assertThrows (HSQLDB_Local_Model_Exception_1_5.class, () ->
			model.revoke_persons_medium (3)).getMessage ());
	}

	@Test public void deactivates_keys_and_codes_and_lifts_it () throws Exception
	{
		bind_all ();
		loaded ();

		// Date(0) is stored as Timestamp(0) in Deactivated_on, so the lookup by that exact value
		// finds key 1.
		model.key_set_deactivated (1, new Date (0));
		assertEquals ("1", rows ("SELECT Schluessel_ID FROM Person_Schluessel_Sperre WHERE Deactivated_on=?", new Timestamp (0)));
		assertEquals ("2, 2, 1, true, false", counters (2));
		assertEquals ("2, false, true", rows (UNIT));
		// Passing null lifts the block by removing the Sperre row rather than clearing its date.
		model.key_set_deactivated (1, null);
		assertEquals ("", rows ("SELECT * FROM Person_Schluessel_Sperre"));

		loaded ();
		// The current time is used here, so the check reads only Code_ID and not the date.
		model.code_set_deactivated (1, new Date ());
		assertEquals ("1", rows ("SELECT Code_ID FROM Person_Code_Sperre"));
		assertEquals ("1, null, null, true, false", counters (3));
		model.code_set_deactivated (1, null);
		assertEquals ("", rows ("SELECT * FROM Person_Code_Sperre"));
	}

	@Test public void deletes_keys_resetting_a_programming_keys_locks_and_marks_codes_deleted () throws Exception
	{
		bind_all ();
		put ("INSERT INTO Schluessel(ID, Bezeichnung) VALUES(3, 'Programming key')");
		put ("INSERT INTO ProgrammierSchluessel VALUES(3)");
		put ("INSERT INTO ProgrammierSchluessel_Schloss VALUES(3, 1)");
		put ("INSERT INTO ProgrammierSchluessel_AE VALUES(3, 1)");
		// All locks start numbered '1234' and initialized, so the reset done by deleting the
		// programming key shows only on lock 1.
		put ("UPDATE Schloss SET Nummer='1234', initialized=TRUE");
		put ("UPDATE Auswerteeinheit SET initialized=TRUE");
		loaded ();

		model.delete_key (3);
		// Only lock 1, which the programming key was bound to, becomes '0000', not initialized and
		// modified.
		assertEquals ("1, 0000, false, true; 2, 1234, true, false; 3, 1234, true, false",
			rows ("SELECT ID, Nummer, initialized, datas_are_modified FROM Schloss ORDER BY ID"));
		assertEquals ("2, false, true", rows (UNIT));
		assertEquals ("1; 2", rows ("SELECT ID FROM Schluessel ORDER BY ID"));

		model.delete_key (1);
		assertEquals ("2", rows ("SELECT ID FROM Schluessel"));
		assertEquals ("3, 2", rows ("SELECT * FROM Person_Schluessel_Zuordnung"));
		assertEquals ("2, 2, 1, true, false", counters (2));

		loaded ();
		// Codes are not removed: Deleted_on gets set, while the person's code assignment row is
		// deleted.
		model.delete_code (1);
		assertEquals ("1", rows ("SELECT ID FROM Code WHERE Deleted_on IS NOT NULL"));
		assertEquals ("", rows ("SELECT * FROM Person_Code_Zuordnung"));
		assertEquals ("1, null, null, true, false", counters (3));
	}

	@Test public void deletes_a_person_with_bindings_and_recounts () throws Exception
	{
		bind_all ();
		loaded ();

		// Deleting person 2 also removes its lock group bindings and its alarm right, leaving only
		// person 1's alarm row.
		model.delete_person (2);
		assertEquals ("1; 3", rows ("SELECT ID FROM Person ORDER BY ID"));
		assertEquals ("", rows ("SELECT * FROM Person_Schlossgruppen_Zuordnung"));
		assertEquals ("", rows ("SELECT * FROM Person_Schlossgruppen_Wochenprofil"));
		assertEquals ("1", rows ("SELECT Person_ID FROM Alarm_Anlagen_Berechtigung"));
		assertEquals ("1, 1, 1, true, false", counters (2));
		assertEquals ("0, null, null, true, false", counters (3));
		assertEquals ("1, 0, 0, false, true", counters (1));
		assertEquals ("1, false, true", rows (UNIT));
	}
}
