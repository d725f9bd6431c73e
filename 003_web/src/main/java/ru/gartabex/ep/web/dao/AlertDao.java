/*
 * Reads the alerts table through JdbcTemplate: getAlert filters by an optional device and a time
 * window, activeAlerts lists the active rows of one device, and both turn rows into AlertDeviceDto
 * through the shared map method.
 */
package ru.gartabex.ep.web.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.AlertDeviceDto;

/**
 * Сообщения устройств (alerts)
 */
@Component
public class AlertDao {

    private final JdbcTemplate jdbcTemplate;

    public AlertDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /** Сообщения за период; idDev == null - всех устройств, dataEnd == null - по сей момент */
    public List<AlertDeviceDto> getAlert(String idDev, LocalDateTime dataStart, LocalDateTime dataEnd) {
        // idDev is bound twice, once for the null test so one statement serves both cases and once
        // for the match, with CAST turning the string into BIGINT for devId, e.g. "15" keeps rows
        // of device 15 and null keeps all. Both time bounds are inclusive; a null dataEnd is
        // replaced by the current time, while a null dataStart matches no rows.
        return jdbcTemplate.query("SELECT * FROM alerts WHERE (CAST(? AS BIGINT) IS NULL OR devId = CAST(? AS BIGINT)) "
                        + "AND timeInsert >= ? AND timeInsert <= ? ORDER BY id",
                (rs, rowNum) -> map(rs), idDev, idDev, dataStart,
                dataEnd != null ? dataEnd : LocalDateTime.now());
    }

    /** Действующие сообщения устройства */
    public List<AlertDeviceDto> activeAlerts(Long devId) {
        // active is used directly as the condition, so only rows where it is true are returned, in
        // id order.
        return jdbcTemplate.query("SELECT * FROM alerts WHERE devId = ? AND active ORDER BY id",
                (rs, rowNum) -> map(rs), devId);
    }

    /**
     * alertIndex is read with getObject so NULL stays null, while devId through getLong turns NULL
     * into 0; the columns severityLevel and description feed differently named DTO fields.
     */
    private AlertDeviceDto map(ResultSet rs) throws SQLException {
        return AlertDeviceDto.builder()
                .id(rs.getString("id"))
                .devId(rs.getLong("devId"))
                .alertIndex((Integer) rs.getObject("alertIndex"))
                .alertSeverityLevel(rs.getString("severityLevel"))
                .alertTrainingLevel(rs.getString("trainingLevel"))
                .alertGroup(rs.getString("alertGroup"))
                .alertCode(rs.getString("alertCode"))
                .alertDescription(rs.getString("description"))
                .alertTime(rs.getString("alertTime"))
                .timeInsert(rs.getString("timeInsert"))
                .active(rs.getBoolean("active"))
                .build();
    }
}
