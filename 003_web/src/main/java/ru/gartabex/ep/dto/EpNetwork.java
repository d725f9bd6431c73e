package ru.gartabex.ep.dto;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Диапазон адресов сети для поиска устройств
 */
@Data
@Builder
@Jacksonized
public class EpNetwork {
    private Integer id;
    private String ipFrom;
    private String ipTo;
    private String description;
}
