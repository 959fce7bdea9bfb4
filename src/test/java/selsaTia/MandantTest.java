/*
 * Checks creating and reopening a mandant through the model, using the fixture's plain JDBC
 * connection to plant old creator versions and wrong counters before each reopen. The creator
 * version in Mandant_Info decides what opening does: the current version leaves data as it is,
 * 1.8.0.2.100 gets a restructure, and 1.8.0.5.200 gets its lock counters recounted.
 */
package selsaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Creating and opening a mandant: the schema, the creator version, the restructure and the repair.
 */
public class MandantTest extends Mandant_Fixture
{
	@Test public void creates_a_mandant_with_every_table_and_its_creator_version () throws Exception
	{
		List <String> tables = new ArrayList <String> ();
		// Names come from the creation script's CREATE TABLE statements, upper-cased because
		// HSQLDB stores unquoted names that way, and must match the schema's tables exactly.
		Matcher m = Pattern.compile ("CREATE TABLE (\\w+)")
			.matcher (Arrays.toString (Script_new_Mandant_1_5.SCR_NEW_MANDANT_1_5));
		while (m.find ()) {	tables.add (m.group (1).toUpperCase ());	}
		Collections.sort (tables);

		assertEquals
		(	String.join ("; ", tables)
		,	rows ("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES "
			+	"WHERE TABLE_SCHEM='PUBLIC' AND TABLE_TYPE='TABLE' ORDER BY TABLE_NAME")
		);
		assertEquals (38, tables.size ());
		assertEquals ("1.8.0.5.284", rows ("SELECT Creator_Version FROM Mandant_Info"));
		assertEquals ("1.5", model.get_model_version ());
	}

	@Test public void opens_a_current_mandant_as_it_is_and_tells_a_missing_one_and_a_refused_login ()
		throws Exception
	{
		bind_all ();
		loaded ();
		// A wrong counter that opening a current mandant must leave untouched.
		put ("UPDATE Schloesser_mit_ZF SET hat_Wochenprofile=7 WHERE ID=2");

		assertEquals (0, reopen ());
		assertEquals ("1", rows ("SELECT COUNT(*) FROM Person_Schlossgruppen_Wochenprofil"));
		assertEquals ("2, 7, 1, false, true", counters (2));
		assertTrue (model.get_locks_to_reload_with_data ().isEmpty ());
		assertEquals ("1.8.0.5.284", rows ("SELECT Creator_Version FROM Mandant_Info"));

		c.close ();
		model.close_mandant ();
		// open_mandant returns 2 for a refused login, 1 for a missing mandant and 0 for success.
		assertEquals (2, model.open_mandant (new File (path), "sa", "wrong", null));
		assertEquals (1, model.open_mandant (new File (path+"_none"), "sa", "", null));
		assertEquals (0, model.open_mandant (new File (path), "sa", "", null));
		// Reconnecting gives the fixture's close a live connection.
		c = java.sql.DriverManager.getConnection ("jdbc:hsqldb:file:"+path, "sa", "");
	}

	@Test public void restructures_a_mandant_older_than_1_5_once () throws Exception
	{
		bind_all ();
		reopen ();
		// An older creator version makes the next open restructure.
		put ("UPDATE Mandant_Info SET Creator_Version='1.8.0.2.100'");

		assertEquals (0, reopen ());
		// The restructure drops group week profile rows but keeps the group binding.
		assertEquals ("0", rows ("SELECT COUNT(*) FROM Person_Schlossgruppen_Wochenprofil"));
		assertEquals ("1", rows ("SELECT COUNT(*) FROM Person_Schlossgruppen_Zuordnung"));

		put ("INSERT INTO Person_Schlossgruppen_Wochenprofil VALUES(1, 2)");
		// The creator version now reads 1.8.0.5.284, and a row added after the restructure
		// survives the next open.
		assertEquals (0, reopen ());
		assertEquals ("1.8.0.5.284", rows ("SELECT Creator_Version FROM Mandant_Info"));
		assertEquals ("1", rows ("SELECT COUNT(*) FROM Person_Schlossgruppen_Wochenprofil"));
	}

	@Test public void repairs_the_counters_of_a_mandant_before_revision_220 () throws Exception
	{
		bind_all ();
		loaded ();
		reopen ();
		// Revision 200 is below 220, so the next open recounts the counters set wrong below.
		put ("UPDATE Mandant_Info SET Creator_Version='1.8.0.5.200'");
		put ("UPDATE Schloss SET hat_Verknuepfungen=9");
		put ("UPDATE Schloesser_mit_ZF SET hat_Wochenprofile=5, hat_Sperrtagesprofile=0 WHERE ID=2");

		assertEquals (0, reopen ());
		// Lock 2's profile counts were wrong, so it is recounted, flagged and named for reloading.
		assertEquals (Arrays.asList ("Office 1"), model.get_locks_to_reload_with_data ());
		assertEquals ("2, 2, 1, true, false", counters (2));
		// only the binding count of these locks changed: recounted, not flagged
		assertEquals ("1, 0, 0, false, true", counters (1));
		assertEquals ("1, null, null, false, true", counters (3));

		// a repair that changes only binding counts is stored too
		put ("UPDATE Schloss SET hat_Verknuepfungen=9 WHERE ID=1");
		reopen ();
		// Closing both and reading over a fresh connection shows that the recount reached the
		// database files.
		c.close ();
		model.close_mandant ();
		c = DriverManager.getConnection ("jdbc:hsqldb:file:"+path, "sa", "");
		assertEquals ("1, 0, 0, false, true", counters (1));
	}
}
