/*
 * Plain JDBC access to the ips table of address ranges: read one by id or all ordered by id,
 * insert, update and delete, with every read row turned into an EpNetwork by the shared map
 * method.
 */
package ru.gartabex.ep.web.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.EpNetwork;

/**
 * Диапазоны адресов для поиска устройств (ips)
 */
@Component
public class IPSDao {

    private final JdbcTemplate jdbcTemplate;

    public IPSDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /** Диапазон по id или null */
    public EpNetwork getIPSbyId(Integer id) {
        // query returns a list, so no matching row gives null rather than an exception; if several
        // rows matched, only the first is used.
        List<EpNetwork> list = jdbcTemplate.query("SELECT * FROM ips WHERE id = ?", (rs, rowNum) -> map(rs), id);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<EpNetwork> getAllIPS() {
        return jdbcTemplate.query("SELECT * FROM ips ORDER BY id", (rs, rowNum) -> map(rs));
    }

    /**
     * The id column is not set here, so its value comes from the database.
     */
    public void addIps(EpNetwork network) {
        jdbcTemplate.update("INSERT INTO ips (ip_from, ip_to, description) VALUES (?, ?, ?)",
                network.getIpFrom(), network.getIpTo(), network.getDescription());
    }

    public void updateIps(EpNetwork network) {
        // Rows are matched by network.getId(); an id with no row changes nothing and raises no
        // error.
        jdbcTemplate.update("UPDATE ips SET ip_from = ?, ip_to = ?, description = ? WHERE id = ?",
                network.getIpFrom(), network.getIpTo(), network.getDescription(), network.getId());
    }

    public void deleteIps(Integer id) {
        jdbcTemplate.update("DELETE FROM ips WHERE id = ?", id);
    }

    private EpNetwork map(ResultSet rs) throws SQLException {
        return EpNetwork.builder()
                .id(rs.getInt("id"))
                .ipFrom(rs.getString("ip_from"))
                .ipTo(rs.getString("ip_to"))
                .description(rs.getString("description"))
                .build();
    }
}
