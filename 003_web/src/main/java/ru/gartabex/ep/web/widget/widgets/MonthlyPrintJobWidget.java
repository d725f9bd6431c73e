/*
 * Counts this year's print jobs per month. It fetches every job between 1 January 00:00 and 31
 * December 23:59:59.999999, groups them by the month of each job's start time, and returns one
 * green item per month that has jobs. Months with no jobs produce no item.
 */
package ru.gartabex.ep.web.widget.widgets;

import java.time.LocalDateTime;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import ru.gartabex.ep.dto.PrintJob;
import ru.gartabex.ep.web.widget.IWidget;
import ru.gartabex.ep.web.widget.WidgetData;
import ru.gartabex.ep.web.widget.WidgetItem;
import ru.gartabex.ep.web.widget.WidgetTemplate;

public class MonthlyPrintJobWidget implements IWidget {


    @Override
    public WidgetData getData(final WidgetTemplate template) {
        Map<String, WidgetItem> map = new LinkedHashMap<>();
        // The year is read from the clock separately for each bound. The 999_999_000 nanoseconds
        // make the end bound the last microsecond of the year.
        List<PrintJob> jobs = template.getPrintJobDao().getReportByDate(
                LocalDateTime.of(LocalDateTime.now().getYear(), Month.JANUARY, 1, 0, 0),
                LocalDateTime.of(LocalDateTime.now().getYear(), Month.DECEMBER, 31, 23, 59, 59, 999_999_000));
        // Months are keyed by their full standalone display name in the JVM default locale, so
        // labels change with that locale. LinkedHashMap keeps the order in which months first
        // appear in the DAO's list, not calendar order.
        Map<String, Long> monthJobs = jobs
                .stream()
                .collect(Collectors.groupingBy(
                        date -> date.getJobStartTime().getMonth().getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault()),
                        LinkedHashMap::new,
                        Collectors.counting()
                ));
        for (Map.Entry<String, Long> stat : monthJobs.entrySet()) {
            // Months are keyed by display name, and the grouped counts are Long values passed
            // straight to itemValue.
            map.put(stat.getKey(), WidgetItem
                    .builder()
                    .itemColor("green")
                    .legendName(stat.getKey())
                    .itemValue(stat.getValue())
                    .build());
        }
        return WidgetData
                .builder()
                .name("Объем печати по месяцам")
                .widgetItems(map)
                .build();
    }
}
