/*
 * Drives the older HTML and JSON pages and the SNMP pages end to end through MockMvc, on the full
 * application context and its database. A printer served by PrinterStandIn is started once for the
 * class on a loopback address and closed after the last test. Each test starts from truncated
 * tables that hold two printers on that same address, of which only the first has the serial
 * number the printer reports. Assertions match exact HTML fragments and JSON paths, so any change
 * to markup, escaping or date handling in the page builders has to be mirrored here.
 */
package ru.gartabex.ep.web;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import ru.gartabex.ep.stubs.printer.PrinterStandIn;

/**
 * Старые страницы (MainController, ConfigController) и SNMP-страницы (/DI, ручное добавление) на ep003_test;
 * принтер - заглушка на 127.0.0.8 (v1/v2c community public, v3 пользователь epuser SHA/AES).
 */
@SpringBootTest(classes = WebStarter.class)
@AutoConfigureMockMvc
class LegacyPagesTest {

    static PrinterStandIn printer;

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate db;

    @BeforeAll
    static void startPrinter() throws Exception {
        // Serves the values listed in the printer.oids file and accepts SNMPv3 for one user with
        // SHA authentication and AES privacy; the manual check test uses those same settings.
        printer = PrinterStandIn.start("127.0.0.8", Path.of("../stubs/printer/printer.oids"), null,
                new PrinterStandIn.V3User("epuser", "SHA", "authpass1", "AES", "privpass1"));
    }

    @AfterAll
    static void stopPrinter() {
        // Closes the printer after the last test of the class.
        printer.close();
    }

    @BeforeEach
    void seed() {
        // RESTART IDENTITY resets the sequences, so the two printers inserted below always get ids
        // 1 and 2, which the requests rely on; CASCADE also clears rows that refer to these
        // tables.
        db.execute("TRUNCATE printers, counterLog, suppliesLog, alerts, ips RESTART IDENTITY CASCADE");
        // The properties table is not truncated, so alertSupp is set back to 10 here, because
        // other tests in this class change it to 50 or 55.
        db.update("UPDATE properties SET prop_value = '10' WHERE parameter = 'alertSupp'");
        // 1 - заглушка (совпадают SN и MAC), 2 - тот же адрес, другой SN
        db.update("INSERT INTO printers (name, ip, sn, macAddress, state, counter) VALUES"
                + " ('Xerox C405', '127.0.0.8', '3TB123456', '001BA93C4D5E', 1, 12345),"
                + " ('HP M402', '127.0.0.8', 'OTHER', '001BA93C4D5E', 0, 10)");
    }

    /**
     * Returns the body as text without checking the status; callers assert on the content alone.
     */
    String text(MockHttpServletRequestBuilder rq) throws Exception {
        return mvc.perform(rq).andReturn().getResponse().getContentAsString();
    }

    @Test
    void deviceListsAndCounters() throws Exception {
        // The JSON list keeps insertion order, so the serial numbers come back in the same order
        // as the seeded printers.
        mvc.perform(get("/DC")).andExpect(jsonPath("$[*].sn", contains("3TB123456", "OTHER")));
        // The first printer has no alias and is shown by its name; the second has state 0 and is
        // shown as offline.
        assertThat(text(get("/DCH"))).contains("<td class='name'>Xerox C405</td>", "<td class='state'>Не в сети</td>");
        // Device 1 gets readings 100 and 200 inside one month and 300 in the next; device 2 gets a
        // single reading.
        db.update("INSERT INTO counterLog (idDev, counterValue, timeSetValue) VALUES (1, 100, '2025-01-10 10:00'),"
                + " (1, 200, '2025-01-20 10:00'), (1, 300, '2025-02-05 10:00'), (2, 5, '2025-01-12 10:00')");
        // For the one-month window, device 1 prints 200 − 100 = 100, and the reading of 300 is
        // left out; device 2 still gets a row.
        assertThat(text(get("/GFR?dateBegine=2025-01-01&dateEnd=2025-01-31")))
                .contains("<td class='name'>Xerox C405</td><td class='ip'>127.0.0.8</td><td class='sn'>3TB123456</td>"
                        + "<td class='first'>100</td><td class='last'>200</td><td class='printed'>100</td>")
                .contains("<td class='name'>HP M402</td>");
        // With no dates the whole history counts, so device 1 prints 300 − 100 = 200.
        assertThat(text(get("/GFR"))).contains("<td class='printed'>200</td>");
        // журнал счетчика: без дат (и с пустыми полями формы), с даты, по дату (включительно), за период
        Map<String, List<Integer>> forms = Map.of(
                "", List.of(100, 200, 300),
                "&dateBegine=&dateEnd=", List.of(100, 200, 300),
                "&dateBegine=2025-01-15", List.of(200, 300),
                "&dateEnd=2025-01-20", List.of(100, 200),
                "&dateBegine=2025-01-15 00:00:00&dateEnd=2025-01-31", List.of(200));
        // Each form variant covers one way of giving the bounds. Empty fields act as missing; a
        // date-only begin starts at midnight, which drops 100; a date-only end runs to 23:59:59,
        // which keeps the 200 logged at 10:00 that day. The "][" check makes sure the body is a
        // single array and not two joined together.
        for (Map.Entry<String, List<Integer>> form : forms.entrySet()) {
            mvc.perform(get("/CL?idDev=1" + form.getKey()))
                    .andExpect(jsonPath("$[*].counterValue", contains(form.getValue().toArray())))
                    .andExpect(content().string(not(containsString("]["))));
        }
    }

