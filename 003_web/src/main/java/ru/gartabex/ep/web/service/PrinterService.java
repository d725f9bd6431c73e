package ru.gartabex.ep.web.service;

import java.util.List;

import ru.gartabex.ep.dto.Device;

/**
 * интерфейс для реализации сервиса управления даннымми принтеров
 *
 */
public interface PrinterService {
    List<Device> getAllPrinters();
    List<Device> getPrintersWithSuppliesLevel();
    void setAliases(Long deviceId, String alias);
}
