package ru.gartabex.ep.license;

import java.time.LocalDate;

import org.springframework.stereotype.Component;

import lombok.Data;

/**
 * Сведения о лицензии программы (отдаются /api/v2/license/get). Заполняются только
 * проверенной лицензией: пока подпись не подтверждена, valid = false и устройств 0.
 */
@Data
@Component
public class LicenseObj {
    private boolean valid;
    private int devCount;
    private LocalDate expireDate;
}
