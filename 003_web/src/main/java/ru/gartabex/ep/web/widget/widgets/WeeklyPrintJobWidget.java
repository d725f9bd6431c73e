/*
 * Counts print jobs per day for the current week so far. It finds this week's Monday, fetches jobs
 * from Monday 00:00 to the end of today, and tallies them by the local date of each job's start
 * time. It then returns one green item per date that has jobs, keyed by ISO date and labelled with
 * the day-of-week name.
 */
package ru.gartabex.ep.web.widget.widgets;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.gartabex.ep.dto.PrintJob;
import ru.gartabex.ep.web.widget.IWidget;
import ru.gartabex.ep.web.widget.WidgetData;
import ru.gartabex.ep.web.widget.WidgetItem;
import ru.gartabex.ep.web.widget.WidgetTemplate;

public class WeeklyPrintJobWidget implements IWidget {

    @Override
    public WidgetData getData(WidgetTemplate template) {
        LocalDate now = LocalDate.now();
        LocalDate monday = now;
        if (now.getDayOfWeek() != DayOfWeek.MONDAY) {
            // DayOfWeek values run from Monday = 1 to Sunday = 7, so on a Sunday the method
            // subtracts 6 and lands on the Monday before.
            int daysToSubtract = now.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue();

            monday = now.minusDays(daysToSubtract);
        }
        Map<String, WidgetItem> map = new LinkedHashMap<>();
        // The end bound is today at 23:59:59.999999, so jobs later today are included as well.
        List<PrintJob> jobs = template.getPrintJobDao().
                getReportByDate(
                        LocalDateTime.of(monday.getYear(), monday.getMonth(), monday.getDayOfMonth(), 0, 0),
                        LocalDateTime.of(now.getYear(), now.getMonth(), now.getDayOfMonth(), 23, 59, 59, 999_999_000));
        // Dates enter the map in the order their first job appears in the DAO result, and days
        // without jobs are absent.
        Map<LocalDate, Integer> mapJob = new LinkedHashMap<>();
        for (PrintJob job : jobs) {
            LocalDate date = job.getJobStartTime().toLocalDate();
            // The count starts at 1 on a date's first job and is incremented for each further job
            // on that date.
            if (mapJob.containsKey(date)) {
                mapJob.put(date, mapJob.get(date) + 1);
            } else {
                mapJob.put(date, 1);
            }
        }
        for (Map.Entry<LocalDate, Integer> stat : mapJob.entrySet()) {
            // The key is the ISO date (yyyy-MM-dd), while the legend is the enum name such as
            // TUESDAY, which is not localized.
            map.put(stat.getKey().toString(), WidgetItem
                    .builder()
                    .itemColor("green")
                    .legendName(stat.getKey().getDayOfWeek().toString())
                    .itemValue(stat.getValue())
                    .build());
        }
        return WidgetData
                .builder()
                .name("Объем печати за неделю")
                .widgetItems(map)
                .build();
    }
}
