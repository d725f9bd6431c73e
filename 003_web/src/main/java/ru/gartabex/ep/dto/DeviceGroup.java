/*
 * Holds one device_group row; DeviceGroupDao.writeDeviceGroup treats a null id as a group not yet
 * saved.
 */
package ru.gartabex.ep.dto;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Группа устройств
 */
@Data
@Builder
@Jacksonized
public class DeviceGroup {
    private Long id;
    private String name;
    private String description;
}
