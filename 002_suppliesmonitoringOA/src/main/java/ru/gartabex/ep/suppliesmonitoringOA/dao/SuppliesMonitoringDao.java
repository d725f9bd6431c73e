/*
 * JdbcTemplate queries for supplies monitoring. They read devices and nomenclature and check a
 * device's serial number, MAC and counter. Supply levels go to suppliesLog, replacements to
 * supplies_changes_log, and automatic write-offs to stock and stock_log. Levels are stored as
 * text, and both readers change a comma into a point before parsing. The row mappers
 * mapNomenclature and PrintJobDao.mapDevice are shared with other DAOs.
 */
package ru.gartabex.ep.suppliesmonitoringOA.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.NomenclatureDto;
import ru.gartabex.ep.dto.SuppliesDTO;
import ru.gartabex.ep.job.collector.dao.PrintJobDao;

/**
 * Запросы мониторинга расходных материалов (PostgreSQL). Те же запросы для MySQL - в old.classes.SqlExec.
 */
@Component
public class SuppliesMonitoringDao {

    private final JdbcTemplate template;

    public SuppliesMonitoringDao(JdbcTemplate template) {
        this.template = template;
    }

    public List<NomenclatureDto> getNomenclature() {
        return template.query("SELECT * FROM nomenclature ORDER BY id", SuppliesMonitoringDao::mapNomenclature);
    }

    // строка таблицы nomenclature -> NomenclatureDto (общая с NomenclatureDao веб-части)
    public static NomenclatureDto mapNomenclature(ResultSet rs, int num) throws SQLException {
        // getInt gives 0 for a NULL id, while type and deviceId are read with getObject so that
        // NULL stays null.
        return NomenclatureDto.builder()
                .id(rs.getInt("id"))
                .article(rs.getString("article"))
                .itemName(rs.getString("item_name"))
                .barCode(rs.getString("bar_code"))
                .vendor(rs.getString("vendor"))
                .type((Integer) rs.getObject("type"))
                .customDescription(rs.getString("custom_description"))
                .deviceId((Long) rs.getObject("device_id"))
                .build();
    }

    public void writeNomenclature(NomenclatureDto nomenclature) {
        // id is omitted and left to the database.
        template.update("INSERT INTO nomenclature (article, item_name, bar_code, vendor, type, custom_description, " +
                        "device_id) VALUES (?, ?, ?, ?, ?, ?, ?)",
                nomenclature.getArticle(), nomenclature.getItemName(), nomenclature.getBarCode(),
                nomenclature.getVendor(), nomenclature.getType(), nomenclature.getCustomDescription(),
                nomenclature.getDeviceId());
    }

    // производитель устройства
    public String getVendor(Long devId) {
        // The extractor returns the vendor from the first row, or null when no printer has that
        // id.
        return template.query("SELECT vendor FROM printers WHERE id = ?",
                rs -> rs.next() ? rs.getString("vendor") : null, devId);
    }

    // проверка, что по адресу отвечает то же устройство: серийный номер и MAC совпадают с записанными
    public boolean checkSnMac(String devId, String sn, String mac) {
        // devId arrives as text; a non-numeric value throws NumberFormatException before the query
        // runs. A NULL mac or sn never matches, because = NULL is not true in SQL.
        Integer count = template.queryForObject("SELECT count(*) FROM printers WHERE id = ? AND macAddress = ? AND sn = ?",
                Integer.class, Long.parseLong(devId), mac, sn);
        return count != null && count > 0;
    }

    // запись счётчика устройства и строки в counterLog, если он изменился
    public void checkCounterInBase(String devId, String counter) {
        // Both strings must parse as long, or NumberFormatException is thrown.
        long id = Long.parseLong(devId);
        long value = Long.parseLong(counter);
        List<Long> stored = template.query("SELECT counter FROM printers WHERE id = ?",
                (rs, num) -> (Long) rs.getObject("counter"), id);
        // Nothing is written when no printer has this id. Example: stored 1500 with counter "1520"
        // updates printers and logs 1520. Stored 1520 writes nothing. A NULL stored counter
        // differs from any value, so it is written.
        if (!stored.isEmpty() && !Objects.equals(stored.get(0), value)) {
            template.update("UPDATE printers SET counter = ? WHERE id = ?", value, id);
            template.update("INSERT INTO counterLog (idDev, counterValue, timeSetValue) VALUES (?, ?, now())", id, value);
        }
    }

