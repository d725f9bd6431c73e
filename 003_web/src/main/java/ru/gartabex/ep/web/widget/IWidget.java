/*
 * Contract for producing a widget's data from its template.
 */
package ru.gartabex.ep.web.widget;

public interface IWidget {
    WidgetData getData(WidgetTemplate widgetTemplate);
}
