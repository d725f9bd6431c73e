package ru.gartabex.ep.dto;

import lombok.Builder;
import lombok.Data;

/**
 * Параметры подключения к устройству для чтения истории печати.
 */
@Data
@Builder
public class PrinterConnectionDetailDto {
    private String protocol;
    private String devicePort;
    private String dateFormat;
}
