/*
 * Produces daily print totals, summed over all online devices, for the last seven days including
 * today. getDatesFromStartOfWeek lists one local midnight per day, and getData sums each device's
 * counter between that day's 00:00 and its last instant. It then emits one green item per day in
 * date order, with the legend formatted as yyyy-MM-dd.
 */
package ru.gartabex.ep.web.widget.widgets;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.gartabex.ep.web.widget.IWidget;
import ru.gartabex.ep.web.widget.WidgetData;
import ru.gartabex.ep.web.widget.WidgetItem;
import ru.gartabex.ep.web.widget.WidgetTemplate;

public class DaysOfWeakCountWidget implements IWidget {

    @Override
    public WidgetData getData(final WidgetTemplate template) {
        Map<String, WidgetItem> map = new LinkedHashMap<>();

        // The dates are ascending, and the LinkedHashMaps keep that order for the resulting widget
        // items.
        List<Date> dates = getDatesFromStartOfWeek();
        Map<Integer, String> onlineDevices = template.getPrinterDao().getAllOnlineDevId();
        Map<Date, Integer> counts = new LinkedHashMap<>();
        for (Date date : dates) {
            // The sum starts at zero, so days are reported as 0 when no device is online.
            Integer dayCount = 0;
            for (Map.Entry<Integer, String> dev : onlineDevices.entrySet()) {
                // The bounds are the date's local day in the system zone, 00:00 through
                // LocalTime.MAX, passed to the three-argument counter overload.
                dayCount += template.getPrinterDao().getWeeklyCounter(
                        dev.getKey(),
                        date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().atStartOfDay(),
                        date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().atTime(LocalTime.MAX));
            }
            counts.put(date, dayCount);
        }

        for (Map.Entry<Date, Integer> date : counts.entrySet()) {
            // The map key is Date.toString (the full timestamp with zone), while the legend is the
            // short yyyy-MM-dd form. A new SimpleDateFormat is created per entry, so no formatter
            // instance is shared.
            map.put(
                    date.getKey().toString(),
                    WidgetItem
                            .builder()
                            .itemColor("green")
                            .legendName(new SimpleDateFormat("yyyy-MM-dd").format(date.getKey()))
                            .itemValue(date.getValue())
                            .build());
        }
        return WidgetData
                .builder()
                .name("Счетчик по дням недели")
                .widgetItems(map)
                .build();
    }

    private List<Date> getDatesFromStartOfWeek() {
        List<Date> dates = new LinkedList<>();
        // The start is local midnight six days back. Stepping one day while still before now
        // yields six past days plus today's midnight, which is seven dates when run at any time
        // after midnight.
        LocalDate localDate = LocalDate.now().minusDays(6);
        ZoneId defaultZoneId = ZoneId.systemDefault();
        Instant instant = localDate.atStartOfDay(defaultZoneId).toInstant();
        Date date = Date.from(instant);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The current time is re-read on every loop test. Calendar.add(DATE) keeps the wall-clock
        // midnight even across daylight-saving changes.
        while (calendar.getTime().before(new Date())) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DATE, 1);
        }
        return dates;
    }
}
