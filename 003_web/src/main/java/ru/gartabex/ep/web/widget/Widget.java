/*
 * Lombok-generated bean with getters, setters, both constructors and a builder that Jackson uses
 * for deserialization, holding a widget's id, name, type, data URL and date-filter flag.
 */
package ru.gartabex.ep.web.widget;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.extern.jackson.Jacksonized;

import ru.gartabex.ep.web.widget.enums.WidgetType;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Jacksonized
public class Widget {
    private String id;
    private String dataUrl;
    private WidgetType widgetType;
    private String name;
    private boolean dateFilter;

}
