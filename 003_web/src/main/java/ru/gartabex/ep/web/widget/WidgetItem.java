/*
 * A legend label, a numeric value and a color for one widget entry.
 */
package ru.gartabex.ep.web.widget;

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
public class WidgetItem {
    private String legendName;
    /**
     * Primitive, so it reads as 0.0 when never set.
     */
    private double itemValue;
    private  String itemColor;
}
