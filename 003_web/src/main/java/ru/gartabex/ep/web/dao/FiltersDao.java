/*
 * Serves filter option lists: vendor names from vendors plus distinct technology, format and color
 * values from models, all sorted ascending.
 */
package ru.gartabex.ep.web.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Значения фильтров по справочнику моделей (models, vendors)
 */
@Component
public class FiltersDao {

    private final JdbcTemplate jdbcTemplate;

    public FiltersDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Unlike the other getters this reads the vendors table, not models, and applies no DISTINCT
     * or NULL filter, so it returns every row's name as stored.
     */
    public List<String> getVendors() {
        return jdbcTemplate.queryForList("SELECT name FROM vendors ORDER BY name", String.class);
    }

    public List<String> getTechnology() {
        return distinct("technology");
    }

    public List<String> getFormat() {
        return distinct("format");
    }

    public List<String> getColors() {
        return distinct("color");
    }

    /**
     * Returns each non-null value of the given models column once, sorted; an empty table or an
     * all-NULL column yields an empty list.
     */
    private List<String> distinct(String column) {
        return jdbcTemplate.queryForList("SELECT DISTINCT " + column + " FROM models WHERE " + column
                + " IS NOT NULL ORDER BY " + column, String.class);
    }
}
