package ru.gartabex.ep.dto;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Строка отчета по счетчикам устройства за период (counterLog)
 */
@Data
@Builder
@Jacksonized
public class CounterReportItem {
    private Long devId;
    private String devName;
    private String ip;
    private String sn;
    /** Счетчик в начале периода */
    private Long firstCounter;
    /** Счетчик в конце периода */
    private Long lastCounter;
    /** Отпечатано за период */
    private Long printed;
}
