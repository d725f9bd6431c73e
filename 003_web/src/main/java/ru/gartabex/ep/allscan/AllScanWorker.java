package ru.gartabex.ep.allscan;

import org.springframework.stereotype.Component;

/**
 * Обход сетевых диапазонов в поисках устройств. ManualPrinterAdd получает его
 * как зависимость, но ни один его метод в этой части программы не вызывается.
 */
@Component
public class AllScanWorker {
}
