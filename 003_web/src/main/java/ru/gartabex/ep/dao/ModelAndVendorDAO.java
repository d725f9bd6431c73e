package ru.gartabex.ep.dao;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Модели устройств (models) и их производители (vendors)
 */
@Component
public class ModelAndVendorDAO {

    private final JdbcTemplate jdbcTemplate;

    public ModelAndVendorDAO(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /** Есть ли модель с таким id */
    public boolean checkModelById(int modelId) {
        Integer count = jdbcTemplate.queryForObject("SELECT count(*) FROM models WHERE id = ?", Integer.class,
                modelId);
        return count != null && count > 0;
    }
}
