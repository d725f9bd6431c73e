/*
 * Builds data for the older pages: devices, counter logs, supply histories, alerts, settings and
 * search ranges are read through the injected DAOs and services and returned either as Jackson
 * trees or as HTML table fragments assembled in a StringBuilder. Every table cell goes through td,
 * which HTML-escapes the value. Every date string goes through begin, end and parse, so an empty
 * lower bound means the start of history and an empty upper bound means the current moment. Only
 * the properties table is queried here directly through JdbcTemplate. The instance keeps no
 * mutable state of its own, so the methods can be called in any order.
 */
package ru.gartabex.ep.web.srv;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dao.PrinterDao;
import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.EpNetwork;
import ru.gartabex.ep.dto.LineChanget;
import ru.gartabex.ep.dto.RepForSuppUnitItem;
import ru.gartabex.ep.web.dao.CounterDao;
import ru.gartabex.ep.web.dao.IPSDao;
import ru.gartabex.ep.web.dao.ReportDao;
import ru.gartabex.ep.web.dao.SuppliesDao;
import ru.gartabex.ep.web.service.AlertService;
import ru.linologi.core.scp.srv.ParamLoadSrv;

/**
 * Данные старых страниц (MainController, ConfigController, DevInfoGet): списки в JSON, отчеты в HTML.
 * Запросы берутся из DAO; здесь только таблица properties, которой нет ни в одном DAO.
 * Даты: "yyyy-MM-dd" (конец периода - до конца дня), "yyyy-MM-dd HH:mm:ss" или "yyyy-MM-ddTHH:mm:ss".
 */
@Component
public class JdbcSqlInit {

    /**
     * Lower bound used when no begin date is given, and the fixed start of the supply reports; at
     * the epoch every logged row falls after it.
     */
    private static final LocalDateTime HISTORY_START = LocalDateTime.of(1970, 1, 1, 0, 0);

    private final JdbcTemplate jdbcTemplate;
    private final PrinterDao printerDao;
    private final SuppliesDao suppliesDao;
    private final CounterDao counterDao;
    private final ReportDao reportDao;
    private final IPSDao ipsDao;
    private final AlertService alertService;
    private final ParamLoadSrv paramLoadSrv;
    private final ObjectMapper objectMapper;

    /**
     * All collaborators arrive through the constructor and are kept in final fields, so the bean
     * holds no state that changes between calls.
     */
    public JdbcSqlInit(JdbcTemplate jdbcTemplate, PrinterDao printerDao, SuppliesDao suppliesDao, CounterDao counterDao,
                       ReportDao reportDao, IPSDao ipsDao, AlertService alertService, ParamLoadSrv paramLoadSrv,
                       ObjectMapper objectMapper) {
        this.jdbcTemplate = jdbcTemplate;
        this.printerDao = printerDao;
        this.suppliesDao = suppliesDao;
        this.counterDao = counterDao;
        this.reportDao = reportDao;
        this.ipsDao = ipsDao;
        this.alertService = alertService;
        this.paramLoadSrv = paramLoadSrv;
        this.objectMapper = objectMapper;
    }

    // устройства

    public JsonNode getDevListArr() {
        // Converts the DAO list into a JSON array node with the injected ObjectMapper, so the
        // mapper's configured serialization settings apply.
        return objectMapper.valueToTree(printerDao.getDevList());
    }

    public String getDevListHtml() {
        // The thead holds only a bold caption and no header cells; each device becomes one plain
        // row after it.
        StringBuilder sb = new StringBuilder("<div><table class='devList'><thead><b>Устройства</b></thead>");
        for (Device dev : printerDao.getDevList()) {
            // The id cell is appended directly rather than through td; the display name falls back
            // to the device name when the alias is null or empty, and only state 1 reads as
            // online, so 0 or any other value reads as offline.
            sb.append("<tr><td class='id'>").append(dev.getId()).append("</td>")
                    .append(td("name", StringUtils.isEmpty(dev.getAlias()) ? dev.getName() : dev.getAlias()))
                    .append(td("ip", dev.getIp())).append(td("sn", dev.getSn())).append(td("mac", dev.getMacAddress()))
                    .append(td("counter", dev.getCounter()))
                    .append(td("state", dev.getState() == 1 ? "В сети" : "Не в сети")).append("</tr>");
        }
        return sb.append("</table></div>").toString();
    }

    /** ip, mac и sn устройства для сверки с ответом по SNMP */
    public Map<String, String> getParamForDevInfo(int idDev) {
        // The int id is widened to long for the DAO; an unknown id yields null here and an empty
        // map below, not an exception.
        Device dev = printerDao.getDevice((long) idDev);
        if (dev == null) {
            return Map.of();
        }
        // defaultString turns a null field into an empty string, which is needed because Map.of
        // throws NullPointerException on null values.
        return Map.of("ip", StringUtils.defaultString(dev.getIp()), "mac", StringUtils.defaultString(dev.getMacAddress()),
                "sn", StringUtils.defaultString(dev.getSn()));
    }

