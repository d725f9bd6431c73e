/*
 * Holds one counterLog row as CounterDao reads it: device id, counter value and when it was
 * recorded.
 */
package ru.gartabex.ep.dto;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Запись журнала счетчика устройства (counterLog)
 */
@Data
@Builder
@Jacksonized
public class CounterDeviceDto {
    private Long id;
    private Long devId;
    private Long counterValue;
    private LocalDateTime timeSetValue;
}
