/*
 * Keeps a log of stock requests in the stock_log table, writing each StockDto together with a
 * ChangeType name and reading entries back for a time window.
 */
package ru.gartabex.ep.web.dao;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.StockDto;
import ru.gartabex.ep.web.dto.ChangeType;

@Component
public class StockLogDao {

    private final JdbcTemplate template;

    public StockLogDao(JdbcTemplate template) {
        this.template = template;
    }

    public List<StockDto> getLogByDate(LocalDateTime start, LocalDateTime finish) {
        // Both bounds are exclusive, so an entry stamped exactly at start or finish is not
        // returned; change_type is not read back, and request_date is returned as modifyDate.
        return this.template.query("SELECT * FROM stock_log WHERE request_date > ? AND request_date < ?", rs -> {
            List<StockDto> result = new ArrayList<>();
            while (rs.next()) {
                result.add(StockDto.builder()
                        .id(rs.getInt("id"))
                        .itemId(rs.getInt("item_id"))
                        .modifyDate(rs.getTimestamp("request_date").toLocalDateTime())
                        .requestDescription(rs.getString("request_description"))
                        .writeOffDevice(rs.getLong("write_off_device"))
                        .build());
            }
            return result;
        }, start, finish);
    }

    public void addNewLogItem(StockDto stockDto, ChangeType type) {
        // request_date is filled from the DTO's modifyDate, and the change type is stored as the
        // enum constant's name().
        this.template.update("INSERT INTO stock_log(item_id, request_date, request_description, write_off_device, change_type) VALUES (?, ?, ?, ?, ?)",
                stockDto.getItemId(),
                stockDto.getModifyDate(),
                stockDto.getRequestDescription(),
                stockDto.getWriteOffDevice(),
                type.name()
        );
    }

    public void updateLogItem(StockDto stockDto) {
        // Rewrites the entry chosen by the DTO's id; change_type is not touched, so it keeps the
        // value given at insert.
        this.template.update("UPDATE stock_log SET item_id = ?, request_date = ?, request_description = ?, write_off_device = ? WHERE id = ?",
                stockDto.getItemId(),
                stockDto.getModifyDate(),
                stockDto.getRequestDescription(),
                stockDto.getWriteOffDevice(),
                stockDto.getId()
        );
    }
}
