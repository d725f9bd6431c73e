package ru.gartabex.ep.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Номенклатурная единица (расходный материал) из таблицы nomenclature.
 * Равенство - по наименованию, производителю и устройству, как их сравнивает
 * WalkerInSuppliesWithDTO.checkNomenclature.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class NomenclatureDto {
    private Integer id;
    private String article;
    @EqualsAndHashCode.Include
    private String itemName;
    private String barCode;
    @EqualsAndHashCode.Include
    private String vendor;
    private Integer type;
    private String customDescription;
    @EqualsAndHashCode.Include
    private Long deviceId;
}
