/*
 * Keeps one set of SNMP access parameters per printer in snmp_credential: getSnmpCredential reads
 * them into SnmpCredentialDto, save inserts or overwrites them keyed by printer_id, and delete
 * removes them. The ON CONFLICT (printer_id) clause in save needs printer_id to be unique, so a
 * printer has at most one row.
 */
package ru.gartabex.ep.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.printer.SnmpCredentialDto;

/**
 * Параметры доступа SNMP устройств (snmp_credential)
 */
@Component
public class SnmpCredentialDao {

    private final JdbcTemplate jdbcTemplate;

    public SnmpCredentialDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /** Параметры устройства или null */
    public SnmpCredentialDto getSnmpCredential(long printerId) {
        // query is used instead of queryForObject so a printer with no row yields an empty list
        // instead of an exception; getInt and getLong turn SQL NULL into 0, so a missing port or
        // version reads as 0.
        List<SnmpCredentialDto> list = jdbcTemplate.query("SELECT * FROM snmp_credential WHERE printer_id = ?",
                (rs, rowNum) -> SnmpCredentialDto.builder()
                        .printerId(rs.getLong("printer_id"))
                        .port(rs.getInt("port"))
                        .community(rs.getString("community"))
                        .version(rs.getInt("version"))
                        .v3Username(rs.getString("v3_username"))
                        .v3Password(rs.getString("v3_password"))
                        .v3PasswordHash(rs.getString("v3_password_hash"))
                        .v3EncryptPassword(rs.getString("v3_encrypt_password"))
                        .v3EncryptPasswordHash(rs.getString("v3_encrypt_password_hash"))
                        .build(), printerId);
        return list.isEmpty() ? null : list.get(0);
    }

    public void save(SnmpCredentialDto dto) {
        // Upsert: a new printer gets a row, while for an existing one every other column is
        // replaced by the incoming value via EXCLUDED, nulls included, so fields left unset in the
        // DTO are cleared rather than kept.
        jdbcTemplate.update("INSERT INTO snmp_credential (printer_id, port, community, version, v3_username, "
                        + "v3_password, v3_password_hash, v3_encrypt_password, v3_encrypt_password_hash) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT (printer_id) DO UPDATE SET "
                        + "port = EXCLUDED.port, community = EXCLUDED.community, version = EXCLUDED.version, "
                        + "v3_username = EXCLUDED.v3_username, v3_password = EXCLUDED.v3_password, "
                        + "v3_password_hash = EXCLUDED.v3_password_hash, "
                        + "v3_encrypt_password = EXCLUDED.v3_encrypt_password, "
                        + "v3_encrypt_password_hash = EXCLUDED.v3_encrypt_password_hash",
                dto.getPrinterId(), dto.getPort(), dto.getCommunity(), dto.getVersion(), dto.getV3Username(),
                dto.getV3Password(), dto.getV3PasswordHash(), dto.getV3EncryptPassword(),
                dto.getV3EncryptPasswordHash());
    }

    /**
     * Deleting a printer that has no row changes nothing; the affected-row count is discarded.
     */
    public void delete(long printerId) {
        jdbcTemplate.update("DELETE FROM snmp_credential WHERE printer_id = ?", printerId);
    }
}
