package ru.gartabex.ep.dto;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Расходник устройства: тип и цвет (с историей уровней)
 */
@Data
@Builder
@Jacksonized
public class SuppliesUnit {
    private String type;
    private String color;
    private String nameRus;
    private List<SuppliesGetSupDto> supplies;
}
