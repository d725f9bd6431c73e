package ru.gartabex.ep.dto;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Сохраненная очередь печати, привязанная к устройству
 */
@Data
@Builder
@Jacksonized
public class SavedQueue {
    private Integer id;
    private String name;
    private String description;
    /** id устройства */
    private Long printer;
    private Device device;
}
