package ru.gartabex.ep.web.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.NomenclatureDto;

/**
 * Номенклатура расходников (nomenclature)
 */
@Component
public class NomenclatureDao {

    private final JdbcTemplate jdbcTemplate;

    public NomenclatureDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public void addNomenclature(NomenclatureDto nomenclature) {
        jdbcTemplate.update("INSERT INTO nomenclature (article, item_name, bar_code, vendor, type, "
                        + "custom_description, device_id) VALUES (?, ?, ?, ?, ?, ?, ?)",
                nomenclature.getArticle(), nomenclature.getItemName(), nomenclature.getBarCode(),
                nomenclature.getVendor(), nomenclature.getType(), nomenclature.getCustomDescription(),
                nomenclature.getDeviceId());
    }

    /** Номенклатура по id или null */
    public NomenclatureDto getNomenclature(Long id) {
        List<NomenclatureDto> list = jdbcTemplate.query("SELECT * FROM nomenclature WHERE id = ?",
                (rs, rowNum) -> map(rs), id);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<NomenclatureDto> getNomenclatures() {
        return jdbcTemplate.query("SELECT * FROM nomenclature ORDER BY id", (rs, rowNum) -> map(rs));
    }

    public void updateNomenclature(NomenclatureDto nomenclature) {
        jdbcTemplate.update("UPDATE nomenclature SET article = ?, item_name = ?, bar_code = ?, vendor = ?, type = ?, "
                        + "custom_description = ?, device_id = ? WHERE id = ?",
                nomenclature.getArticle(), nomenclature.getItemName(), nomenclature.getBarCode(),
                nomenclature.getVendor(), nomenclature.getType(), nomenclature.getCustomDescription(),
                nomenclature.getDeviceId(), nomenclature.getId());
    }

    public void deleteNomenclature(Long id) {
        jdbcTemplate.update("DELETE FROM nomenclature WHERE id = ?", id);
    }

    private NomenclatureDto map(ResultSet rs) throws SQLException {
        return NomenclatureDto.builder()
                .id(rs.getInt("id"))
                .article(rs.getString("article"))
                .itemName(rs.getString("item_name"))
                .barCode(rs.getString("bar_code"))
                .vendor(rs.getString("vendor"))
                .type(rs.getInt("type"))
                .customDescription(rs.getString("custom_description"))
                .deviceId((Long) rs.getObject("device_id"))
                .build();
    }
}
