package ru.gartabex.ep.web.widget.enums;

public enum WidgetType {
    SIMPLE_DATA,
    /**Круговая диограмма*/
    RING_DATAGRAM,
    /**Графическое отображение данных*/
    GRAPHIC_DATA
}
