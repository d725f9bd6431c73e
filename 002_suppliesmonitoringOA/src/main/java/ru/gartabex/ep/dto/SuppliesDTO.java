/*
 * Lombok holder for one supply reading or replacement. SuppliesMonitoringDao stores val as text
 * and parses it back, and nomenclatureId links the record to a nomenclature row.
 */
package ru.gartabex.ep.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Запись о расходном материале устройства (строка suppliesLog / supplies_changes_log).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SuppliesDTO {
    private Long id;
    private Long devId;
    private String type;
    private String color;
    private Double val;
    private String description;
    private String sn;
    private Date timeInsert;
    private Integer nomenclatureId;
}
