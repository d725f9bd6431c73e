/*
 * Exposes device groups over REST under /api/v2/device-group. It lists all groups or those of one
 * device, binds and unbinds a device to a group, and saves a group. Each endpoint passes its input
 * straight to DeviceGroupDao, and the three writing endpoints are marked @Auditable with the
 * CONFIG_DEVICE_GROUP event type.
 */
package ru.gartabex.ep.web.controller;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.audit.AuditAction;
import ru.gartabex.ep.audit.AuditEventType;
import ru.gartabex.ep.dto.DeviceGroup;
import ru.gartabex.ep.web.audit.Auditable;
import ru.gartabex.ep.web.dao.DeviceGroupDao;
import ru.gartabex.ep.web.dto.DeviceGroupBind;

@RestController
@RequestMapping("/api/v2/device-group")
@AllArgsConstructor
public class DeviceGroupController {

    private final DeviceGroupDao deviceGroupDao;

    @GetMapping("/list")
    public List<DeviceGroup> getGroupList() {

        return deviceGroupDao.findAll();
    }

    /**
     * The path id is a device id, and the result is the groups DeviceGroupDao associates with that
     * device.
     */
    @GetMapping("/device/{id}")
    public List<DeviceGroup> getDeviceGroupList(@PathVariable Long id) {

        return deviceGroupDao.getDeviceGroups(id);
    }

    @Auditable(
            eventType = AuditEventType.CONFIG_DEVICE_GROUP,
            action = AuditAction.UPDATE,
            resourceType = "DEVICE_GROUP"
    )
    @PostMapping("/bind-device-group")
    public ResponseEntity<String> bindDeviceGroup(@RequestBody DeviceGroupBind deviceGroup) {
        // Any exception from the DAO is swallowed and reported as success false with HTTP 200, so
        // callers must read the body rather than the status to know the outcome.
        try {
            deviceGroupDao.bindDeviceToGroup(deviceGroup.getDeviceId(), deviceGroup.getGroupId());
            return ResponseEntity.ok("{\"success\": true}");
        } catch (Exception e) {
            return ResponseEntity.ok("{\"success\": false}");
        }
    }

    @Auditable(
            eventType = AuditEventType.CONFIG_DEVICE_GROUP,
            action = AuditAction.UPDATE,
            resourceType = "DEVICE_GROUP"
    )
    @PostMapping("/unbind-device-group")
    public ResponseEntity<String> unbindDeviceGroup(@RequestBody DeviceGroupBind deviceGroup) {
        // Same contract as binding: the status is 200 either way and only the JSON body tells
        // success from failure.
        try {
            deviceGroupDao.unbindDeviceToGroup(deviceGroup.getDeviceId(), deviceGroup.getGroupId());
            return ResponseEntity.ok("{\"success\": true}");
        } catch (Exception e) {
            return ResponseEntity.ok("{\"success\": false}");
        }
    }

    @Auditable(
            eventType = AuditEventType.CONFIG_DEVICE_GROUP,
            action = AuditAction.CREATE,
            resourceType = "DEVICE_GROUP"
    )
    @PostMapping("/save-group")
    public ResponseEntity<Void> saveGroup(@RequestBody DeviceGroup deviceGroup) {
        // Unlike the bind endpoints there is no try/catch here, so a DAO failure propagates to
        // Spring's exception handling instead of becoming a success flag.
        deviceGroupDao.writeDeviceGroup(deviceGroup);
        return ResponseEntity.ok().build();
    }
}
