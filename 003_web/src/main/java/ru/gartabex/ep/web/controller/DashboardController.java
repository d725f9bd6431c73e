/*
 * Serves dashboard widgets: one endpoint lists widget descriptors with the URL each widget's data
 * is fetched from, and the data endpoints build a WidgetData holding labelled WidgetItem values
 * for a widget id. The two device widgets count devices by state through PrinterDao. Any other id
 * counts print jobs from roughly the last 30 days through PrintJobDao. The dated endpoint returns
 * fixed sample values. The nested types are Lombok builder beans that Jackson can also read back
 * through their builders.
 */
package ru.gartabex.ep.web.controller;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

import ru.gartabex.ep.dao.PrinterDao;
import ru.gartabex.ep.dto.PrintJob;
import ru.gartabex.ep.job.collector.dao.PrintJobDao;

@Slf4j
@AllArgsConstructor
public class DashboardController {

    /**
     * Both DAOs come in through the generated all-args constructor, and only getWidgetData uses
     * them.
     */
    private final PrinterDao printerDao;
    private final PrintJobDao printJobDao;

    //******************************** Типы виджетов ********************************

    private static final String DEVICE_ONLINE = "DEVICE_ONLINE";
    /**
     * These ids are shared between getWidgetList, which puts them into widget ids and data URLs,
     * and getWidgetData, which matches the path variable against them; any other id falls into the
     * print-job branch.
     */
    private static final String DEVICE_STATE = "DEVICE_STATE";

    //******************************** Запрос данных для модулей ********************************

    @GetMapping("/data/{widgetId}")
    public WidgetData getWidgetData(@PathVariable String widgetId) {

        // Keyed by display label; whichever branch runs fills it, and it becomes the widget's
        // items.
        Map<String, WidgetItem> map = new HashMap<>();
        // Both device ids get the same online/offline counts; they differ only in the widget type
        // that getWidgetList assigns to them.
        if (DEVICE_ONLINE.equals(widgetId) || DEVICE_STATE.equals(widgetId)) {
            // AtomicInteger is used because locals captured by the lambda below must be
            // effectively final, so a plain int could not be incremented there.
            AtomicInteger online = new AtomicInteger(0);
            AtomicInteger offLine = new AtomicInteger(0);
            printerDao.getDevList().forEach(dev -> {
                // Only state 1 counts as online; every other state value counts as offline.
                // Example: states 1, 0, 1, 3 give online 2 and offline 2.
                if (dev.getState() == 1) online.getAndIncrement();
                else offLine.getAndIncrement();
            });

            map.put("Онлайн", WidgetItem.builder()
                    .itemValue(online.doubleValue())
                    .legendName("Онлайн")
                    .itemColor("green")
                    .build());

            map.put("Офлайн", WidgetItem.builder()
                    .itemValue(offLine.doubleValue())
                    .legendName("Офлайн")
                    .itemColor("rad")
                    .build());
        } else {
            // Any id other than the two device constants, such as PRINTED_JOBS from the list
            // endpoint, reaches this branch.
            log.info("getWidgetData > {}", widgetId);
            List<PrintJob> res;
            // The window runs from 30 days before now to one day after now, so jobs stamped up to
            // a day ahead are included; now() is read separately for each bound.
            try {
                //получить отпечатанные задания за последние 30 дней
                res = printJobDao.getReportByDate(LocalDateTime.now().minusDays(30L), LocalDateTime.now().plusDays(1L));

            } catch (Exception ex) {
                // Any query failure is logged and replaced by an empty list, so the widget reports
                // 0 printed jobs instead of the request failing.
                log.error("Ошибка получения данных по виджету", ex);
                res = new ArrayList<>();
            }
            // The value is the number of jobs returned, widened to double by itemValue.
            map.put("Отпечатано", WidgetItem.builder()
                    .itemColor("green")
                    .legendName("Отпечатано")
                    .itemValue(res.size())
                    .build());

        }
        // Every response carries the same name whatever the widget id; only id and items vary.
        return WidgetData.builder()
                .name("Состояние устройств")
                .id(widgetId)
                .widgetItems(map)
                .build();
    }