    @Test
    void suppliesHistoryUnitsAndReplacements() throws Exception {
        // черный: 80 -> 60 -> 30 (расход 50), замена картриджа A на B (30 -> 100), 100 -> 90 (расход 10)
        db.update("INSERT INTO suppliesLog (devId, type, color, val, description, snSupp, timeInsert) VALUES"
                + " (1, '3', 'black', '80', 'Black', 'A', '2025-03-01'), (1, '3', 'black', '60', 'Black', 'A', '2025-03-02'),"
                + " (1, '3', 'black', '30,0', 'Black', 'A', '2025-03-03'), (1, '3', 'black', '100', 'Black', 'B', '2025-03-04'),"
                + " (1, '3', 'black', '90', 'Black', 'B', '2025-03-05'), (1, '3', 'cyan', '50', 'Cyan', '', '2025-03-01'),"
                + " (1, '3', 'cyan', '40', 'Cyan', '', '2025-03-02'), (1, '4', '', '10', 'Waste', '', '2025-03-01')");
        // Black uses 80 → 30 = 50 points on cartridge A and 100 → 90 = 10 on B, 60 in all, shown
        // as 0.60; the only change row is the serial switch from A to B. The reading stored as
        // "30,0" must come back as 30.0.
        String black = "<tr class='unit'><td class='type'>Тонер</td><td class='color'>black</td>"
                + "<td class='using'>0.60</td><td class='date_time'>2025-03-01 00:00:00</td></tr>"
                + "<tr class='change'><td class='date_time'>2025-03-04 00:00:00</td><td class='oldSn'>A</td>"
                + "<td class='newSn'>B</td><td class='val'>30.0% -&gt; 100.0%</td></tr>";
        // Cyan drops from 50 to 40, which is 10 points, shown as 0.10.
        String cyan = "<td class='color'>cyan</td><td class='using'>0.10</td>";
        // The level drop on the second day keeps the same serial number, so it must not produce a
        // change row.
        assertThat(text(get("/CR?devId=1"))).contains(black, cyan).doesNotContain("<tr class='change'><td class='date_time'>2025-03-02");
        // The per-device report wraps the same rows in its own titled table.
        assertThat(text(get("/SR?devId=1"))).startsWith("<div class='supRep'><table border='0'><thead>").contains(black);
        // Without a device id every printer gets a block, including the second one that has no
        // supply data.
        assertThat(text(get("/SR"))).contains("<b>Xerox C405</b>", black, "<b>HP M402</b>");
        // Device 2 has no supply rows, so its report body is empty.
        assertThat(text(get("/CR?devId=2"))).isEmpty();

        // The full history of black comes back in time order, with the comma-written reading
        // parsed as 30.0.
        mvc.perform(get("/GS?idDev=1&type=3&color=black"))
                .andExpect(jsonPath("$[*].val", contains(80.0, 60.0, 30.0, 100.0, 90.0)));
        // Both ends of a date-only range are included, so exactly the readings of those two days
        // remain. In the /GASU request below, type 4 is left out of the unit blocks, so only the
        // black and cyan toner units (type 3) are listed.
        mvc.perform(get("/GS?idDev=1&type=3&color=black&dateBegine=2025-03-02&dateEnd=2025-03-03"))
                .andExpect(jsonPath("$[*].val", contains(60.0, 30.0)));
        // отработанный тонер (тип 4) не входит в блоки
        mvc.perform(get("/GASU?idDev=1")).andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[*].nameRus", contains("Тонер", "Тонер")));
    }

