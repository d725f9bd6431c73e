package ru.gartabex.ep.license;

import java.time.LocalDate;

import org.springframework.stereotype.Component;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * Сведения о лицензии программы (отдаются /api/v2/license/get). Заполняются только
 * проверенной лицензией (LicenseUtilSrv): пока подпись не подтверждена, valid = false и устройств 0.
 */
@Getter
@Setter(AccessLevel.PACKAGE)
@Component
public class LicenseObj {
    /**
     * Setters are package-private, so only code in ru.gartabex.ep.license can change these fields.
     */
    private boolean valid;
    private int devCount;
    private LocalDate expireDate;
}
