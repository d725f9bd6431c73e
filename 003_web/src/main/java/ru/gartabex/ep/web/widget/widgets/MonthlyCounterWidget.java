/*
 * Builds a per-device print counter widget for the current calendar month. For each online device
 * from the printer DAO, it requests the counter starting at local midnight on the first day of
 * this month and stores one green item, keyed and labelled by the device name.
 */
package ru.gartabex.ep.web.widget.widgets;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.Map;

import ru.gartabex.ep.web.widget.IWidget;
import ru.gartabex.ep.web.widget.WidgetData;
import ru.gartabex.ep.web.widget.WidgetItem;
import ru.gartabex.ep.web.widget.WidgetTemplate;

public class MonthlyCounterWidget implements IWidget {

    @Override
    public WidgetData getData(final WidgetTemplate template) {
        // The map goes from device id to device name. Because items are keyed by name, devices
        // sharing a name leave only the last-iterated device's count.
        Map<Integer, String> onlineDevices = template.getPrinterDao().getAllOnlineDevId();
        Map<String, WidgetItem> map = new HashMap<>();
        for (Map.Entry<Integer, String> dev : onlineDevices.entrySet()) {
            // firstDayOfMonth keeps the year and month and sets the day to 1, so mid-month the
            // start bound is the 1st at 00:00. On the 1st itself it is today's midnight.
            map.put(
                    dev.getValue(),
                    WidgetItem
                            .builder()
                            .itemColor("green")
                            .legendName(dev.getValue())
                            .itemValue(template.getPrinterDao().
                                    getWeeklyCounter(
                                            dev.getKey(),
                                            LocalDate.now().with(TemporalAdjusters.firstDayOfMonth()).atStartOfDay()))
                            .build());
        }
        return WidgetData
                .builder()
                .name("Счетчик печати за текущий месяц")
                .widgetItems(map)
                .build();
    }
}
