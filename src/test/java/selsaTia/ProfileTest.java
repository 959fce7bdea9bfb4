/*
 * Writes week profile time maps, deletes week profiles, and inserts, changes and deletes lock days
 * and a lockdays profile, checking table rows and the counters string after each step.
 */
package selsaTia;

import static org.junit.Assert.assertEquals;

import interfaces.container.LockDaysDate;
import interfaces.container.Time_;
import interfaces.container.WeekProfileTimeMap;

import org.junit.Test;

/**
 * Week profiles and lockdays profiles.
 */
public class ProfileTest extends Mandant_Fixture
{
	private static final String DAYS = "SELECT WochenProfil_ID, Wochentag_ID, Zutritt_von1, Zutritt_bis1, "
		+ "Zutritt_von2, Zutritt_bis2 FROM Wochenprofiltag ORDER BY Wochentag_ID";

	@Test public void writes_the_days_of_a_week_profile_as_the_time_map_says () throws Exception
	{
		bind_all ();
		loaded ();

		// From the results, set_time takes a zero-based day, a zero-based slot and true for start
		// or false for end, and stores times as hour*100+minute: day 1, slot 1, end 17:05 becomes
		// Wochentag_ID 2, Zutritt_bis2 1705.
		WeekProfileTimeMap map = new WeekProfileTimeMap ();
		map.set_time (0, 0, true, new Time_ (8, 0));
		map.set_time (0, 0, false, new Time_ (12, 30));
		map.set_time (1, 1, true, new Time_ (13, 0));
		map.set_time (1, 1, false, new Time_ (17, 5));
		model.set_timemap_for_weekprofile (1, map);
		assertEquals ("1, 1, 800, 1230, null, null; 1, 2, null, null, 1300, 1705", rows (DAYS));
		assertEquals ("2, 2, 1, true, false", counters (2));
		assertEquals ("1, 0, 0, false, true", counters (1));

		// A slot whose start is null is not written even if its end remains: day 0 keeps only slot
		// 1 (14:00 to 15:00), and day 1 has no row left at all.
		map.set_time (0, 0, true, null);
		map.set_time (0, 1, true, new Time_ (14, 0));
		map.set_time (0, 1, false, new Time_ (15, 0));
		map.set_time (1, 1, true, null);
		model.set_timemap_for_weekprofile (1, map);
		assertEquals ("1, 1, null, null, 1400, 1500", rows (DAYS));
	}

	@Test public void deleting_week_profiles_recounts_their_locks () throws Exception
	{
		bind_all ();
		loaded ();

		// Deleting profile 1 already empties Person_Schloss_Wochenprofil, and deleting profile 2
		// then lowers the second counter value from 1 to 0.
		model.delete_weekprofile (1);
		assertEquals ("", rows ("SELECT * FROM Person_Schloss_Wochenprofil"));
		assertEquals ("2, 1, 1, true, false", counters (2));

		model.delete_weekprofile (2);
		assertEquals ("2, 0, 1, true, false", counters (2));
		assertEquals ("1, 0, 0, false, true", counters (1));
	}

	@Test public void inserts_changes_and_deletes_lockdays_and_their_profile () throws Exception
	{
		bind_all ();
		loaded ();

		// The ID passed as 0 is stored as 1, and month 2 is written as February, so months count
		// from one.
		model.insert_lockdaysprofiles_date (1, new LockDaysDate (0, 2013, 2, 5, "Rose Monday's"));
		assertEquals ("1, 1, 2013-02-05, Rose Monday's", rows ("SELECT * FROM Sperrtagesprofil_Daten"));
		assertEquals ("2, 2, 1, true, false", counters (2));

		loaded ();
		model.update_lockdaysprofiles_date (new LockDaysDate (1, 2013, 12, 24, "Eve"));
		assertEquals ("1, 1, 2013-12-24, Eve", rows ("SELECT * FROM Sperrtagesprofil_Daten"));
		assertEquals ("2, 2, 1, true, false", counters (2));

		loaded ();
		model.delete_lockdaysprofiles_date (1);
		assertEquals ("", rows ("SELECT * FROM Sperrtagesprofil_Daten"));
		assertEquals ("2, 2, 1, true, false", counters (2));

		// Deleting the profile after its last date has gone clears Person_Schloss_Sperrtagesprofil
		// and lowers the third counter value from 1 to 0.
		model.delete_lockdaysprofile (1);
		assertEquals ("", rows ("SELECT * FROM Person_Schloss_Sperrtagesprofil"));
		assertEquals ("2, 2, 0, true, false", counters (2));
	}
}
