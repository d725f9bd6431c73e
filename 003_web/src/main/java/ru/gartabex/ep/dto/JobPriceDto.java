package ru.gartabex.ep.dto;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Цена страницы задания печати для модели; printerId = 0 - для всех устройств модели
 */
@Data
@Builder
@Jacksonized
public class JobPriceDto {
    private Integer id;
    private long printerId;
    private int model;
    private double bwPrice;
    private double colorPrice;
}
