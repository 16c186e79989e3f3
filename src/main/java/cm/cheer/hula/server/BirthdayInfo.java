/*
 * BirthdayInfo works out a person's age, zodiac animal, western star sign and a year-and-day
 * pillar string from one birthday. The Date constructor does all of it at once, reading the
 * birthday and the current time through two Calendar instances and filling every public field. The
 * no-argument constructor leaves birthday null, age 0 and the three strings empty.
 */
package cm.cheer.hula.server;

import java.util.Calendar;
import java.util.Date;

/**
 * 生日信息: age, 生肖, 星座 and 生辰八字 worked out from the birthday.
 */
public class BirthdayInfo extends BaseInfo {
	/**
	 * Indexed by floorMod(year - 4, 12), so year 2000 gives 1996 mod 12 = 4, which is 龙.
	 */
	private static final String[] animals = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	private static final String[] stems = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
	private static final String[] branches = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
	// 星座 by the day each one starts, from 摩羯座 (until Jan 19)
	private static final int[] signStart = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
	/**
	 * Thirteen entries so that a late-December date past its start day takes index 12, which is
	 * 摩羯座 again.
	 */
	private static final String[] signs = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

	public Date birthday;
	public int age;
	public String chinaAnimal = "";
	public String constellation = "";
	public String chinaBirth = "";

	public BirthdayInfo() {
	}

	public BirthdayInfo(Date date) {
		birthday = date;
		Calendar birth = Calendar.getInstance();
		birth.setTime(date);
		Calendar now = Calendar.getInstance();
		int year = birth.get(Calendar.YEAR);
		int month = birth.get(Calendar.MONTH);
		int day = birth.get(Calendar.DAY_OF_MONTH);
		age = now.get(Calendar.YEAR) - year;
		// Age is the difference in year numbers, less one while this year's birthday is still
		// ahead: born in month 6 on day 10, and today is month 6 day 9, the year difference drops
		// by one.
		if (now.get(Calendar.MONTH) < month
				|| (now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		chinaAnimal = animals[Math.floorMod(year - 4, 12)];
		// A day before its month's start day keeps the month's own index: March 15 gives month 2,
		// 15 < 21, so signs[2] 双鱼座, while March 25 gives signs[3] 白羊座.
		constellation = signs[day < signStart[month] ? month : month + 1];
		// 年柱 and 日柱 by the sexagenary cycle; 1900-01-31 was a 甲辰 day
		String yearPillar = stems[Math.floorMod(year - 4, 10)] + branches[Math.floorMod(year - 4, 12)];
		Calendar base = Calendar.getInstance();
		base.clear();
		base.set(1900, Calendar.JANUARY, 31);
		Calendar d = Calendar.getInstance();
		d.clear();
		d.set(year, month, day);
		// Adding half a day before the integer division keeps a daylight-saving hour from knocking
		// the day count down by one.
		long days = (d.getTimeInMillis() - base.getTimeInMillis() + 43200000L) / 86400000L;
		// The stem cycles every 10 days and the branch every 12, offset by 4, so days 0 gives 甲辰
		// and days 1 gives 乙巳.
		String dayPillar = stems[(int) Math.floorMod(days, 10)] + branches[(int) Math.floorMod(days + 4, 12)];
		chinaBirth = yearPillar + "年 " + dayPillar + "日";
	}
}
