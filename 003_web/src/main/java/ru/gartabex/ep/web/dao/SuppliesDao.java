package ru.gartabex.ep.web.dao;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.TonerColor;
import ru.gartabex.ep.dto.ColorSuppliesDto;
import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.LineChanget;
import ru.gartabex.ep.dto.RepForSuppUnitItem;
import ru.gartabex.ep.dto.SuppliesGetSupDto;
import ru.gartabex.ep.dto.SuppliesUnit;

@Component
public class SuppliesDao {
    private final JdbcTemplate jdbcTemplate;

    public SuppliesDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Units come from the device's whole log, regardless of startDate. A unit with no readings
     * since startDate still yields an item, holding only the device and an empty change list.
     */
    public List<RepForSuppUnitItem> getSupReportsInDev(Device dev, LocalDateTime startDate) {
        List<SuppliesUnit> listSupInDev = getSupInDev(dev.getId());
        List<RepForSuppUnitItem> listRepForSupUnit = new ArrayList<>();
        for (SuppliesUnit suppliesUnit : listSupInDev) {
            listRepForSupUnit.add(getRepForSuppUnit(dev, suppliesUnit, startDate));
        }
        return listRepForSupUnit;
    }

    /**
     * Walks the readings in id order. A drop between readings counts as consumption, and a rise
     * counts as a replacement. Example: 80, 60, 90, 70 gives 20 + 0 + 20 = 40, so usage is 0.4,
     * plus one change line at 90 with previous value 60.
     */
    private RepForSuppUnitItem getRepForSuppUnit(Device dev, SuppliesUnit supInDevDto, LocalDateTime startDate) {
        // The code-description map is queried again for every unit.
        Map<String, String> supTypeRef = getCodeDescr("PrtMarkerSuppliesType");
        RepForSuppUnitItem itemData = new RepForSuppUnitItem();
        itemData.setDevice(dev);
        // These values are set inside the lambda, which can only capture effectively final locals,
        // so each is held in an AtomicReference.
        AtomicReference<String> oldSn = new AtomicReference<>("");
        List<LineChanget> lineChangets = new ArrayList<>();
        AtomicReference<Double> supPrev = new AtomicReference<>(0.0);
        AtomicReference<Double> rash = new AtomicReference<>(0.0);
        jdbcTemplate.query("SELECT "
                        + " val, timeInsert, snSupp "
                        + "FROM suppliesLog "
                        + "where timeInsert >= ? AND devID= ? and type= ? and color= ? order by id  ",
                rs -> {
                    // The first row only seeds the previous value and serial. It adds no line and
                    // no consumption.
                    String dateFirstData = "";
                    if (rs.next()) {
                        //Определено начальное значение для сравнения значений расходникков
                        supPrev.set(Double.parseDouble(rs.getString("val").replace(",", ".")));
                        oldSn.set(rs.getString("snSupp"));
                        dateFirstData = rs.getString("timeInsert");
                    }
                    // If the first row has no timestamp, the next row's timeInsert becomes the
                    // start date.
                    boolean checkDate = dateFirstData != null && !dateFirstData.isEmpty();
                    while (rs.next()) {
                        LineChanget lineChanget = new LineChanget();
                        double vchera;
                        //Записал предыдущее значение расходника для строки
                        lineChanget.setPrevSupVal(supPrev.get());
                        //Фиксируем дату первой записи о расходнике
                        if (!checkDate) {
                            dateFirstData = rs.getString("timeInsert");
                            checkDate = true;
                        }
                        //Записываю актуальное значение сначала в переменную для дальнейщего сравнения с предыдущим,
                        // потом в строку
                        String actualStrVal = rs.getString("val");
                        if (actualStrVal.contains(",")) {
                            actualStrVal = actualStrVal.replace(",", ".");
                        }
                        double actualVal = Double.parseDouble(actualStrVal);
                        lineChanget.setActualSupVal(actualVal);

                        /*
                        Если значение расходника не увеличилось, расход равен разности предыдущего и актуального значений.
                        Иначе считается, что расходник сменили: в строку записываются дата и Sn
                         */
                        if (supPrev.get() >= actualVal) {
                            vchera = supPrev.get() - actualVal;
                        } else {
                            vchera = 0;

                            lineChanget.setTimeSupChange(rs.getString("timeInsert"));
                            lineChanget.setOldSn(oldSn.get());
                            // newSn is set only when the old or the new serial is non-empty, so
                            // two blank serials leave it unset.
                            if (!oldSn.get().isEmpty() || !rs.getString("snSupp").equals("")) {
                                lineChanget.setNewSn(rs.getString("snSupp"));
                            }

                            // Only replacement rows are added to the change list.
                            lineChangets.add(lineChanget);
                        }
                        //Считаю расход как сумму разности предыдущего значения с актуальным значением
                        rash.set(vchera + rash.get());
                        //Присвоение актуального значения переменной предыдущее, чтобы на следующем шаге цикла вытащить это
                        //значение в строке через get()
                        supPrev.set(actualVal);
                        oldSn.set(rs.getString("snSupp"));
                    }
                    // With zero total consumption, type, color, usage and start date stay unset,
                    // but the change lines are still attached below.
                    if (rash.get() != 0) {
                        itemData.setSupType(supTypeRef.get(supInDevDto.getType()));
                        itemData.setTypeColor(supInDevDto.getColor());
                        // Total consumption is divided by 100, so 40 becomes 0.4.
                        double rashodKoef = rash.get() / 100;
                        itemData.setUsing(rashodKoef);
                        itemData.setFromDate(dateFirstData);
                    }


                    return null;
                }, startDate, dev.getId(), supInDevDto.getType(), supInDevDto.getColor());

        itemData.setLineChangets(lineChangets);
        return itemData;
    }

