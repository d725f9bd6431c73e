/*
 * Counts devices from the DAO's full device list by state and returns two items: a green Онлайн
 * count and a red Офлайн count. Only state 1 counts as online, and every other state value counts
 * as offline.
 */
package ru.gartabex.ep.web.widget.widgets;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import ru.gartabex.ep.web.widget.IWidget;
import ru.gartabex.ep.web.widget.WidgetData;
import ru.gartabex.ep.web.widget.WidgetItem;
import ru.gartabex.ep.web.widget.WidgetTemplate;

public class DevOnlineWidget implements IWidget {

    @Override
    public WidgetData getData(final WidgetTemplate template) {
        Map<String, WidgetItem> map = new HashMap<>();
        // AtomicInteger gives the forEach lambda a mutable counter, because captured locals must
        // be effectively final.
        AtomicInteger online = new AtomicInteger(0);
        AtomicInteger offLine = new AtomicInteger(0);
        template.getPrinterDao().getDevList().forEach(dev -> {
            if (dev.getState() == 1) {
                online.getAndIncrement();
            } else {
                offLine.getAndIncrement();
            }
        });
        // Both items are always present; an empty device list yields 0.0 for each.
        map.put("Онлайн", WidgetItem
                .builder()
                .itemValue(online.doubleValue())
                .legendName("Онлайн")
                .itemColor("green")
                .build());
        map.put("Офлайн", WidgetItem
                .builder()
                .itemValue(offLine.doubleValue())
                .legendName("Офлайн")
                .itemColor("red")
                .build());
        return WidgetData
                .builder()
                .name("Состояние устройств")
                .widgetItems(map)
                .build();
    }
}
