package ru.gartabex.ep.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.Device;

/**
 * Устройства (printers) и их счетчики (counterLog)
 */
@Component
public class PrinterDao {

    private final JdbcTemplate jdbcTemplate;

    public PrinterDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public List<Device> getDevList() {
        return jdbcTemplate.query("SELECT * FROM printers ORDER BY id", (rs, rowNum) -> mapDevice(rs));
    }

    /** Устройство по id или null */
    public Device getDevice(Long id) {
        List<Device> devices = jdbcTemplate.query("SELECT * FROM printers WHERE id = ?",
                (rs, rowNum) -> mapDevice(rs), id);
        return devices.isEmpty() ? null : devices.get(0);
    }

    public void setAliases(Long deviceId, String alias) {
        jdbcTemplate.update("UPDATE printers SET alias = ? WHERE id = ?", alias, deviceId);
    }

    /** id -> имя (псевдоним, если задан) устройств в сети */
    public Map<Integer, String> getAllOnlineDevId() {
        Map<Integer, String> devices = new LinkedHashMap<>();
        jdbcTemplate.query("SELECT id, COALESCE(NULLIF(alias, ''), name) AS devName FROM printers "
                        + "WHERE state = 1 ORDER BY id",
                rs -> {
                    devices.put(rs.getInt("id"), rs.getString("devName"));
                });
        return devices;
    }

    /** Отпечатано устройством с даты по сей момент (по журналу счетчика) */
    public int getWeeklyCounter(int devId, LocalDateTime from) {
        return getWeeklyCounter(devId, from, LocalDateTime.now());
    }

    /** Отпечатано устройством за период: разность наибольшего и наименьшего значений счетчика */
    public int getWeeklyCounter(int devId, LocalDateTime from, LocalDateTime to) {
        Integer printed = jdbcTemplate.queryForObject("SELECT COALESCE(MAX(counterValue) - MIN(counterValue), 0) "
                + "FROM counterLog WHERE idDev = ? AND timeSetValue >= ? AND timeSetValue <= ?",
                Integer.class, devId, from, to);
        return printed == null ? 0 : printed;
    }

    private Device mapDevice(ResultSet rs) throws SQLException {
        Device device = new Device();
        device.setId(rs.getLong("id"));
        device.setName(rs.getString("name"));
        device.setAlias(rs.getString("alias"));
        device.setIp(rs.getString("ip"));
        device.setMacAddress(rs.getString("macAddress"));
        device.setSn(rs.getString("sn"));
        device.setVendor(rs.getString("vendor"));
        device.setModel(rs.getString("model"));
        device.setState(rs.getInt("state"));
        device.setProtocol(rs.getString("protocol"));
        device.setDevicePort((Integer) rs.getObject("devicePort"));
        device.setDateFormat(rs.getString("dateFormat"));
        device.setSnmp(rs.getString("snmp"));
        device.setCommunityName(rs.getString("communityName"));
        device.setCounter((Long) rs.getObject("counter"));
        device.setJobCollect(rs.getBoolean("jobCollect"));
        return device;
    }
}
