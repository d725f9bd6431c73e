/*
 * Manages device groups and the many-to-many links between devices and groups, kept in
 * device_group and in device_group_relation as device_id and group_id pairs. Group lists are read
 * in id order through the shared map method, binding and unbinding add or remove single pairs, and
 * writeDeviceGroup inserts or updates depending on whether the id is set.
 */
package ru.gartabex.ep.web.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.DeviceGroup;

/**
 * Группы устройств (device_group) и привязка устройств к ним (device_group_relation)
 */
@Component
public class DeviceGroupDao {

    private final JdbcTemplate jdbcTemplate;

    public DeviceGroupDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public List<DeviceGroup> findAll() {
        return jdbcTemplate.query("SELECT id, name, description FROM device_group ORDER BY id",
                (rs, rowNum) -> map(rs));
    }

    /** Группы устройства */
    public List<DeviceGroup> getDeviceGroups(Long deviceId) {
        // Joins through the relation table; a device with no links gives an empty list.
        return jdbcTemplate.query("SELECT g.id, g.name, g.description FROM device_group g "
                        + "JOIN device_group_relation r ON r.group_id = g.id WHERE r.device_id = ? ORDER BY g.id",
                (rs, rowNum) -> map(rs), deviceId);
    }

    public List<Long> getDeviceGroupIds(Long deviceId) {
        // Same links as getDeviceGroups but only the group ids, read as Long through the
        // single-column queryForList.
        return jdbcTemplate.queryForList("SELECT group_id FROM device_group_relation WHERE device_id = ? "
                + "ORDER BY group_id", Long.class, deviceId);
    }

    public void bindDeviceToGroup(Long deviceId, Long groupId) {
        // Plain insert with no conflict handling: binding the same pair twice either adds a
        // duplicate row or fails with a DataAccessException, depending on the table's constraints.
        jdbcTemplate.update("INSERT INTO device_group_relation (device_id, group_id) VALUES (?, ?)",
                deviceId, groupId);
    }

    public void unbindDeviceToGroup(Long deviceId, Long groupId) {
        // Removing a pair that does not exist changes nothing.
        jdbcTemplate.update("DELETE FROM device_group_relation WHERE device_id = ? AND group_id = ?",
                deviceId, groupId);
    }

    /** Новая группа (id не задан) или изменение существующей */
    public void writeDeviceGroup(DeviceGroup deviceGroup) {
        // A null id inserts a new row and the generated id is not written back to the object;
        // otherwise the update changes nothing if no group has that id.
        if (deviceGroup.getId() == null) {
            jdbcTemplate.update("INSERT INTO device_group (name, description) VALUES (?, ?)",
                    deviceGroup.getName(), deviceGroup.getDescription());
        } else {
            jdbcTemplate.update("UPDATE device_group SET name = ?, description = ? WHERE id = ?",
                    deviceGroup.getName(), deviceGroup.getDescription(), deviceGroup.getId());
        }
    }

    private DeviceGroup map(ResultSet rs) throws SQLException {
        return DeviceGroup.builder()
                .id(rs.getLong("id"))
                .name(rs.getString("name"))
                .description(rs.getString("description"))
                .build();
    }
}