    // счетчики

    public String getCounterReport(String dateBegine, String dateEnd) {
        StringBuilder sb = new StringBuilder("<div><table class='counterReport'><thead><b>Отчет по счетчикам</b></thead>"
                + "<tr><th>Устройство</th><th>IP</th><th>SN</th><th>Начало</th><th>Конец</th><th>Отпечатано</th></tr>");
        // A date-only end becomes 23:59:59 of that day, so the whole day is counted. Example: a
        // one-month window holding counter readings 100 and 200, with 300 logged after it, gives
        // first 100, last 200 and printed 100.
        reportDao.getCounterReport(begin(dateBegine), end(dateEnd)).forEach(item -> sb.append("<tr>")
                .append(td("name", item.getDevName())).append(td("ip", item.getIp())).append(td("sn", item.getSn()))
                .append(td("first", item.getFirstCounter())).append(td("last", item.getLastCounter()))
                .append(td("printed", item.getPrinted())).append("</tr>"));
        return sb.append("</table></div>").toString();
    }

    /**
     * With no dates the log covers everything from HISTORY_START up to the current moment.
     */
    public JsonNode getCounterLog(Integer idDev) {
        return getCounterLog(idDev, null, null);
    }

    /** mode 1 - с даты по сей момент, 2 - с начала журнала по дату */
    public JsonNode getCounterLog(Integer idDev, String date, int mode) {
        // Any mode other than 1 is handled as mode 2, so the date becomes the upper bound.
        return mode == 1 ? getCounterLog(idDev, date, null) : getCounterLog(idDev, null, date);
    }

    public JsonNode getCounterLog(Integer idDev, String dateBegine, String dateEnd) {
        // Both bounds go through begin and end, so an empty form field counts as missing, and a
        // date-only end includes a reading taken at 10:00 on that day.
        return objectMapper.valueToTree(counterDao.getCounterLog(idDev, begin(dateBegine), end(dateEnd)));
    }

    // расходные материалы

    public JsonNode getSup(Integer idDev, Integer type, String color) {
        // Delegates with no dates, which gives the full history of that supply up to now.
        return getSup(idDev, type, color, null, null);
    }

    public JsonNode getSup(Integer idDev, Integer type, String color, String dateBegine, String dateEnd) {
        return objectMapper.valueToTree(suppliesDao.getSup(idDev, type, color, begin(dateBegine), end(dateEnd)));
    }

    public JsonNode getSupUnit(Integer idDev) {
        return objectMapper.valueToTree(suppliesDao.getSupUnit(idDev));
    }

    /** Строки таблицы замен и расхода по расходникам устройства */
    public String getSupReportsInDev(Integer devId) {
        // An unknown device id returns an empty string instead of failing; a known device with no
        // supply data also ends up with an empty string, because supReportRows appends nothing.
        Device dev = printerDao.getDevice(devId.longValue());
        // HISTORY_START makes the DAO consider the whole supply log of the device.
        return dev == null ? "" : supReportRows(suppliesDao.getSupReportsInDev(dev, HISTORY_START));
    }

    public String getSupReportsAllDev() {
        // The device list is read once and passed to the DAO, which returns reports keyed by
        // device id; blocks are then written in the order of that same list.
        List<Device> devices = printerDao.getDevList();
        Map<Long, List<RepForSuppUnitItem>> reports = suppliesDao.getSupReportsAllDev(devices, HISTORY_START);
        StringBuilder sb = new StringBuilder();
        for (Device dev : devices) {
            // Each device gets its own table whose caption uses the same alias-or-name rule as
            // getDevListHtml and is escaped before insertion.
            sb.append("<div class='supRep'><table border='0'><thead><font size='+1'><b>")
                    .append(escape(StringUtils.isEmpty(dev.getAlias()) ? dev.getName() : dev.getAlias()))
                    .append("</b></font></thead>").append(supReportRows(reports.get(dev.getId())))
                    .append("</table></div>");
        }
        return sb.toString();
    }

