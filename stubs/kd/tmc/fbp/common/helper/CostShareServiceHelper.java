/*
 * Stand-in for the base library's CostShareServiceHelper: splits a span of days into calendar
 * periods (month, quarter or year), the first starting on the start date and the last ending on
 * the end date.
 */
package kd.tmc.fbp.common.helper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class CostShareServiceHelper {

    /**
     * The first argument, a period calendar, is not used by the stand-in: periods are calendar ones.
     */
    public static List<Pair<Date, Date>> getDateList(String periodCalendar, Date startDate, Date endDate, String shareFrequency) {
        int months = "quarter".equals(shareFrequency) ? 3 : "year".equals(shareFrequency) ? 12 : 1;
        ZoneId zone = ZoneId.systemDefault();
        LocalDate start = startDate.toInstant().atZone(zone).toLocalDate();
        LocalDate end = endDate.toInstant().atZone(zone).toLocalDate();
        List<Pair<Date, Date>> periods = new ArrayList<>();
        while (!start.isAfter(end)) {
            LocalDate periodEnd = start.withDayOfMonth(1).withMonth((start.getMonthValue() - 1) / months * months + 1)
                    .plusMonths(months).minusDays(1);
            LocalDate last = periodEnd.isAfter(end) ? end : periodEnd;
            periods.add(Pair.of(Date.from(start.atStartOfDay(zone).toInstant()), Date.from(last.atStartOfDay(zone).toInstant())));
            start = periodEnd.plusDays(1);
        }
        return periods;
    }
}
