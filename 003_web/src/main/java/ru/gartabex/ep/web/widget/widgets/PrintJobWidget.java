/*
 * Counts today's print jobs: it fetches jobs from today's 00:00 to 23:59:59.999999 through the
 * print job DAO and returns a single green item, Отпечатано, whose value is the size of that list.
 */
package ru.gartabex.ep.web.widget.widgets;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.gartabex.ep.dto.PrintJob;
import ru.gartabex.ep.web.widget.IWidget;
import ru.gartabex.ep.web.widget.WidgetData;
import ru.gartabex.ep.web.widget.WidgetItem;
import ru.gartabex.ep.web.widget.WidgetTemplate;

public class PrintJobWidget implements IWidget {

    @Override
    public WidgetData getData(final WidgetTemplate template) {
        Map<String, WidgetItem> map = new HashMap<>();
        // now is captured once, so both bounds refer to the same calendar day.
        LocalDateTime now = LocalDateTime.now();
        List<PrintJob> jobs = template.getPrintJobDao().
                getReportByDate(
                        LocalDateTime.of(now.getYear(), now.getMonth(), now.getDayOfMonth(), 0, 0),
                        LocalDateTime.of(now.getYear(), now.getMonth(), now.getDayOfMonth(), 23, 59, 59, 999_999_000));
        // The value is the number of rows returned, which is 0 when nothing was printed today.
        map.put("Отпечатано", WidgetItem
                .builder()
                .itemColor("green")
                .legendName("Отпечатано")
                .itemValue(jobs.size())
                .build());
        return WidgetData
                .builder()
                .name("Состояние устройств")
                .widgetItems(map)
                .build();
    }
}
