/*
 * Reports whether monitoring may run. It returns true only when LicenseUtilSrv.verify returns
 * true. Otherwise a security exception is logged as an error and, unless quiet is set, an info
 * line says that monitoring has stopped.
 */
package ru.gartabex.ep.utils;

import java.security.GeneralSecurityException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.gartabex.ep.license.LicenseUtilSrv;

/**
 * Условие работы старого SuppliesMonitoringOA.main: работа разрешена, пока действует лицензия.
 */
public class GetString {

    private static Logger logger = LoggerFactory.getLogger(GetString.class);

    public boolean startAutarization(boolean quiet) {
        try {
            if (LicenseUtilSrv.verify()) {
                return true;
            }
        } catch (GeneralSecurityException e) {
            logger.error("Ошибка проверки лицензии", e);
        }
        if (!quiet) {
            logger.info("Лицензия не подтверждена: мониторинг расходных материалов остановлен");
        }
        return false;
    }
}