    /**
     * Both dates are parsed from path segments in yyyy-MM-dd HH:mm:ss form, but they are only
     * logged; the items always come from getTestMap.
     */
    @GetMapping("/data/{widgetId}/{startDate}/{endDate}")
    public WidgetData getWidgetDataWithDate(@PathVariable String widgetId,
                                            @PathVariable @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime startDate,
                                            @PathVariable @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime endDate) {
        log.info("getWidgetDataWithDate > {} > {} > {}", widgetId, startDate, endDate);
        return WidgetData.builder()
                .name("Состояние устройств")
                .id(widgetId)
                .widgetItems(getTestMap())
                .build();
    }

    //******************************** Получение списка модулей ********************************

    @GetMapping("/list")
    public DashBoardComponents getWidgetList() {
        // Widgets appear in the returned list in the order they are added here.
        List<Widget> list = new ArrayList<>();

        //виджеты устройств (в id используются константы)
        list.add(Widget.builder()
                .name("Устройств онлайн")
                .id(DEVICE_ONLINE)
                .dataUrl("/api/v2/dashboard/data/" + DEVICE_ONLINE)
                .widgetType(WidgetType.SIMPLE_DATA)
                .build());

        list.add(Widget.builder()
                .name("Состояние устройств")
                .id(DEVICE_STATE)
                .dataUrl("/api/v2/dashboard/data/" + DEVICE_STATE)
                .widgetType(WidgetType.RING_DATAGRAM)
                .build());

        // This id is not one of the constants, so getWidgetData serves it through its print-job
        // branch.
        list.add(Widget.builder()
                .name("Отпечатано заданий сегодня")
                .id("PRINTED_JOBS")
                .dataUrl("/api/v2/dashboard/data/PRINTED_JOBS")
                .widgetType(WidgetType.SIMPLE_DATA)
                .build());

        return DashBoardComponents.builder()
                .widgets(list)
                .build();
    }

    //******************************** Фиктивные данные для модулей ********************************

    private Map<String, WidgetItem> getTestMap() {
        // Fixed values, 10 online and 7 offline, independent of any device data; the keys are
        // upper-case codes rather than the display labels getWidgetData uses as keys.
        Map<String, WidgetItem> map = new HashMap<>();

        map.put("ONLINE", WidgetItem.builder()
                .itemColor("green")
                .legendName("Онлайн")
                .itemValue(10)
                .build());

        map.put("OFLINE", WidgetItem.builder()
                .itemColor("rad")
                .legendName("Офлайн")
                .itemValue(7)
                .build());

        return map;
    }

    //******************************** Сами виджеты ********************************

    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    @Getter
    @Setter
    @JsonDeserialize(builder = Widget.WidgetBuilder.class)
    public static class Widget {
        private String id;
        private String dataUrl;
        private WidgetType widgetType;
        private String name;
        /**
         * getWidgetList never sets dateFilter, so it keeps the default false.
         */
        private boolean dateFilter;

        /**
         * The empty body lets Lombok generate the builder; the empty prefix makes Jackson call
         * builder methods named like the fields, such as id(...), instead of withId(...).
         */
        @JsonPOJOBuilder(withPrefix = "")
        public static class WidgetBuilder {
        }
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    @Getter
    @Setter
    @JsonDeserialize(builder = DashBoardComponents.DashBoardComponentsBuilder.class)
    public static class DashBoardComponents {

        private List<Widget> widgets;

        @JsonPOJOBuilder(withPrefix = "")
        public static class DashBoardComponentsBuilder {
        }
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Getter
    @Setter
    @Builder
    @JsonDeserialize(builder = WidgetData.WidgetDataBuilder.class)
    public static class WidgetData {

        private String id;
        private String name;
        /**
         * Keys are chosen by the controller methods; the legend text travels separately inside
         * each item.
         */
        private Map<String, WidgetItem> widgetItems;

        @JsonPOJOBuilder(withPrefix = "")
        public static class WidgetDataBuilder {
        }
    }

    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    @Getter
    @Setter
    @JsonDeserialize(builder = WidgetItem.WidgetItemBuilder.class)
    public static class WidgetItem {
        private String legendName;
        /**
         * A double holds both the integer counts produced here and any fractional value; counts
         * from AtomicInteger and list sizes are converted to it.
         */
        private double itemValue;
        private String itemColor;

        @JsonPOJOBuilder(withPrefix = "")
        public static class WidgetItemBuilder {
        }
    }

    /**
     * getWidgetList assigns SIMPLE_DATA to the online and printed-jobs widgets and RING_DATAGRAM
     * to the device-state widget.
     */
    public enum WidgetType {
        SIMPLE_DATA(),
        RING_DATAGRAM();
    }
}
