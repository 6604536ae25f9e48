/*
 * Builds a birthday a given number of years and days before today, formats it as yyyy-MM-dd and
 * checks the age DateUtils2 derives from it; also checks the seconds parser.
 */
package cn.garrora.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/**
 * 服务器给的生日（yyyy-MM-dd）换算成资料页显示的年龄，在今天、昨天、一年前这几个边上。
 */
public class DateUtils2Test {

	private static String ageOfBirthday(int years, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -years);
		c.add(Calendar.DAY_OF_MONTH, -days);
		String birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
		return DateUtils2.getYearsSince(null, DateUtils2.parseDateToSeconds(birthday));
	}

	@Test
	public void ageTurnsOnTheBirthday() {
		assertEquals("0", ageOfBirthday(0, 0));
		assertEquals("0", ageOfBirthday(0, 1));
		// Days of -1 moves the birthday one day later, so its anniversary one year ago tomorrow
		// has not come round yet and the age is still 0.
		assertEquals("0", ageOfBirthday(1, -1));
		assertEquals("1", ageOfBirthday(1, 0));
		assertEquals("1", ageOfBirthday(1, 1));
		assertEquals("30", ageOfBirthday(30, 0));
	}

	@Test
	public void serverTimesParseToSeconds() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		assertEquals(format.parse("2015-08-01 12:30:00").getTime() / 1000, DateUtils2.parseDateToSeconds("2015-08-01 12:30:00"));
		assertEquals(0, DateUtils2.parseDateToSeconds("0"));
	}
}
