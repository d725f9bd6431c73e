/*
 * One class serves both stock positions and stock_log entries, so a given query fills only the
 * fields it has; primitive fields default to 0 when the builder leaves them unset.
 */
package ru.gartabex.ep.dto;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Позиция склада (stock) и запись журнала склада (stock_log)
 */
@Data
@Builder
@Jacksonized
public class StockDto {
    private int id;
    private int itemId;
    private long itemCount;
    private LocalDateTime modifyDate;
    private int storageId;
    private String storageName;
    private String vendorName;
    private String article;
    private String requestDescription;
    private long writeOffDevice;
}