    private String supReportRows(List<RepForSuppUnitItem> items) {
        StringBuilder sb = new StringBuilder();
        // An item with no supply type and no replacements is skipped, so such items produce no
        // empty rows; an item that has a type but no replacements still gets its unit row.
        for (RepForSuppUnitItem item : items) {
            if (item.getSupType() == null && item.getLineChangets().isEmpty()) {
                continue;
            }
            // Formatting with Locale.ROOT keeps a dot as the decimal separator on any server
            // locale. Example: 50 points used on one cartridge plus 10 on the next is stored as
            // 0.6 and printed as 0.60.
            sb.append("<tr class='unit'>").append(td("type", item.getSupType())).append(td("color", item.getTypeColor()))
                    .append(td("using", String.format(Locale.ROOT, "%.2f", item.getUsing())))
                    .append(td("date_time", item.getFromDate())).append("</tr>");
            // One row per replacement, showing the old and new serial numbers and the level before
            // and after; td escapes the arrow, so a replacement from 30.0 to 100.0 renders as
            // 30.0% -&gt; 100.0%.
            for (LineChanget line : item.getLineChangets()) {
                sb.append("<tr class='change'>").append(td("date_time", line.getTimeSupChange()))
                        .append(td("oldSn", line.getOldSn())).append(td("newSn", line.getNewSn()))
                        .append(td("val", line.getPrevSupVal() + "% -> " + line.getActualSupVal() + "%")).append("</tr>");
            }
        }
        return sb.toString();
    }

    /** Расшифровка кодов группы codDesc: код -> описание */
    public Map<String, String> getCodeDescr(String group) {
        return suppliesDao.getCodeDescr(group);
    }

    // сообщения

    public JsonNode getAlert(String devId, String dateBegine, String dateEnd) {
        // An empty device id becomes null so that the service is not restricted to one device; the
        // default bounds apply the same way as in the other reports.
        return objectMapper.valueToTree(alertService.getAlert(StringUtils.isEmpty(devId) ? null : devId,
                begin(dateBegine), end(dateEnd)));
    }

    // настройки (properties)

    public int getParam(String parameter) {
        // A missing parameter reads as 0, and the null check keeps auto-unboxing from throwing.
        Integer value = paramLoadSrv.getIntParam(parameter);
        return value == null ? 0 : value;
    }

    public String getProp() {
        StringBuilder sb = new StringBuilder("<div><table class='properties'><thead><b>Настройки</b></thead>");
        // The RowCallbackHandler lambda runs once per row and appends straight into sb; rows are
        // ordered by parameter name.
        jdbcTemplate.query("SELECT parameter, prop_value FROM properties ORDER BY parameter",
                rs -> {
                    sb.append("<tr>").append(td("parameter", rs.getString("parameter")))
                            .append(td("value", rs.getString("prop_value"))).append("</tr>");
                });
        return sb.append("</table></div>").toString();
    }

    public void setParam(String parameter, String value) {
        // Only existing rows are updated, so an unknown parameter changes nothing and no row is
        // inserted; both values are bound as query parameters.
        jdbcTemplate.update("UPDATE properties SET prop_value = ? WHERE parameter = ?", value, parameter);
    }

    // диапазоны адресов для поиска устройств

    public String getListNetDiap() {
        StringBuilder sb = new StringBuilder("<div><table class='netDiap'><thead><b>Диапазоны поиска</b></thead>");
        for (EpNetwork net : ipsDao.getAllIPS()) {
            sb.append("<tr><td class='id'>").append(net.getId()).append("</td>").append(td("ip_from", net.getIpFrom()))
                    .append(td("ip_to", net.getIpTo())).append("</tr>");
        }
        return sb.append("</table></div>").toString();
    }

    public void addNetDiap(String ipFrom, String ipTo) {
        // The range is built without an id and handed straight to the DAO.
        ipsDao.addIps(EpNetwork.builder().ipFrom(ipFrom).ipTo(ipTo).build());
    }

    public void delNetDiap(Integer idDiap) {
        ipsDao.deleteIps(idDiap);
    }

    private static String td(String cls, Object value) {
        // A null value gives an empty cell, and every value is escaped with escapeHtml4; the class
        // name is inserted unescaped.
        return "<td class='" + cls + "'>" + escape(value == null ? "" : value.toString()) + "</td>";
    }

    private static String escape(String value) {
        return StringEscapeUtils.escapeHtml4(value);
    }

    private static LocalDateTime begin(String date) {
        // A null or empty string selects HISTORY_START.
        return StringUtils.isEmpty(date) ? HISTORY_START : parse(date, false);
    }

    private static LocalDateTime end(String date) {
        // A null or empty string selects the current moment, taken at each call.
        return StringUtils.isEmpty(date) ? LocalDateTime.now() : parse(date, true);
    }

    private static LocalDateTime parse(String date, boolean endOfDay) {
        // Trimming and swapping the first space-separated time for a T lets both "yyyy-MM-dd
        // HH:mm:ss" and ISO input reach LocalDateTime.parse in one form.
        String value = date.trim().replace(' ', 'T');
        // A ten-character value is treated as a date only; an end bound then becomes 23:59:59 and
        // a begin bound midnight.
        if (value.length() == 10) {
            LocalDate day = LocalDate.parse(value);
            return endOfDay ? day.atTime(LocalTime.of(23, 59, 59)) : day.atStartOfDay();
        }
        // Anything longer must be an ISO local date-time, otherwise the DateTimeParseException
        // from parse propagates to the caller.
        return LocalDateTime.parse(value);
    }
}
