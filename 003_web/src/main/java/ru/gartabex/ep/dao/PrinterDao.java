/*
 * Printer reads and updates for the web part. The full list is delegated to SuppliesMonitoringDao.
 * A single device and the alias update go straight to printers. Printed-page totals come from the
 * spread of counterLog values over a period.
 */
package ru.gartabex.ep.dao;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.job.collector.dao.PrintJobDao;
import ru.gartabex.ep.suppliesmonitoringOA.dao.SuppliesMonitoringDao;

/**
 * Устройства (printers) и их счетчики (counterLog)
 */
@Component
public class PrinterDao {

    private final JdbcTemplate jdbcTemplate;
    private final SuppliesMonitoringDao suppliesMonitoringDao;

    public PrinterDao(JdbcTemplate jdbcTemplate, SuppliesMonitoringDao suppliesMonitoringDao) {
        this.jdbcTemplate = jdbcTemplate;
        this.suppliesMonitoringDao = suppliesMonitoringDao;
    }

    /** Все устройства (запрос SuppliesMonitoringDao) */
    public List<Device> getDevList() {
        return suppliesMonitoringDao.getListDevice();
    }

    /** Устройство по id или null */
    public Device getDevice(Long id) {
        // Uses the shared PrintJobDao mapper, so the result has the same fields set as devices in
        // the full list.
        List<Device> devices = jdbcTemplate.query("SELECT * FROM printers WHERE id = ?",
                PrintJobDao::mapDevice, id);
        // Returns null when no printer has this id.
        return devices.isEmpty() ? null : devices.get(0);
    }

    public void setAliases(Long deviceId, String alias) {
        jdbcTemplate.update("UPDATE printers SET alias = ? WHERE id = ?", alias, deviceId);
    }

    /** id -> имя (псевдоним, если задан) устройств в сети */
    public Map<Integer, String> getAllOnlineDevId() {
        Map<Integer, String> devices = new LinkedHashMap<>();
        // NULLIF turns an empty alias into NULL so that COALESCE falls back to name. Only rows
        // with state 1 are read, and the LinkedHashMap keeps them in id order.
        jdbcTemplate.query("SELECT id, COALESCE(NULLIF(alias, ''), name) AS devName FROM printers "
                        + "WHERE state = 1 ORDER BY id",
                rs -> {
                    devices.put(rs.getInt("id"), rs.getString("devName"));
                });
        return devices;
    }

    /** Отпечатано устройством с даты по сей момент (по журналу счетчика) */
    public int getWeeklyCounter(int devId, LocalDateTime from) {
        // The period ends at the current time.
        return getWeeklyCounter(devId, from, LocalDateTime.now());
    }

    /** Отпечатано устройством за период: разность наибольшего и наименьшего значений счетчика */
    public int getWeeklyCounter(int devId, LocalDateTime from, LocalDateTime to) {
        // Both bounds are inclusive. Example: logged values 1000, 1040 and 1100 give 100. With no
        // rows, MAX - MIN is NULL and COALESCE makes it 0.
        Integer printed = jdbcTemplate.queryForObject("SELECT COALESCE(MAX(counterValue) - MIN(counterValue), 0) "
                + "FROM counterLog WHERE idDev = ? AND timeSetValue >= ? AND timeSetValue <= ?",
                Integer.class, devId, from, to);
        return printed == null ? 0 : printed;
    }
}
