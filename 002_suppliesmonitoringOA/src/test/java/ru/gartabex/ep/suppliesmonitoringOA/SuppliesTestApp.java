package ru.gartabex.ep.suppliesmonitoringOA;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/** Контекст тестов 002: мониторинг расходников, почта, лицензия и настройки, без веб-части 003. */
@SpringBootApplication(scanBasePackages = {"ru.gartabex.ep.suppliesmonitoringOA", "ru.gartabex.ep.service",
        "ru.gartabex.ep.license", "ru.linologi.core"})
public class SuppliesTestApp {
}
