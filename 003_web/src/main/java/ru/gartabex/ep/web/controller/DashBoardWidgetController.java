/*
 * Backs the dashboard with two endpoints. The list endpoint describes each active constant of the
 * Widgets enum. The data endpoint resolves a widget by exact enum constant name, case included,
 * and asks it for data through the shared WidgetTemplate.
 */
package ru.gartabex.ep.web.controller;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.web.widget.DashBoardComponents;
import ru.gartabex.ep.web.widget.Widget;
import ru.gartabex.ep.web.widget.WidgetData;
import ru.gartabex.ep.web.widget.WidgetTemplate;
import ru.gartabex.ep.web.widget.enums.Widgets;

@RestController
@RequestMapping("/api/v2/dashboard")
public class DashBoardWidgetController {

  private final WidgetTemplate widgetTemplate;

  private static final Logger log = LoggerFactory.getLogger(DashBoardWidgetController.class);

  public DashBoardWidgetController(WidgetTemplate widgetTemplate) {
    this.widgetTemplate = widgetTemplate;
  }

  @GetMapping("/data/{widgetId}")
  public ResponseEntity<WidgetData> getWidgetData(@PathVariable String widgetId) {
    WidgetData data = null;
    try {
      // An unknown constant name makes valueOf throw IllegalArgumentException, which is returned
      // as 404. The same catch also turns any IllegalArgumentException thrown inside getData into
      // 404.
      data = Widgets.valueOf(widgetId).getWidget().getData(widgetTemplate);
    } catch (IllegalArgumentException e) {
      log.error("Не корректное id виджета: " + widgetId);
      return new ResponseEntity<>(HttpStatus.NOT_FOUND);
    }
    // A widget may return null data. In that case no id is set and the reply is 200 with an empty
    // body.
    if (data != null) {
      // The id stored is the path value exactly as the client sent it.
      data.setId(widgetId);
    }
    return new ResponseEntity<>(data, HttpStatus.OK);
  }

  @GetMapping("/list")
  public DashBoardComponents getWidgetList() {
    List<Widget> widgets = new ArrayList<>();
    // Constants are visited in declaration order, which fixes the order of the list. Inactive
    // constants are skipped.
    for (Widgets wdgt : Widgets.values()) {
      if (wdgt.isActiv()) {
        widgets.add(
            Widget.builder()
                .name(wdgt.getName())
                .id(wdgt.getId())
                .dataUrl(wdgt.getUrl())
                .widgetType(wdgt.getType())
                .build()
        );
      }
    }
    // If no constant is active, the result is an empty widget list rather than an error.
    return DashBoardComponents.builder().widgets(widgets).build();
  }
}
