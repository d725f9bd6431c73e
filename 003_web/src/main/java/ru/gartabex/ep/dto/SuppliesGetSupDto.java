/*
 * One point of a supply level history: insertion time as text and the level, which may be null.
 */
package ru.gartabex.ep.dto;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Уровень расходника на момент времени
 */
@Data
@Builder
@Jacksonized
public class SuppliesGetSupDto {
    private String timeInsert;
    private Float val;
}
