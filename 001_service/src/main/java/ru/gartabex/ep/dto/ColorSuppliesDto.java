/*
 * Lombok holder for one colour supply level of a device: the colour, the level value, the type and
 * the owning device id.
 */
package ru.gartabex.ep.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import ru.gartabex.ep.TonerColor;

/**
 * Последний уровень цветного расходного материала устройства.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ColorSuppliesDto {
    private Long id;
    private int type;
    private TonerColor color;
    private float val;
    private int devId;
}
