/*
 * Data for one widget: an id, a name and its items keyed by string, with Jackson deserializing
 * through the generated builder.
 */
package ru.gartabex.ep.web.widget;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.extern.jackson.Jacksonized;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Jacksonized
public class WidgetData {
    private  String id;
    private String name;
    private Map<String, WidgetItem> widgetItems;
}