    public List<Device> getListDevice() {
        return template.query("SELECT * FROM printers ORDER BY id", PrintJobDao::mapDevice);
    }

    // последнее записанное значение этого расходника, null - если записей нет
    public Double getActualSupVal(SuppliesDTO supplies) {
        // Takes the newest row by id for this device, type, colour and description. REPLACE lets
        // "12,5" cast to 12.5. Returns null when there is no reading yet.
        return template.query("SELECT CAST(REPLACE(val, ',', '.') AS DOUBLE PRECISION) AS val FROM suppliesLog " +
                        "WHERE devId = ? AND type = ? AND color = ? AND description = ? ORDER BY id DESC LIMIT 1",
                rs -> rs.next() ? rs.getDouble("val") : null,
                supplies.getDevId(), supplies.getType(), supplies.getColor(), supplies.getDescription());
    }

    public void insertIntoSuppliesLog(SuppliesDTO supplies) {
        // val is written as text: 12.5 becomes "12.5". timeInsert comes from the caller, not from
        // now().
        template.update("INSERT INTO suppliesLog (devId, type, color, val, description, snSupp, timeInsert, " +
                        "nomenclature_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                supplies.getDevId(), supplies.getType(), supplies.getColor(), String.valueOf(supplies.getVal()),
                supplies.getDescription(), supplies.getSn(), supplies.getTimeInsert(), supplies.getNomenclatureId());
    }

    // сколько единиц номенклатуры на складах
    public long getStockItemCount(Integer nomenclatureId) {
        // The sum covers every stock row of the item, e.g. 3 + 2 = 5. COALESCE turns "no rows"
        // into 0.
        Long count = template.queryForObject("SELECT COALESCE(SUM(item_count), 0) FROM stock WHERE item_id = ?",
                Long.class, nomenclatureId);
        return count == null ? 0 : count;
    }

    // списание одной единицы с первого склада, где она есть
    public void reduceItemCount(Integer nomenclatureId) {
        // Example: rows with id 4 (count 0), id 7 (count 2) and id 9 (count 5) leave id 7 at 1.
        // When no row has a positive count, the subquery is NULL and nothing changes.
        template.update("UPDATE stock SET item_count = item_count - 1, modify_date = now() WHERE id = " +
                "(SELECT id FROM stock WHERE item_id = ? AND item_count > 0 ORDER BY id LIMIT 1)", nomenclatureId);
    }

    public void insertIntoSuppliesChangeLog(SuppliesDTO supplies) {
        // The caller's timeInsert becomes change_time.
        template.update("INSERT INTO supplies_changes_log (dev_id, type, color, description, sn, change_time) " +
                        "VALUES (?, ?, ?, ?, ?, ?)",
                supplies.getDevId(), supplies.getType(), supplies.getColor(), supplies.getDescription(),
                supplies.getSn(), supplies.getTimeInsert());
    }

    public void insertIntoStockLog(SuppliesDTO supplies, String description) {
        // request_date is set by the database, change_type is always AUTOMATIC, and the device id
        // goes into write_off_device.
        template.update("INSERT INTO stock_log (item_id, request_date, request_description, write_off_device, " +
                        "change_type) VALUES (?, now(), ?, ?, 'AUTOMATIC')",
                supplies.getNomenclatureId(), description, supplies.getDevId());
    }

    // последние значения всех расходников каждого устройства
    public List<SuppliesDTO> getActualSupplies() {
        // The subquery keeps the highest id per devId, type, colour and description, so each key
        // yields its last inserted row. Results are sorted by device, then id. Example: "7,5"
        // parses to 7.5.
        return template.query("SELECT s.* FROM suppliesLog s JOIN (SELECT max(id) AS id FROM suppliesLog " +
                        "GROUP BY devId, type, color, description) last ON s.id = last.id ORDER BY s.devId, s.id",
                (rs, num) -> SuppliesDTO.builder()
                        .id(rs.getLong("id"))
                        .devId(rs.getLong("devId"))
                        .type(rs.getString("type"))
                        .color(rs.getString("color"))
                        .val(Double.parseDouble(rs.getString("val").replace(',', '.')))
                        .description(rs.getString("description"))
                        .sn(rs.getString("snSupp"))
                        .timeInsert(rs.getTimestamp("timeInsert"))
                        .build());
    }
}
