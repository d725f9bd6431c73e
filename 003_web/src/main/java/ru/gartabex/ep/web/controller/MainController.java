/*
 * Serves device-monitoring data as strings, mostly HTML fragments, by passing request parameters
 * to the injected JdbcSqlInit. Every endpoint except /SR and /DI is marked deprecated. The
 * handlers differ mainly in which JdbcSqlInit call they choose, depending on which optional
 * parameters are present. The /DI handler instead builds its page from a DevInfoGet created for
 * each request. The class keeps no state beyond the JdbcSqlInit it receives through its
 * constructor.
 */
package ru.gartabex.ep.web.controller;

import java.io.IOException;
import java.sql.SQLException;
import java.time.LocalDateTime;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.web.srv.DevInfoGet;
import ru.gartabex.ep.web.srv.JdbcSqlInit;
import ru.reasy.snmp.mibs.MibException;

@RestController
public class MainController {

    private static final Logger log = LoggerFactory.getLogger(MainController.class);

    /**
     * The only collaborator, shared by every handler.
     */
    private final JdbcSqlInit jdbcSqlInit;

    public MainController(JdbcSqlInit jdbcSqlInit) {
        this.jdbcSqlInit = jdbcSqlInit;
    }


    @Deprecated
    @RequestMapping(value = "/DC")
    public String getDevices() {
        // The device list is returned as its toString form, not as structured JSON.
        return jdbcSqlInit.getDevListArr().toString();
    }

    @Deprecated
    @RequestMapping(value = "/DCH")
    public String getDevicesHtml() {
        return jdbcSqlInit.getDevListHtml();

    }


    @Deprecated
    @RequestMapping(value = "/GFR")
    public String getFullReport(@RequestParam(required = false) String dateBegine,
                                @RequestParam(required = false) String dateEnd) {
        // Both dates are passed through unchanged and may be null.
        return jdbcSqlInit.getCounterReport(dateBegine, dateEnd);

    }



    @Deprecated
    @RequestMapping(value = "/CR")
    public String getSupReports(@RequestParam(required = false) Integer devId) {
        StringBuilder sb = new StringBuilder();
        // With devId, only that device's report is returned; without it, the report for all
        // devices is returned.
        if (devId != null) {
            sb.append(jdbcSqlInit.getSupReportsInDev(devId));
        } else {
            sb.append(jdbcSqlInit.getSupReportsAllDev());
        }


        return sb.toString();
    }


    @Deprecated
    @RequestMapping(value = "/GS")
    public String getDevicesSupplies(@RequestParam(required = false) Integer idDev,
                                     @RequestParam(required = false) Integer type,
                                     @RequestParam(required = false) String color,
                                     @RequestParam(required = false) String dateBegine,
                                     @RequestParam(required = false) String dateEnd) {
        StringBuilder sb = new StringBuilder();

        // The five-argument getSup is used only when both dates are non-empty. If either date is
        // null or "", both dates are dropped and only idDev, type and color are passed on.
        if (!StringUtils.isEmpty(dateBegine) && !StringUtils.isEmpty(dateEnd)) {
            log.info("Date begin and end set");

            sb.append(jdbcSqlInit.getSup(idDev, type, color, dateBegine, dateEnd));

        } else {
            sb.append(jdbcSqlInit.getSup(idDev, type, color));
        }

        return sb.toString();
    }


    @Deprecated
    @RequestMapping(value = "/GASU")
    public String getSupUnits(@RequestParam(required = false) Integer idDev) {
        return jdbcSqlInit.getSupUnit(idDev).toString();
    }


    @Deprecated
    @RequestMapping(value = "/GA")
    public String getDevicesAlert(@RequestParam(required = false) String devId,
                                  @RequestParam(required = false) String dateBegine,
                                  @RequestParam(required = false) String dateEnd) {

        // A missing or empty begin date defaults to seven days before the server's current local
        // time, in LocalDateTime.toString form with no zone. dateEnd is passed on as is and may be
        // null.
        if (StringUtils.isEmpty(dateBegine)) {
            dateBegine = LocalDateTime.now().minusDays(7).toString();
        }

        return jdbcSqlInit.getAlert(devId, dateBegine, dateEnd).toString();
    }

