/*
 * Reads, inserts and deletes rows of the saved_queue table through the injected JdbcTemplate,
 * mapping each row to a SavedQueue whose printer field holds the printer_id column.
 */
package ru.gartabex.ep.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.SavedQueue;

/**
 * Сохраненные очереди печати (saved_queue)
 */
@Component
public class QueueDao {

    private final JdbcTemplate jdbcTemplate;

    public QueueDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public List<SavedQueue> getAllQueue() {
        // Rows come back in id order; printer_id is read with getObject and cast to Long so a SQL
        // NULL stays null instead of becoming 0, and the device field is left unset.
        return jdbcTemplate.query("SELECT id, name, description, printer_id FROM saved_queue ORDER BY id",
                (rs, rowNum) -> SavedQueue.builder()
                        .id(rs.getInt("id"))
                        .name(rs.getString("name"))
                        .description(rs.getString("description"))
                        .printer((Long) rs.getObject("printer_id"))
                        .build());
    }

    /** Сохраняет очередь; 0 - очередь с таким именем уже есть */
    public int saveQueue(SavedQueue queue) {
        // The insert supplies no id, so the table assigns it; ON CONFLICT (name) relies on a
        // unique constraint or index on name, and a successful insert returns 1.
        return jdbcTemplate.update("INSERT INTO saved_queue (name, description, printer_id) VALUES (?, ?, ?) "
                + "ON CONFLICT (name) DO NOTHING", queue.getName(), queue.getDescription(), queue.getPrinter());
    }

    /**
     * Returns the number of deleted rows, 0 when no row has that id; a null id also gives 0
     * because id = NULL matches nothing in SQL.
     */
    public int deleteQueue(Integer id) {
        return jdbcTemplate.update("DELETE FROM saved_queue WHERE id = ?", id);
    }
}
