/*
 * Biorhythm math and report text: each rhythm is a sine wave over days lived, with a period picked
 * by index 1 to 4. computeRhythm samples the wave around a day and returns a ViewSettings with its
 * midday value, percent, direction and a critical flag for a zero crossing. buildPredictionHtml
 * takes four of those results and builds an HTML report from string resources, adding notes for
 * critical, high and low rhythms. The Calendar helpers build midnight dates and count whole days
 * between them through Joda-Time, which feeds the day counts used by the curves. buildCurvePoints
 * samples the same sine for drawing.
 */
package com.fenteza.biorhythms.lite.core;

import android.content.Context;
import android.graphics.PointF;

import com.fenteza.biorhythms.lite.R;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class BiorhythmCalc {

    // Maps a position inside a cycle (0..100) to a percent value
    static float toPercent(double offset) {
        // The cast truncates toward zero. Positions 0–2 and 96–100 give 100, and values fall
        // toward the middle, where 48, 49, 51 and 52 give 0.5. Any position without a case, which
        // includes 50 and anything outside 0..100, returns 0.
        switch ((int) offset) {
            case 0:
            case 1:
            case 2:
            case 96:
            case 97:
            case 98:
            case 99:
                return 100;
            case 100:
                return 100;
            case 3:
                return 99;
            case 4:
                return 98;
            case 5:
                return 98;
            case 95:
                return 98;
            case 93:
            case 6:
                return 96;
            case 94:
                return 96;
            case 7:
                return 95;
            case 8:
                return 95;
            case 92:
                return 95;
            case 9:
                return 92;
            case 10:
                return 92;
            case 90:
                return 92;
            case 91:
                return 92;
            case 89:
            case 88:
            case 11:
                return 88;
            case 12:
                return 85;
            case 87:
                return 85;
            case 13:
                return 83;
            case 86:
                return 83;
            case 14:
                return 80;
            case 85:
                return 80;
            case 15:
                return 78;
            case 16:
                return 78;
            case 17:
                return 78;
            case 84:
                return 78;
            case 18:
                return 70;
            case 83:
                return 70;
            case 20:
                return 70;
            case 82:
                return 70;
            case 19:
                return 70;
            case 81:
                return 70;
            case 21:
                return 60;
            case 80:
                return 60;
            case 79:
                return 60;
            case 78:
                return 60;
            case 24:
                return 57;
            case 23:
                return 57;
            case 77:
                return 57;
            case 22:
                return 57;
            case 76:
                return 50;
            case 26:
                return 50;
            case 75:
                return 50;
            case 25:
                return 50;
            case 27:
                return 43;
            case 72:
                return 43;
            case 74:
                return 48;
            case 73:
                return 48;
            case 71:
                return 40;
            case 28:
                return 40;
            case 30:
                return 36;
            case 70:
                return 36;
            case 29:
                return 36;
            case 32:
                return 30;
            case 31:
                return 30;
            case 69:
                return 30;
            case 68:
                return 30;
            case 66:
                return 25;
            case 67:
                return 25;
            case 33:
                return 25;
            case 65:
                return 22;
            case 34:
                return 22;
            case 35:
                return 22;
            case 64:
                return 17;
            case 63:
                return 17;
            case 36:
                return 17;
            case 38:
                return 15;
            case 37:
                return 15;
            case 39:
                return 15;
            case 62:
                return 15;
            case 40:
                return 8;
            case 60:
                return 8;
            case 42:
                return 8;
            case 59:
                return 8;
            case 61:
                return 8;
            case 41:
                return 8;
            case 43:
                return 4;
            case 58:
                return 4;
            case 57:
                return 4;
            case 56:
                return 4;
            case 55:
                return 3;
            case 44:
                return 3;
            case 54:
                return 2;
            case 45:
                return 2;
            case 53:
                return 1;
            case 49:
                return 0.5f;
            case 47:
                return 1;
            case 52:
                return 0.5f;
            case 51:
                return 0.5f;
            case 48:
                return 0.5f;
            case 46:
                return 1;
            default:
                return 0;
        }
    }

    // Sine value of a rhythm with the given period at the given day
    static float sinePosition(float pos, float rhythmLength) {
        // One full cycle per rhythmLength days: period 23 at pos 5.75 gives sin(π/2) = 1.
        return (float) Math.sin(2 * Math.PI / rhythmLength * pos);
    }

    /**
     * Indexes 1 to 4 select the physical, emotional, intellectual and intuitive periods. Any other
     * index leaves a period of 1. Without usePrecision, the period is cut to whole days.
     */
    static float rhythmPeriod(int index, boolean usePrecision) {
        float r = 1f;
        switch (index) {
            case 1:
                r = CycleConstants.physicalPeriod;
                break;
            case 2:
                r = CycleConstants.emotionalPeriod;
                break;
            case 3:
                r = CycleConstants.intellectualPeriod;
                break;
            case 4:
                r = CycleConstants.intuitivePeriod;
                break;
        }
        // The int cast drops the fraction, so a period of 28.5 would become 28.
        return usePrecision ? r : (int) r;
    }

    /**
     * Returns whole years plus the fraction of the current birthday year already passed, measured
     * in days between consecutive birthdays.
     */
    public static float ageInYears(Calendar date, Calendar now) {
        float ageY;
        // Built with the lenient Calendar from makeDate, so a 29 February birthday in a non-leap
        // year rolls to 1 March.
        Calendar thisBirthday = makeDate(date.get(Calendar.DAY_OF_MONTH),
                date.get(Calendar.MONTH),
                now.get(Calendar.YEAR));
        Calendar other = GregorianCalendar.getInstance();
        other.clear();

        // Calendar.compareTo gives exactly -1, 0 or 1. thisBirthday is at midnight, so a now
        // carrying a time of day on the birthday itself compares as 1.
        int comparison = now.compareTo(thisBirthday);

        ageY = thisBirthday.get(Calendar.YEAR) - date.get(Calendar.YEAR);
        if (comparison == -1) {
            ageY--;
        }

        long daysToNextBirthday = 0;
        long daysFromLastBirthday = 0;
        // When the birthday is still ahead, the year span is last year's birthday to this year's,
        // and the distance measured is from now up to this year's birthday.
        if (comparison == -1) {
            other = makeDate(date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH), now.get(Calendar.YEAR) - 1);
            daysToNextBirthday = daysBetween(thisBirthday, other, true);
            daysFromLastBirthday = daysBetween(now, thisBirthday, true);
        } else if (comparison == 1) {
            other = makeDate(date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH), now.get(Calendar.YEAR) + 1);
            daysToNextBirthday = daysBetween(thisBirthday, other, true);
            daysFromLastBirthday = daysBetween(now, thisBirthday, true);
        }
        thisBirthday.clear();
        other.clear();

        if (comparison == -1) {
            // Converts "days until this birthday" into "days since last birthday" by subtracting
            // from the year length.
            daysFromLastBirthday = daysToNextBirthday - daysFromLastBirthday;
        }

        // daysFromLastBirthday / daysToNextBirthday: a birthday 69 days ahead in a 366-day span
        // gives age − 1 + (366 − 69) / 366 ≈ 0.81 years added. An exact match (comparison 0)
        // leaves both counts at 0 and returns whole years.
        return ageY + (daysFromLastBirthday > 0 ? 1f / ((float) daysToNextBirthday / daysFromLastBirthday) : 0);
    }

    /**
     * Cycle position as a 0..99 step fed to toPercent: 50 days with period 23 gives 2.1739,
     * fraction 0.1739, y = 17, which returns 78.
     */
    public static float cyclePercentAt(Calendar birthday, Calendar futureDate, float rhythmLength) {
        double dr   = daysBetween(birthday, futureDate, true) / rhythmLength;
        double x     = Math.floor(dr);
        double y= Math.floor((dr - x)*100);

        return toPercent(y);
    }

    public static long daysSince(Calendar birthday) {
        // The clear and set keep only today's date. The result is today minus birthday, so a
        // future birthday gives a negative count.
        Calendar today = GregorianCalendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        int month = today.get(Calendar.MONTH);
        int year = today.get(Calendar.YEAR);
        today.clear();
        today.set(year, month, day);
        return daysBetween(today, birthday, false);
    }

    /**
     * Only day, month and year are read; the hour is ignored. Calendar.MONTH is zero-based, so 1
     * is added before building the LocalDate values. forceAbsolute drops the sign, so the argument order
     * then no longer matters.
     */
    public static long daysBetween(Calendar date1, Calendar date2, boolean forceAbsolute) {
        int day1 = date1.get(Calendar.DAY_OF_MONTH);
        int month1 = date1.get(Calendar.MONTH) + 1;
        int year1 = date1.get(Calendar.YEAR);

        int day2 = date2.get(Calendar.DAY_OF_MONTH);
        int month2 = date2.get(Calendar.MONTH) + 1;
        int year2 = date2.get(Calendar.YEAR);

        LocalDate localDate1 = new LocalDate(year1, month1, day1);
        LocalDate localDate2 = new LocalDate(year2, month2, day2);

        // Days.daysBetween(a, b) counts from a to b, so the result is date1 minus date2.
        long days = Days.daysBetween(localDate2, localDate1).getDays();
        return forceAbsolute?Math.abs(days):days;
    }

    /**
     * day is the number of days lived; rhythmIndex and usePrecision choose the period through
     * rhythmPeriod.
     */
    public static ViewSettings computeRhythm(long day, int rhythmIndex, boolean usePrecision) {
        float period = rhythmPeriod(rhythmIndex, usePrecision);
        // Three samples: the previous day, midday of this day and the next day. The midday value
        // becomes the reported value.
        float p = sinePosition(day-1f, period);
        float pc = sinePosition(day+0.5f,period);
        float pn = sinePosition(day+1f,period);

        ViewSettings rhythm = new ViewSettings();
        rhythm.value = pc;
        // This is the day within the cycle: day 50 with period 23 gives 4. Java's % keeps the sign
        // of day, so a negative day gives a negative dayOfCycle.
        rhythm.dayOfCycle = (int) (day % period);
        // Rounding to two decimals makes values within 0.005 of zero count as zero in the crossing
        // test.
        float pRounded = Math.round(p*100)/100f;
        float pcRounded = Math.round(pc*100)/100f;
        float pnRounded = Math.round(pn*100)/100f;

        // Critical means the wave crosses zero around this day: the previous sample is strictly on
        // one side, the next strictly on the other, and midday is at zero or still on the previous
        // side.
        if((pRounded < 0 && pcRounded <= 0 && pnRounded > 0) || (pRounded > 0 && pcRounded >= 0 && pnRounded < 0))
            rhythm.critical = true;
        else
            rhythm.critical = false;

        // Direction compares the previous day with midday. Equal values give pc > 1, which for a
        // sine in -1..1 is false.
        if(p > pc)
            rhythm.rising = false;
        else if(p < pc)
            rhythm.rising = true;
        else if (p == pc)
            rhythm.rising = pc > 1;

        // Maps the midday value from -1..1 to 0..100, so 0.8 gives 90. positive is true only
        // above 50, that is, for a positive midday value.
        rhythm.percent = (rhythm.value + 1) * 50;
        rhythm.positive = rhythm.percent > 50;
        return rhythm;
    }

    public static String buildPredictionHtml(Context context, long daysLived, String forUser, Calendar date, float overall, ViewSettings physical, ViewSettings emotional, ViewSettings intellectual, ViewSettings intuitive, int rhythmCombination) {
        // Builds a string-resource name from the four signs and the combination, e.g. physical
        // positive, the rest negative, combination 3 gives prediction_1000_3.
        String resourceString = "prediction_";
        resourceString += physical.positive ? "1" : "0";
        resourceString += emotional.positive ? "1" : "0";
        resourceString += intellectual.positive ? "1" : "0";
        resourceString += intuitive.positive ? "1" : "0";
        resourceString += "_" + rhythmCombination;

        // Uses default-locale symbols, with up to two decimals: 75.456 prints as 75.46, 80 as 80.
        DecimalFormat formatter = new DecimalFormat("#.##");

        // The prediction text is looked up by name through getIdentifier. A name with no matching
        // string gives id 0, and getString then throws Resources.NotFoundException.
        String predictHtml = buildDateHeader(context, date, forUser)
                + "<p><font size=\"5\" color=\"#FF0C18\" face=\"Arial\">" + context.getString(R.string.physical_rhtm_str)
                + "</font>" + ":<br>"
                + (physical.positive ? context.getString(R.string.positive_period_state_str) : context.getString(R.string.negative_period_state_str))
                + ", " + "\t" + "<b>" + physical.dayOfCycle + "</b>" + " " + context.getString(R.string.day_of_cycle_str) + "<br>"

                +"<p><font size=\"5\" color=\"#5AFF4F\" face=\"Arial\">" + context.getString(R.string.emotional_rhtm_str)
                + "</font>" + ":<br>"
                + (emotional.positive ? context.getString(R.string.positive_period_state_str) : context.getString(R.string.negative_period_state_str))
                + ", " + "\t" + "<b>" +emotional.dayOfCycle + "</b>" + " " + context.getString(R.string.day_of_cycle_str) + "<br>"

                + "<p><font size=\"5\" color=\"#212FFF\" face=\"Arial\">" + context.getString(R.string.intellectual_rhtm_str)
                + "</font>" + ":<br>"
                + (intellectual.positive ? context.getString(R.string.positive_period_state_str) : context.getString(R.string.negative_period_state_str))
                + ", " + "\t" + "<b>" +intellectual.dayOfCycle + "</b>" + " " + context.getString(R.string.day_of_cycle_str) + "<br>"

                + "<p><font size=\"5\" color=\"#F87CFF\" face=\"Arial\">" + context.getString(R.string.intuitive_rhtm_str)
                + "</font>" + ":<br>"
                + (intuitive.positive ? context.getString(R.string.positive_period_state_str) : context.getString(R.string.negative_period_state_str))
                + ", " + "\t" + "<b>" +intuitive.dayOfCycle + "</b>" + " " + context.getString(R.string.day_of_cycle_str) + "<br>"

                + "<p><b>" + daysLived + " " + context.getString(R.string.days_lived_str) + "</b>, "
                + "<b>" + context.getString(R.string.overall_state_str) + "</b>: "
                + "<b>" + formatter.format(overall) + "</b>"
                + "%" + "</p>"

                + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">" + context.getString(context.getResources().getIdentifier(resourceString, "string", context.getPackageName()))
                + "</font><p/>";

        // Each critical rhythm adds its own instability block, independent of the maximum and
        // minimum notes below.
        if (physical.critical) {
            predictHtml += "<h4>" + "<font color=\"#FF3A47\">" + context.getString(R.string.instable_point_str)
                    + " </font>" + context.getString(R.string.phys_instable_title_str) + "</h4>"
                    + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                    + context.getString(R.string.physical_instability)
                    + "</font><p/>";
        }
        if (emotional.critical) {
            predictHtml += "<h4>" + "<font color=\"#FF3A47\">" + context.getString(R.string.instable_point_str)
                    + " </font>" + context.getString(R.string.emot_instable_title_str) + "</h4>"
                    + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                    + context.getString(R.string.emotional_instability)
                    + "</font><p/>";
        }
        if (intellectual.critical) {
            predictHtml += "<h4>" + "<font color=\"#FF3A47\">" + context.getString(R.string.instable_point_str)
                    + " </font>" + context.getString(R.string.intel_instable_title_str) + "</h4>"
                    + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                    + context.getString(R.string.intellectual_instability)
                    + "</font><p/>";
        }
        if (intuitive.critical) {
            predictHtml += "<h4>" + "<font color=\"#FF3A47\">" + context.getString(R.string.instable_point_str)
                    + " </font>" + context.getString(R.string.intuit_instable_title_str) + "</h4>"
                    + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                    + context.getString(R.string.intuitive_instability)
                    + "</font><p/>";
        }

        // Only physical, emotional and intellectual count for the triple notes. A percent above 90
        // means a midday sine above 0.8; below 10 means below -0.8. When a triple note is added,
        // the single notes for all four rhythms, intuitive included, are left out.
        if (physical.percent > 90 && emotional.percent > 90 && intellectual.percent > 90) {
            predictHtml += "<h4>" + "<font color=\"#66FF8E\">" + context.getString(R.string.three_max_point_str)
                    + " </font>" + context.getString(R.string.three_max_title_str) + "</h4>"
                    + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                    + context.getString(R.string.three_maximum)
                    + "</font><p/>";
        } else if (physical.percent < 10 && emotional.percent < 10 && intellectual.percent < 10) {
            predictHtml += "<h4>" + "<font color=\"#FF3A47\">" + context.getString(R.string.three_min_point_str)
                    + " </font>" + context.getString(R.string.three_min_title_str) + "</h4>"
                    + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                    + context.getString(R.string.three_minimum)
                    + "</font><p/>";

        } else {
            // Single notes per rhythm. A percent cannot be both above 90 and below 10, so each
            // rhythm adds at most one block here. Maxima come before minima.
            if (physical.percent > 90) {
                predictHtml += "<h4>" + "<font color=\"#66FF8E\">" + context.getString(R.string.max_point_str)
                        + " </font>" + context.getString(R.string.phys_max_title_str) + "</h4>"
                        + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                        + context.getString(R.string.physical_maximum)
                        + "</font><p/>";

            }
            if (emotional.percent > 90) {
                predictHtml += "<h4>" + "<font color=\"#66FF8E\">" + context.getString(R.string.max_point_str)
                        + " </font>" + context.getString(R.string.emot_max_title_str) + "</h4>"
                        + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                        + context.getString(R.string.emotional_maximum)
                        + "</font><p/>";
            }
            if (intellectual.percent > 90) {
                predictHtml += "<h4>" + "<font color=\"#66FF8E\">" + context.getString(R.string.max_point_str)
                        + " </font>" + context.getString(R.string.intel_max_title_str) + "</h4>"
                        + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                        + context.getString(R.string.intellectual_maximum)
                        + "</font><p/>";
            }
            if (intuitive.percent > 90) {
                predictHtml += "<h4>" + "<font color=\"#66FF8E\">" + context.getString(R.string.max_point_str)
                        + " </font>" + context.getString(R.string.intuit_max_title_str) + "</h4>"
                        + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                        + context.getString(R.string.intuitive_maximum)
                        + "</font><p/>";
            }


            // Below 10 means a midday sine under -0.8.
            if (physical.percent < 10) {
                predictHtml += "<h4>" + "<font color=\"#FF3A47\">" + context.getString(R.string.min_point_str)
                        + " </font>" + context.getString(R.string.phys_min_title_str) + "</h4>"
                        + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                        + context.getString(R.string.physical_minimum)
                        + "</font><p/>";
            }
            if (emotional.percent < 10) {
                predictHtml += "<h4>" + "<font color=\"#FF3A47\">" + context.getString(R.string.min_point_str)
                        + " </font>" + context.getString(R.string.emot_min_title_str) + "</h4>"
                        + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                        + context.getString(R.string.emotional_minimum)
                        + "</font><p/>";
            }
            if (intellectual.percent < 10) {
                predictHtml += "<h4>" + "<font color=\"#FF3A47\">" + context.getString(R.string.min_point_str)
                        + " </font>" + context.getString(R.string.intel_min_title_str) + "</h4>"
                        + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                        + context.getString(R.string.intellectual_minimum)
                        + "</font><p/>";
            }
            if (intuitive.percent < 10) {
                predictHtml += "<h4>" + "<font color=\"#FF3A47\">" + context.getString(R.string.min_point_str)
                        + " </font>" + context.getString(R.string.intuit_min_title_str) + "</h4>"
                        + "<p><font size=\"5\" color=\"#8FFFFFFF\" face=\"Arial\">"
                        + context.getString(R.string.intuitive_minimum)
                        + "</font><p/>";
            }
        }
        return predictHtml;
    }

    public static String buildDateHeader(Context context, Calendar selectedDate, String forUser) {
        // A short date style in the default locale. forUser is placed into the markup as given.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        return "<h4>" + context.getString(R.string.prediction_for_str)
                + "<br> <b><i>" + forUser + "</i></b> " + context.getString(R.string.prediction_for_date_str)
                + " " + dateFormat.format(selectedDate.getTime())
                +" </h4>";
    }

    public static Calendar makeDate(int day, int month, int year){
        Calendar dtb = GregorianCalendar.getInstance();
        // clear zeroes the time fields, so dates built here sit at midnight and compare by day.
        // month is zero-based, as Calendar.MONTH is.
        dtb.clear();
        dtb.set(Calendar.YEAR, year);
        dtb.set(Calendar.MONTH, month);
        dtb.set(Calendar.DAY_OF_MONTH, day);
        return dtb;
    }

    public static Calendar makeDateOffset(int day, int month, int year, int offset){
        Calendar dtb = GregorianCalendar.getInstance();
        dtb.clear();
        dtb.set(year,month,day);
        // add carries over month and year ends: day 30 of month 0 with offset 5 gives day 4 of
        // month 1.
        dtb.add(Calendar.DAY_OF_MONTH, offset);
        return dtb;
    }

    public static List<PointF> buildCurvePoints(long cycles, long offset, int pointsPerCycle, int rhythmIndex, boolean usePrecision) {
        List<PointF> result = new ArrayList<>();

        float period = rhythmPeriod(rhythmIndex, usePrecision);
        long k = 0;
        // pointsPerCycle points per unit of position, so each step advances the sine input by 1 /
        // pointsPerCycle.
        double increment = 1/((double) pointsPerCycle);
        for(int i = 1; i < cycles + 1; i++) {
            // k is not reset between outer passes, so the loops together give cycles ×
            // pointsPerCycle points with x = 0, 1, 2, …. With cycles 2 and pointsPerCycle 4,
            // inputs run offset + 0, 0.25, …, 1.75. Zero cycles gives an empty list.
            for(; k < i * pointsPerCycle; k++) {
                PointF pf = new PointF();
                pf.x = k;
                pf.y = sinePosition(offset + pf.x*(float)increment, period);
                result.add(pf);
            }
        }
        return result;
    }

    public static DecimalFormat fourDecimalFormat() {
        DecimalFormat decFormat = new DecimalFormat("#0.0000");
        // The separator is forced to '.' whatever the locale, so 3.14159 formats as 3.1416.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decFormat.setDecimalFormatSymbols(symbols);
        return decFormat;
    }

    public static DecimalFormat twoDecimalFormat() {
        // Same fixed '.' separator with two decimals: 1.5 formats as 1.50.
        DecimalFormat decFormat = new DecimalFormat("#0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decFormat.setDecimalFormatSymbols(symbols);
        return decFormat;
    }

}
