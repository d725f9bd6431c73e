/*
 * Lists of the vendor, technology, format and color values offered as filters for the model list.
 */
package ru.gartabex.ep.dto;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Значения фильтров списка моделей
 */
@Data
@Builder
@Jacksonized
public class FiltersDto {
    private List<String> vendor;
    private List<String> technology;
    private List<String> format;
    private List<String> colors;
}
