/*
 * Builds the per-device printed-pages report by aggregating counterLog readings joined to
 * printers.
 */
package ru.gartabex.ep.web.dao;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.CounterReportItem;

/**
 * Отчеты по журналу счетчиков (counterLog)
 */
@Component
public class ReportDao {

    private final JdbcTemplate jdbcTemplate;

    public ReportDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /** Счетчики устройств в начале и в конце периода и отпечатано за период */
    public List<CounterReportItem> getCounterReport(LocalDateTime dateStart, LocalDateTime dateEnd) {
        // Groups readings in the inclusive range [dateStart, dateEnd] by device and takes the
        // lowest and highest counter; printed is their difference, e.g. readings 1200, 1250 and
        // 1310 give first 1200, last 1310 and printed 110. The inner join drops devices with no
        // reading in the range, and devName falls back to name when alias is NULL or empty.
        return jdbcTemplate.query("SELECT p.id, COALESCE(NULLIF(p.alias, ''), p.name) AS devName, p.ip, p.sn, "
                        + "MIN(c.counterValue) AS firstCounter, MAX(c.counterValue) AS lastCounter "
                        + "FROM printers p JOIN counterLog c ON c.idDev = p.id "
                        + "WHERE c.timeSetValue >= ? AND c.timeSetValue <= ? "
                        + "GROUP BY p.id, p.alias, p.name, p.ip, p.sn ORDER BY p.id",
                (rs, rowNum) -> CounterReportItem.builder()
                        .devId(rs.getLong("id"))
                        .devName(rs.getString("devName"))
                        .ip(rs.getString("ip"))
                        .sn(rs.getString("sn"))
                        .firstCounter(rs.getLong("firstCounter"))
                        .lastCounter(rs.getLong("lastCounter"))
                        .printed(rs.getLong("lastCounter") - rs.getLong("firstCounter"))
                        .build(),
                dateStart, dateEnd);
    }
}
