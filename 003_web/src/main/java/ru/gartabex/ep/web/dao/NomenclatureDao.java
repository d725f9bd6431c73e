/*
 * Create, read, update and delete for nomenclature rows as NomenclatureDto. Single-row reads reuse
 * the static SuppliesMonitoringDao.mapNomenclature row mapper, while update and delete issue SQL
 * directly here.
 */
package ru.gartabex.ep.web.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.NomenclatureDto;
import ru.gartabex.ep.suppliesmonitoringOA.dao.SuppliesMonitoringDao;

/**
 * Номенклатура расходников (nomenclature); список и добавление - запросы SuppliesMonitoringDao
 */
@Component
public class NomenclatureDao {

    private final JdbcTemplate jdbcTemplate;
    private final SuppliesMonitoringDao suppliesMonitoringDao;

    public NomenclatureDao(JdbcTemplate jdbcTemplate, SuppliesMonitoringDao suppliesMonitoringDao) {
        this.jdbcTemplate = jdbcTemplate;
        this.suppliesMonitoringDao = suppliesMonitoringDao;
    }

    public void addNomenclature(NomenclatureDto nomenclature) {
        suppliesMonitoringDao.writeNomenclature(nomenclature);
    }

    /** Номенклатура по id или null */
    public NomenclatureDto getNomenclature(Long id) {
        // A list-returning query avoids an exception on zero rows: an unknown id gives null, and
        // only the first row is used if several match.
        List<NomenclatureDto> list = jdbcTemplate.query("SELECT * FROM nomenclature WHERE id = ?",
                SuppliesMonitoringDao::mapNomenclature, id);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<NomenclatureDto> getNomenclatures() {
        return suppliesMonitoringDao.getNomenclature();
    }

    public void updateNomenclature(NomenclatureDto nomenclature) {
        // Overwrites all seven data columns from the DTO, so any field left null clears the stored
        // value; the row is found by getId(), and an unknown id updates nothing.
        jdbcTemplate.update("UPDATE nomenclature SET article = ?, item_name = ?, bar_code = ?, vendor = ?, type = ?, "
                        + "custom_description = ?, device_id = ? WHERE id = ?",
                nomenclature.getArticle(), nomenclature.getItemName(), nomenclature.getBarCode(),
                nomenclature.getVendor(), nomenclature.getType(), nomenclature.getCustomDescription(),
                nomenclature.getDeviceId(), nomenclature.getId());
    }

    public void deleteNomenclature(Long id) {
        jdbcTemplate.update("DELETE FROM nomenclature WHERE id = ?", id);
    }
}
