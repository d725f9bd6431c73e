/*
 * Reads the counterLog entries of one device between two timestamps, oldest first, into
 * CounterDeviceDto objects.
 */
package ru.gartabex.ep.web.dao;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.CounterDeviceDto;

/**
 * Журнал счетчика устройств (counterLog)
 */
@Component
public class CounterDao {

    private final JdbcTemplate jdbcTemplate;

    public CounterDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public List<CounterDeviceDto> getCounterLog(int idDev, LocalDateTime dataStart, LocalDateTime dataEnd) {
        // Both bounds are inclusive, and a null bound makes the comparison unknown so nothing is
        // returned; rows with a NULL timeSetValue fail the range test, so getTimestamp never
        // returns null here.
        return jdbcTemplate.query("SELECT id, idDev, counterValue, timeSetValue FROM counterLog "
                        + "WHERE idDev = ? AND timeSetValue >= ? AND timeSetValue <= ? ORDER BY timeSetValue",
                (rs, rowNum) -> CounterDeviceDto.builder()
                        .id(rs.getLong("id"))
                        .devId(rs.getLong("idDev"))
                        .counterValue(rs.getLong("counterValue"))
                        .timeSetValue(rs.getTimestamp("timeSetValue").toLocalDateTime())
                        .build(),
                idDev, dataStart, dataEnd);
    }
}