    @Test
    void alertsDefaultToLastWeek() throws Exception {
        // Alert ages are set relative to now(), so the default one-week window keeps the 1-day and
        // 2-day alerts and drops the 10-day one.
        db.update("INSERT INTO alerts (devId, description, timeInsert) VALUES (1, 'old', now() - interval '10 day'),"
                + " (1, 'fresh', now() - interval '1 day'), (2, 'other', now() - interval '2 day')");
        // With no parameters, alerts of both devices are returned, newest first.
        mvc.perform(get("/GA")).andExpect(jsonPath("$[*].alertDescription", contains("other", "fresh")));
        // An explicit begin date 20 days back brings the old alert of device 1 back, and the
        // device filter drops the alert of device 2.
        mvc.perform(get("/GA?devId=1&dateBegine=" + java.time.LocalDate.now().minusDays(20)))
                .andExpect(jsonPath("$[*].alertDescription", contains("fresh", "old")));
    }

    @Test
    void settingsNetworkRangesAndAddress() throws Exception {
        // A POST without parameters only lists the settings, which show the value reset in seed.
        assertThat(text(post("/PROP"))).contains("<td class='parameter'>alertSupp</td><td class='value'>10</td>");
        // A value without a parameter name changes nothing.
        assertThat(text(post("/PROP?value=55"))).contains("<td class='value'>10</td>");
        assertThat(text(post("/PROP?parameter=alertSupp&value=55"))).contains("alertSupp</td><td class='value'>55</td>");

        // The range endpoint answers with the text "200" for both add and delete, even when no
        // range id is given.
        assertThat(text(get("/PID?action=add&ip_from=127.0.1.1&ip_to=127.0.1.254"))).isEqualTo("200");
        // After the truncate, the first range added gets id 1.
        assertThat(text(get("/PID?action=get")))
                .contains("<td class='id'>1</td><td class='ip_from'>127.0.1.1</td><td class='ip_to'>127.0.1.254</td>");
        assertThat(text(get("/PID?action=del&idDiap=1"))).isEqualTo("200");
        assertThat(text(get("/PID?action=del"))).isEqualTo("200");
        // The deleted range no longer appears in the listing.
        assertThat(text(get("/PID?action=get"))).doesNotContain("127.0.1.1");

        // чтение адреса: без нужных команд - значения по умолчанию; запись с переводом строки отклоняется
        assertThat(text(get("/EP"))).matches("[^;]+;[^;]+;[^;]*");
        // Reading the address gives three semicolon-separated fields, the last of which may be
        // empty; an address value with a line break in it is refused with the text FAIL.
        assertThat(text(get("/EP").param("new_ip", "127.0.0.1\nup reboot").param("new_mask", "255.0.0.0")
                .param("new_relay", "127.0.0.1"))).isEqualTo("FAIL");
    }

