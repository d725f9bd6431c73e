/*
 * Describes each dashboard widget as one enum constant holding an id, a Russian display title, a
 * data URL, a WidgetType, the IWidget that computes its data, and an active flag. All fields are
 * set once by the constructor and are only read through getters. Because enum constants are
 * singletons, every caller that reaches a widget through getWidget gets the same instance.
 * Constants can be looked up by name with the built-in valueOf, and each constant's id is written
 * to match that name.
 */
package ru.gartabex.ep.web.widget.enums;

import ru.gartabex.ep.web.widget.IWidget;
import ru.gartabex.ep.web.widget.widgets.CounterWeeklyWidget;
import ru.gartabex.ep.web.widget.widgets.DaysOfMonthCountWidget;
import ru.gartabex.ep.web.widget.widgets.DaysOfWeakCountWidget;
import ru.gartabex.ep.web.widget.widgets.DevOnlineWidget;
import ru.gartabex.ep.web.widget.widgets.DeviceStateWidget;
import ru.gartabex.ep.web.widget.widgets.MonthlyCounterWidget;
import ru.gartabex.ep.web.widget.widgets.MonthlyPrintJobWidget;
import ru.gartabex.ep.web.widget.widgets.PrintJobWidget;
import ru.gartabex.ep.web.widget.widgets.WeeklyPrintJobWidget;

public enum Widgets {
    /**
     * In each constant, the id repeats the constant name, and the URL ends in that same id, so
     * renaming a constant means editing all three strings together.
     */
    DEVICE_ONLINE(
            "DEVICE_ONLINE",
            "Устройств онлайн",
            "/api/v2/dashboard/data/DEVICE_ONLINE",
            WidgetType.SIMPLE_DATA,
            new DevOnlineWidget(), true),

    PRINTED_JOBS(
            "PRINTED_JOBS",
            "Отпечатано заданий сегодня",
            "/api/v2/dashboard/data/PRINTED_JOBS",
            WidgetType.SIMPLE_DATA,
            new PrintJobWidget(), true),

    DEVICE_STATE(
            "DEVICE_STATE",
            "Состояние устройств",
            "/api/v2/dashboard/data/DEVICE_STATE",
            WidgetType.SIMPLE_DATA,
            new DeviceStateWidget(), true),

    WEEKLY_JOBS(
            "WEEKLY_JOBS",
            "Объем печати за неделю",
            "/api/v2/dashboard/data/WEEKLY_JOBS",
            WidgetType.SIMPLE_DATA,
            new WeeklyPrintJobWidget(), true),

    MONTH_JOBS(
            "MONTH_JOBS",
            "Объем печати по месяцам",
            "/api/v2/dashboard/data/MONTH_JOBS",
            WidgetType.SIMPLE_DATA,
            new MonthlyPrintJobWidget(), true),

    /**
     * WEEKLY_COUNTER and MONTH_COUNTER are the only constants built with the active flag false;
     * the other seven pass true.
     */
    WEEKLY_COUNTER(
            "WEEKLY_COUNTER",
            "Счетчик печати за текущую неделю",
            "/api/v2/dashboard/data/WEEKLY_COUNTER",
            WidgetType.SIMPLE_DATA,
            new CounterWeeklyWidget(), false),

    MONTH_COUNTER(
            "MONTH_COUNTER",
            "Счетчик печати за текущий месяц",
            "/api/v2/dashboard/data/MONTH_COUNTER",
            WidgetType.SIMPLE_DATA,
            new MonthlyCounterWidget(), false),

    /**
     * The two day-count constants are the only ones typed GRAPHIC_DATA; every other constant is
     * SIMPLE_DATA.
     */
    DAYS_OF_WEAK_COUNT(
            "DAYS_OF_WEAK_COUNT",
            "Счетчик по дням недели",
            "/api/v2/dashboard/data/DAYS_OF_WEAK_COUNT",
            WidgetType.GRAPHIC_DATA,
            new DaysOfWeakCountWidget(), true),

    DAYS_OF_MONTH_COUNT(
            "DAYS_OF_MONTH_COUNT",
            "Счетчик по дням месяца",
            "/api/v2/dashboard/data/DAYS_OF_MONTH_COUNT",
            WidgetType.GRAPHIC_DATA,
            new DaysOfMonthCountWidget(), true);

    private String id;
    private String name;
    private String url;
    private WidgetType type;
    /**
     * Created once when the enum initializes and returned by getWidget on every call, so one
     * instance serves every request for this widget.
     */
    private IWidget widget;
    private boolean isActiv;

    /**
     * Arguments are positional, in the order id, name, url, type, widget, active flag, matching
     * every constant above.
     */
    Widgets(final String id, final String name, final String url, final WidgetType type, final IWidget widget, final boolean isActiv) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.type = type;
        this.widget = widget;
        this.isActiv = isActiv;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public WidgetType getType() {
        return type;
    }

    public IWidget getWidget() {
        return widget;
    }

    public boolean isActiv() {
        return isActiv;
    }
}
