/*
 * Dashboard container holding a list of widgets, built through a Lombok builder that Jackson also
 * uses for deserialization.
 */
package ru.gartabex.ep.web.widget;

import java.util.List;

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
public class DashBoardComponents {
    private List<Widget> widgets;
}