    @Test
    void liveDevicePage(@TempDir Path dir) throws Exception {
        // Raises the supply warning level to 50 for this test only; seed sets it back afterwards.
        db.update("UPDATE properties SET prop_value = '50' WHERE parameter = 'alertSupp'");
        String page = text(get("/DI?idDev=1"));
        // The live page combines SNMP data with the code descriptions. Splitting on the minLev row
        // marker gives 3 pieces, which means exactly two rows are flagged below 50: cyan at 45 and
        // magenta at 12.
        assertThat(page).contains("<b>Xerox VersaLink C405 Color MFP</b>",
                "<td class='type'>Тонер</td><td class='color'>magenta</td><td class='val'>12.0%</td>",
                "<td class='sn'>K1234567</td>", "<td>Front Cover</td><td>Крышка закрыта</td>",
                "<td>Rear Door Lock</td><td>Замок закрыт</td>", "Magenta toner is low</td><td>Тонер заканчивается",
                "<td>Расходные материалы</td>");
        // ниже alertSupp (50): голубой 45 и пурпурный 12
        assertThat(page.split("<tr class='minLev'>")).hasSize(3);
        // Device 2 shares the address but its serial number differs from what the printer reports,
        // so the page shows Offline; an id that does not exist gives the same answer.
        assertThat(text(get("/DI?idDev=2"))).isEqualTo("Offline");
        assertThat(text(get("/DI?idDev=99"))).isEqualTo("Offline");

        // особый уровень (-3), нет состояния крышки и поля предупреждения: строка пропускается, обход идет дальше
        String m = "1.3.6.1.2.1.43.", a = m + "18.1.1.", oids = Files.readString(Path.of("../stubs/printer/printer.oids"))
                .replace("11.1.1.9.1.1 INTEGER 80", "11.1.1.9.1.1 INTEGER -3").replace(m + "6.1.1.3.1.1 INTEGER 4\n", "")
                .replace(a + "9.1.1 TIMETICKS 8000000\n", "")
                + a + "3.1.2 INTEGER 4\n" + a + "4.1.2 INTEGER 11\n" + a + "7.1.2 INTEGER 1104\n"
                + a + "8.1.2 STRING Cyan toner is low\n" + a + "9.1.2 TIMETICKS 8000000\n";
        // A third printer on another address with the serial number and MAC the printer reports;
        // after the truncate it gets id 3.
        db.update("INSERT INTO printers (name, ip, sn, macAddress) VALUES ('C405', '127.0.0.9', '3TB123456', '001BA93C4D5E')");
        // The edited value list is written to the temporary directory and served by a second
        // printer, which is closed when the try block ends.
        try (PrinterStandIn odd = PrinterStandIn.start("127.0.0.9", Files.writeString(dir.resolve("odd.oids"), oids), null)) {
            // Incomplete entries are skipped and the rest still renders: magenta, the rear lock
            // and the newly added alert appear, while the black row and the first alert text do
            // not.
            assertThat(text(get("/DI?idDev=3"))).contains("<td class='color'>magenta</td><td class='val'>12.0%</td>",
                    "<td>Rear Door Lock</td><td>Замок закрыт</td>", "<td>Cyan toner is low</td>")
                    .doesNotContain("<td class='color'>black</td>", "Magenta toner");
        }
    }

    @Test
    void manualCheckOverSnmpVersions() throws Exception {
        // Shared SNMPv3 fields; the loop and the failing case only add the authentication
        // password.
        String v3 = "\"snmpVersion\": 3, \"login\": \"epuser\", \"authEncryptProtocol\": \"SHA\","
                + " \"exchangePassword\": \"privpass1\", \"exchangeEncryptionProtocol\": \"AES\", ";
        // Version 1 with an explicit community, version 2 with no community given, and version 3
        // with the right credentials must all read the same device data.
        for (String rq : List.of("\"snmpVersion\": 1, \"community\": \"public\"", "\"snmpVersion\": 2",
                v3 + "\"password\": \"authpass1\"")) {
            check("127.0.0.8", rq).andExpect(jsonPath("$.success").value(true))
                    .andExpect(jsonPath("$.device.sn").value("3TB123456"))
                    .andExpect(jsonPath("$.device.macAddress").value("001BA93C4D5E"))
                    .andExpect(jsonPath("$.device.model").value("Xerox VersaLink C405"))
                    .andExpect(jsonPath("$.device.vendor").value("Xerox"))
                    .andExpect(jsonPath("$.device.counter").value(12345))
                    .andExpect(jsonPath("$.device.sysDescr").value("Xerox VersaLink C405 Color MFP"))
                    .andExpect(jsonPath("$.device.p9100").value(true));
        }
        // A wrong v3 password must fail with the v3-specific message that names the address.
        check("127.0.0.8", v3 + "\"password\": \"wrongpass1\"").andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("Ошибка сбора данных с устройства нет ответа по SNMPv3 от 127.0.0.8:"
                        + " неверные учётные данные или устройство не отвечает"));
        // An address where no printer answers gives the plain "device unavailable" message.
        check("127.0.0.50", "\"snmpVersion\": 2").andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("Устройство недоступно"));
    }

    ResultActions check(String ip, String fields) throws Exception {
        // The JSON body is assembled as text, so the fields fragment must be valid JSON members
        // with no trailing comma.
        return mvc.perform(post("/api/printer/manual/check").contentType(MediaType.APPLICATION_JSON)
                .content("{\"ip\": \"" + ip + "\", " + fields + "}"));
    }
}