    @RequestMapping(value = "/SR")
    public String getSuppliesReport(@RequestParam(required = false) Integer devId) {
        StringBuilder sb = new StringBuilder();
        // Only the single-device report is wrapped in a div and table with a "Замены" header. The
        // all-devices report is appended without any wrapper.
        if (devId != null) {
            String report = jdbcSqlInit.getSupReportsInDev(devId);
            sb.append("<div class='supRep'><table border='0'>");
            sb.append("<thead><font size='+1'><b>Замены</b></font></thead>");
            sb.append(report);
            sb.append("</table></div>");
        } else {
            sb.append(jdbcSqlInit.getSupReportsAllDev());
        }

        return sb.toString();
    }

    @RequestMapping(value = "/DI")
    public String getDevicesInfo(@RequestParam(required = false) String idDev) throws MibException, SQLException, IOException, ClassNotFoundException {
        // A new DevInfoGet is built for each request with the raw idDev string. Any MibException,
        // SQLException, IOException or ClassNotFoundException it raises propagates out of the
        // handler.
        DevInfoGet dig = new DevInfoGet(idDev, jdbcSqlInit);
        StringBuilder stringBuilder = new StringBuilder();

        // When checkDev returns false, the handler returns the plain text "Offline" instead of the
        // table. When it returns true, the main info becomes a heading, supplies and states sit
        // side by side, and alerts span both columns below.
        if (dig.checkDev()) {
            stringBuilder.append("<font size='+1'><b>");
            stringBuilder.append(dig.mainInfo());
            stringBuilder.append("</b></font>");
            stringBuilder.append("<table border='0' width='100%'>");
            stringBuilder.append("<tr><td valign='top'>");
            stringBuilder.append(dig.getAllSupplies());
            stringBuilder.append("</td><td valign='top'>");
            stringBuilder.append(dig.getAllStates());
            stringBuilder.append("</td></tr>");
            stringBuilder.append("<tr><td colspan='2'>");
            stringBuilder.append(dig.getAllAlerts());
            stringBuilder.append("</td></tr>");
            stringBuilder.append("</table>");
        } else {
            stringBuilder.append("Offline");
        }

        return stringBuilder.toString();
    }


    @Deprecated
    @RequestMapping(value = "/CL")
    public String getCounterLog(@RequestParam(required = false) Integer idDev,
                                    @RequestParam(required = false) String dateBegine,
                                    @RequestParam(required = false) String dateEnd) {

        StringBuilder sb = new StringBuilder();

        // The four conditions below are mutually exclusive and cover every combination, so exactly
        // one getCounterLog overload runs, and null and "" both count as unset. With only a begin
        // date, that date is passed with the flag 1. With only an end date, that date is passed
        // with the flag 2. For example, dateBegine="a" with dateEnd="" reaches only the second
        // block.
        if (!StringUtils.isEmpty(dateBegine) && !StringUtils.isEmpty(dateEnd)) {
            sb.append(jdbcSqlInit.getCounterLog(idDev, dateBegine, dateEnd));
            log.info("Date begin and end set");
        }


        if (!StringUtils.isEmpty(dateBegine) && StringUtils.isEmpty(dateEnd)) {
            log.info("Date begin set");
            sb.append(jdbcSqlInit.getCounterLog(idDev, dateBegine, 1));
        }

        if (!StringUtils.isEmpty(dateEnd) && StringUtils.isEmpty(dateBegine)) {
            log.info("Date end set");
            sb.append(jdbcSqlInit.getCounterLog(idDev, dateEnd, 2));
        }

        if (StringUtils.isEmpty(dateBegine) && StringUtils.isEmpty(dateEnd)) {
            log.info("Date  unset");
            sb.append(jdbcSqlInit.getCounterLog(idDev));
        }

        return sb.toString();

    }


}
