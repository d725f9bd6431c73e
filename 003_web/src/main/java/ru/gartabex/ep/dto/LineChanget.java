/*
 * Plain mutable bean with a no-argument constructor and Lombok setters; unlike most DTOs here it
 * has no builder.
 */
package ru.gartabex.ep.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Строка отчета о замене расходника
 */
@Data
@NoArgsConstructor
public class LineChanget {
    private double prevSupVal;
    private double actualSupVal;
    private String timeSupChange;
    private String oldSn;
    private String newSn;
}
