package ru.gartabex.ep.dto;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Разрешения печати пользователя (usr)
 */
@Data
@Builder
@Jacksonized
public class PrintPermissionDto {
    private int id;
    private String username;
    private boolean printPermission;
    private boolean colorPrintPermission;
    private boolean duplexPermission;
    /** Имя колонки разрешения для изменения по имени */
    private String permissionName;
    /** Значение разрешения для изменения по имени */
    private boolean universalResolution;
}
