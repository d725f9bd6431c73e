/*
 * Stores and queries supplies change records in supplies_changes_log, mapping each row to a
 * SuppliesDTO. The lookup by time window and the lookup by dev_id build the DTO from the same
 * columns in the same way. Inserts, updates and deletes bind values straight from the DTO or from
 * the given id. All SQL runs through the injected JdbcTemplate.
 */
package ru.gartabex.ep.web.dao;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.SuppliesDTO;

@Component
public class SuppliesChangesLogDao {

    private final JdbcTemplate template;

    public SuppliesChangesLogDao(JdbcTemplate template) {
        this.template = template;
    }

    public List<SuppliesDTO> getChangeLogByDate(LocalDateTime start, LocalDateTime finish) {
        // change_time is bounded exclusively on both sides. The numeric type column is turned into
        // text with String.valueOf, so 3 becomes "3", and a SQL NULL, read by getInt as 0, becomes
        // "0".
        return this.template.query("SELECT * FROM supplies_changes_log WHERE change_time > ? AND change_time < ?", rs -> {
            List<SuppliesDTO> result = new ArrayList<>();
            while (rs.next()) {
                result.add(SuppliesDTO.builder()
                        .id(rs.getLong("id"))
                        .devId(rs.getLong("dev_id"))
                        .type(String.valueOf(rs.getInt("type")))
                        .color(rs.getString("color"))
                        .description(rs.getString("description"))
                        .sn(rs.getString("sn"))
                        .timeInsert(rs.getTimestamp("change_time"))
                        .build());
            }
            return result;
        }, start, finish);
    }

    public List<SuppliesDTO> getChangeLogByDevId(Integer id) {
        // Returns every entry for the device in no specified order, or an empty list when none
        // match; the row mapping is the same as in getChangeLogByDate.
        return this.template.query("SELECT * FROM supplies_changes_log WHERE dev_id = ?", rs -> {
            List<SuppliesDTO> result = new ArrayList<>();
            while (rs.next()) {
                result.add(SuppliesDTO.builder()
                        .id(rs.getLong("id"))
                        .devId(rs.getLong("dev_id"))
                        .type(String.valueOf(rs.getInt("type")))
                        .color(rs.getString("color"))
                        .description(rs.getString("description"))
                        .sn(rs.getString("sn"))
                        .timeInsert(rs.getTimestamp("change_time"))
                        .build());
            }
            return result;
        }, id);
    }

    public void addNewChangeLogItem(SuppliesDTO supplies) {
        // change_time is taken from the DTO's timeInsert rather than the database clock, and id is
        // not bound.
        this.template.update("INSERT INTO supplies_changes_log(dev_id, type, color, description, sn, change_time) VALUES (?, ?, ?, ?, ?, ?)",
                supplies.getDevId(),
                supplies.getType(),
                supplies.getColor(),
                supplies.getDescription(),
                supplies.getSn(),
                supplies.getTimeInsert()
        );
    }

    public void updateChangeLogItemById(SuppliesDTO supplies) {
        // All six columns are overwritten from the DTO, so any field left null there becomes NULL
        // in the row; the row is chosen by getId().
        this.template.update("UPDATE supplies_changes_log SET dev_id =?, type=?, color=?, description=?, sn=?, change_time=? WHERE id = ?",
                supplies.getDevId(),
                supplies.getType(),
                supplies.getColor(),
                supplies.getDescription(),
                supplies.getSn(),
                supplies.getTimeInsert(),
                supplies.getId()
        );
    }

    public void deleteById(Integer id) {
        // When no row has this id the update affects zero rows and no exception is raised.
        this.template.update("DELETE FROM supplies_changes_log WHERE id = ?", id);
    }
}
