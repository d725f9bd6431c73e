package ru.gartabex.ep.dto;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Отчет о расходе и заменах одного расходника устройства
 */
@Data
@NoArgsConstructor
public class RepForSuppUnitItem {
    private Device device;
    private String supType;
    private String typeColor;
    /** Расход (доля от 100%) */
    private double using;
    private String fromDate;
    private List<LineChanget> lineChangets;
}
