/*
 * CRUD over job_price rows through JdbcTemplate, mapped to JobPriceDto. The write methods return
 * the number of affected rows. checkPrinterId lets callers confirm that a referenced printer
 * exists before they add or update a price.
 */
package ru.gartabex.ep.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.JobPriceDto;

/**
 * Цены заданий печати (job_price)
 */
@Component
public class JobPriceDao {

    private final JdbcTemplate jdbcTemplate;

    public JobPriceDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public List<JobPriceDto> getAll() {
        // getLong, getInt and getDouble read NULL as 0, so a missing printer_id comes back as 0.
        return jdbcTemplate.query("SELECT id, printer_id, model_id, bw_price, color_price FROM job_price ORDER BY id",
                (rs, rowNum) -> JobPriceDto.builder()
                        .id(rs.getInt("id"))
                        .printerId(rs.getLong("printer_id"))
                        .model(rs.getInt("model_id"))
                        .bwPrice(rs.getDouble("bw_price"))
                        .colorPrice(rs.getDouble("color_price"))
                        .build());
    }

    public Integer deleteById(Integer id) {
        // Returns 0 when no row has that id.
        return jdbcTemplate.update("DELETE FROM job_price WHERE id = ?", id);
    }

    /** Есть ли устройство с таким id */
    public boolean checkPrinterId(long printerId) {
        // count(*) always returns one row. The null check guards only the Integer unboxing.
        Integer count = jdbcTemplate.queryForObject("SELECT count(*) FROM printers WHERE id = ?", Integer.class,
                printerId);
        return count != null && count > 0;
    }

    public int addNewPrice(JobPriceDto price) {
        // id is generated by the database, and the DTO's model field is written to model_id.
        return jdbcTemplate.update("INSERT INTO job_price (printer_id, model_id, bw_price, color_price) "
                        + "VALUES (?, ?, ?, ?)",
                price.getPrinterId(), price.getModel(), price.getBwPrice(), price.getColorPrice());
    }

    public int updatePrice(JobPriceDto price) {
        // Matches on the DTO's id and returns 0 when that row no longer exists.
        return jdbcTemplate.update("UPDATE job_price SET printer_id = ?, model_id = ?, bw_price = ?, color_price = ? "
                        + "WHERE id = ?",
                price.getPrinterId(), price.getModel(), price.getBwPrice(), price.getColorPrice(), price.getId());
    }
}
