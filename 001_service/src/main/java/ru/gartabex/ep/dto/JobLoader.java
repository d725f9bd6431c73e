package ru.gartabex.ep.dto;

import java.util.List;

/**
 * Загрузчик истории печати устройства (встроенный или groovy-скрипт из path.groovy).
 */
public interface JobLoader {

    void setDevice(Device device);

    void setPrinterConnectionDetailDto(PrinterConnectionDetailDto printerConnectionDetailDto);

    List<PrintJob> getJobHistory() throws Exception;
}