    /**
     * "group" is quoted because GROUP is an SQL keyword. If idInGroup repeats, the later row
     * overwrites the earlier one.
     */
    public Map<String, String> getCodeDescr(String group) {
        Map<String, String> data = new HashMap<>();
        jdbcTemplate.query("SELECT * FROM codDesc WHERE \"group\" = ?",
                rs -> {
                    while (rs.next()) {
                        data.put(rs.getString("idInGroup"), rs.getString("description"));
                    }
                    return null;
                }, group);
        return data;
    }

    /**
     * Devices sharing an id overwrite each other, and the last one wins.
     */
    public Map<Long, List<RepForSuppUnitItem>> getSupReportsAllDev(List<Device> listDev, LocalDateTime startDate) {
        Map<Long, List<RepForSuppUnitItem>> dataMap = new HashMap<>();
        listDev.forEach(dev -> {
                    dataMap.put(dev.getId(),
                            getSupReportsInDev(dev, startDate));
                }
        );

        return dataMap;
    }

    /**
     * GROUP BY yields each distinct type and color pair once, in no fixed order.
     */
    private List<SuppliesUnit> getSupInDev(long devId) {
        //SuppliesUnit - принимает два значения цвет и тип,
        //здесь используется для группировки данных
        ArrayList<SuppliesUnit> listSupInDev = new ArrayList<>();
        jdbcTemplate.query("SELECT type , color "
                        + "FROM  suppliesLog "
                        + "WHERE devID= ? "
                        + "GROUP BY  suppliesLog.type ,  suppliesLog.color",
                rs -> {
                    SuppliesUnit dto;
                    while (rs.next()) {
                        dto = SuppliesUnit.builder()
                                .color(rs.getString("color"))
                                .type(rs.getString("type"))
                                .build();
                        listSupInDev.add(dto);
                    }
                    return null;
                }, devId);
        return listSupInDev;
    }


    /**
     * Placeholder order is devId, color, type, then the dates. type is bound as text to match the
     * column. Negative readings are dropped in SQL, and both date bounds are inclusive.
     */
    public List<SuppliesGetSupDto> getSup(int devId, int type, String color, LocalDateTime dateOtchet, LocalDateTime dateSecondOtchet) {
        List<SuppliesGetSupDto> sup = new ArrayList<>();
        jdbcTemplate.query("SELECT timeInsert, val FROM supplieslog WHERE devId= ? and color= ? and type= ? and " +
                        " CAST(REPLACE(val, ',', '.') AS DOUBLE PRECISION) >=0 and timeInsert>= ? and timeInsert<= ? ORDER BY timeInsert",
                (RowCallbackHandler) rs -> sup.add(SuppliesGetSupDto.builder().timeInsert(rs.getTimestamp("timeInsert").toString()).val(Float.valueOf(rs.getString("val").replace(",", ".")))
                        .build()), devId, color, String.valueOf(type), dateOtchet, dateSecondOtchet);
        return sup;
    }

    public List<ColorSuppliesDto> getAllColorSuppliesLevel() {
        List<ColorSuppliesDto> supplies = new ArrayList<>();
        // Takes the highest-id row, meaning the latest reading, for each device, type and color
        // among types 3, 6, 5 and 21.
        jdbcTemplate.query("SELECT supplieslog.id, supplieslog.type, supplieslog.color, supplieslog.val, supplieslog.description, zap1.devId " +
                        "FROM supplieslog RIGHT JOIN " +
                        "(SELECT max(supplieslog.id) as id, devId FROM supplieslog WHERE CAST(supplieslog.type AS INTEGER) IN (3, 6, 5, 21) " +
                        "GROUP BY supplieslog.type, supplieslog.color, devId) as zap1 " +
                        "ON supplieslog.id = zap1.id",
                rs -> {
                    //Вызывается для каждой строки, курсор уже на текущей строке
                    supplies.add(ColorSuppliesDto.builder().id(rs.getLong("id"))
                            .type(Integer.parseInt(rs.getString("type")))
                            .color(TonerColor.findColor(rs.getString("color").trim(), rs.getString("description").trim()))
                            .val(Float.parseFloat(rs.getString("val").replace(',', '.')))
                            .devId(rs.getInt("devId"))
                            .build());
                });
        return supplies;
    }

    /**
     * Types 4, 10 and 1 are excluded. The LEFT JOIN leaves nameRus null when supplies_type has no
     * matching id.
     */
    public List<SuppliesUnit> getSupUnit(int devId) {
        List<SuppliesUnit> supplies = new ArrayList<>();
        jdbcTemplate.query(
                "SELECT supplieslog.type as type, supplieslog.color as color, supplies_type.nameRus as nameRus " +
                        "FROM supplieslog " +
                        "LEFT JOIN supplies_type ON CAST(supplieslog.type AS INTEGER) = supplies_type.id " +
                        "WHERE devId = ? " +
                        "AND CAST(suppliesLog.type AS INTEGER) not in (4, 10, 1) " +
                        "GROUP BY \"type\", color, supplies_type.namerus",
                rs -> {
                    while (rs.next()) {
                        supplies.add(SuppliesUnit.builder().color(rs.getString("color")).
                                type(rs.getString("type")).nameRus(rs.getString("nameRus")).build());
                    }
                    return null;
                }, devId);
        return supplies;
    }
}
