/*
 * Converts a CounterReportItem into a three-field report row whose JSON names are devname, devid
 * and fn, keeping only the device name, id and printed count.
 */
package ru.gartabex.ep.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Строка отчета по устройствам (поля по заголовкам ReportService.getDeviceReport)
 */
@Data
@Builder
@Jacksonized
public class CounterCounterReportItem {
    @JsonProperty("devname")
    private String devName;
    @JsonProperty("devid")
    private Long devId;
    @JsonProperty("fn")
    private Long printed;

    /**
     * Copies the three values as they are, so a null printed count stays null; first and last
     * counters, ip and sn are dropped.
     */
    public static CounterCounterReportItem map(CounterReportItem item) {
        return CounterCounterReportItem.builder()
                .devName(item.getDevName())
                .devId(item.getDevId())
                .printed(item.getPrinted())
                .build();
    }
}
