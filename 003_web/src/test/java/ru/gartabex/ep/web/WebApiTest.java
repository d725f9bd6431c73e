/*
 * Exercises the /api/v2 REST endpoints end to end through MockMvc, using the full application
 * context and a real PostgreSQL schema, and checks both the JSON responses and the rows left in
 * the database. Before every test the seed step empties the shared tables, restarts their identity
 * sequences and inserts three printers, four print jobs, counter readings, one vendor and one
 * model, so tests can address rows by ids 1, 2 and 3. Requests go through call, which stamps a
 * fixed User-Agent, or through send, which also adds a JSON body; the audit test reads that header
 * back. A class-wide in-process SMTP server and a class-wide temporary directory support the mail
 * and file-download checks.
 */
package ru.gartabex.ep.web;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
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

import ru.gartabex.ep.web.widget.enums.Widgets;

/**
 * REST API 003 через контекст программы (WebStarter) на PostgreSQL ep003_test.
 */
@SpringBootTest(classes = WebStarter.class)
@AutoConfigureMockMvc
class WebApiTest {

    static final GreenMail SMTP = new GreenMail(new ServerSetup(3325, "127.0.0.7", "smtp"));

    /**
     * Static, so JUnit creates a single directory for the whole class; the file test writes
     * job.txt here and points the stored converted-path property at it.
     */
    @TempDir
    static Path psDir;

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate db;

    @BeforeAll
    static void startSmtp() {
        SMTP.start();
    }

    @AfterAll
    static void stopSmtp() {
        SMTP.stop();
    }

    @BeforeEach
    void seed() {
        // RESTART IDENTITY resets the sequences so every test sees ids starting at 1, which the
        // hard-coded ids in requests and JSON paths depend on. CASCADE also empties any tables
        // that reference these. The properties table is not listed, so its rows survive between
        // tests.
        db.execute("TRUNCATE printers, print_jobs, counterLog, suppliesLog, alerts, device_group, ips, nomenclature,"
                + " job_price, models, vendors, saved_queue, audit_log RESTART IDENTITY CASCADE");
        // After the reset these rows get ids 1, 2 and 3 in order; two have state 1 and one has
        // state 0.
        db.update("INSERT INTO printers (name, ip, state, snmp) VALUES ('HP M402', '127.0.0.7', 1, '2'),"
                + " ('Kyocera M2040', '127.0.0.50', 1, '2'), ('Xerox B210', '127.0.0.50', 0, '1')");
        // задания: 3 сегодня (3-е в последнюю минуту суток), 1 вчера
        db.update("INSERT INTO print_jobs (device_id, job_id, user_name, pages, copies, job_start_time, job_end_time)"
                + " SELECT 1, 'j' || g, 'ivanov', 1, 1, d, d FROM generate_series(1, 4) g,"
                + " LATERAL (SELECT CASE WHEN g = 4 THEN date_trunc('day', now()) - interval '12 hours'"
                + " WHEN g = 3 THEN date_trunc('day', now()) + interval '1439.5 minutes'"
                + " ELSE date_trunc('day', now()) + interval '1 minute' * g END AS d) t");
        // счетчики: сегодня 1-й +30, 2-й +10, выключенный 3-й +500 (не считается); вчера 1-й +10
        db.update("INSERT INTO counterLog (idDev, counterValue, timeSetValue) SELECT d, v,"
                + " date_trunc('day', now()) + interval '1 minute' * m FROM (VALUES (1, 100, 1), (1, 130, 2),"
                + " (2, 50, 1), (2, 60, 2), (3, 0, 1), (3, 500, 2), (1, 80, -720), (1, 90, -719)) t(d, v, m)");
        // The single vendor and model both get id 1, the model id that the price tests accept;
        // model 42 does not exist.
        db.update("INSERT INTO vendors (name) VALUES ('HP')");
        db.update("INSERT INTO models (vendor_id, name) VALUES (1, 'LaserJet M402')");
    }

    /**
     * Every request in the class goes through here, so each one carries User-Agent junit, which
     * the audit test expects to find in audit_log.user_agent.
     */
    ResultActions call(MockHttpServletRequestBuilder rq) throws Exception {
        return mvc.perform(rq.header("User-Agent", "junit"));
    }

    /**
     * Sets the JSON content type and body, then delegates to call so the header is still added.
     */
    ResultActions send(MockHttpServletRequestBuilder rq, String json) throws Exception {
        return call(rq.contentType(MediaType.APPLICATION_JSON).content(json));
    }

    @Test
    void dashboardWidgetsAndSums() throws Exception {
        // The list must hold seven widgets, and the first widget's dataUrl must point at the
        // DEVICE_ONLINE data endpoint.
        call(get("/api/v2/dashboard/list")).andExpect(jsonPath("$.widgets.length()").value(7))
                .andExpect(jsonPath("$.widgets[0].dataUrl").value("/api/v2/dashboard/data/DEVICE_ONLINE"));
        // Each Widgets constant must resolve to a data endpoint that answers 200 with its own id;
        // an unknown id answers 404.
        for (Widgets w : Widgets.values()) {
            call(get("/api/v2/dashboard/data/" + w.getId())).andExpect(status().isOk())
                    .andExpect(jsonPath("$.id").value(w.getId()));
        }
        call(get("/api/v2/dashboard/data/NO_SUCH")).andExpect(status().isNotFound());

        // Printers 1 and 2 have state 1 and printer 3 has state 0, which gives 2 online and 1
        // offline.
        call(get("/api/v2/dashboard/data/DEVICE_STATE"))
                .andExpect(jsonPath("$.widgetItems['Онлайн'].itemValue").value(2.0))
                .andExpect(jsonPath("$.widgetItems['Офлайн'].itemValue").value(1.0));
        // Jobs j1 and j2 end at 00:01 and 00:02 today, j3 at 23:59:30 today and j4 at noon
        // yesterday, so three jobs count as printed today. Job j3 shows that the last minute of
        // the day still counts as today.
        call(get("/api/v2/dashboard/data/PRINTED_JOBS"))
                .andExpect(jsonPath("$.widgetItems['Отпечатано'].itemValue").value(3.0));
        String today = LocalDate.now().toString();
        String yesterday = LocalDate.now().minusDays(1).toString();
        // The entry keyed by today's ISO date holds the same three jobs; yesterday's j4 falls
        // under another key.
        call(get("/api/v2/dashboard/data/WEEKLY_JOBS"))
                .andExpect(jsonPath("$.widgetItems['" + today + "'].itemValue").value(3.0));
        // There are seven daily entries. Today's value is printer 1's rise from 100 to 130 plus
        // printer 2's rise from 50 to 60, so 30 + 10 = 40. Printer 3's rise from 0 to 500 is left
        // out because that printer is switched off. Yesterday's readings of 80 and 90, at minutes
        // -720 and -719, give 10.
        call(get("/api/v2/dashboard/data/DAYS_OF_WEAK_COUNT"))
                .andExpect(jsonPath("$.widgetItems.length()").value(7))
                .andExpect(jsonPath("$.widgetItems.*[?(@.legendName == '" + today + "')].itemValue").value(40.0))
                .andExpect(jsonPath("$.widgetItems.*[?(@.legendName == '" + yesterday + "')].itemValue")
                        .value(10.0));
    }

    @Test
    void printersWithSeverityAndSupplies() throws Exception {
        // Printer 1 has two black toner rows, 80 then 75, and the expected level is 75, the later
        // value. Its type-4 black row with 5 does not replace that level. Printer 2's value 10,5
        // uses a decimal comma and must come back as 10.5. Printer 3 has no rows and gets an empty
        // map.
        db.update("INSERT INTO suppliesLog (devId, type, color, val, description) VALUES"
                + " (1, '3', 'black', '80', 'Black Toner'), (1, '3', 'black', '75', 'Black Toner'),"
                + " (1, '3', 'cyan', '50', 'Cyan Toner'), (1, '4', 'black', '5', 'Waste Toner'),"
                + " (2, '21', 'black', '10,5', 'Black Cartridge')");
        // 1-й: critical и warning -> CRITICAL; 2-й: warning, снятый critical -> WARNING; 3-й: нет -> NORMAL
        db.update("INSERT INTO alerts (devId, severityLevel, active) VALUES (1, '4', true), (1, '3', true),"
                + " (2, '4', true), (2, '3', false)");
        // Group 1 and its relation row make printer 1 report groupIds [1].
        db.update("INSERT INTO device_group (name) VALUES ('Офис')");
        db.update("INSERT INTO device_group_relation VALUES (1, 1)");

        // Printers come back in id order, so index 1 is Kyocera M2040.
        call(get("/api/v2/printers/get")).andExpect(jsonPath("$.length()").value(3))
                .andExpect(jsonPath("$[1].name").value("Kyocera M2040"));
        // Severities follow printers 1, 2 and 3. Printer 1 has two active alerts and is CRITICAL.
        // Printer 2 has one active and one inactive alert and is WARNING, so inactive rows do not
        // count. Printer 3 has no alerts and is NORMAL.
        call(get("/api/v2/printers/get-with-sup"))
                .andExpect(jsonPath("$[*].severity").value(org.hamcrest.Matchers.contains("CRITICAL", "WARNING",
                        "NORMAL")))
                .andExpect(jsonPath("$[0].groupIds").value(org.hamcrest.Matchers.contains(1)))
                .andExpect(jsonPath("$[0].colorsSupLevel.black.val").value(75.0))
                .andExpect(jsonPath("$[0].colorsSupLevel.cyan.val").value(50.0))
                .andExpect(jsonPath("$[1].colorsSupLevel.black.val").value(10.5))
                .andExpect(jsonPath("$[2].colorsSupLevel").isEmpty());

        // The alias is written to printers.alias and checked straight in the database. A
        // 300-character alias is refused with success false rather than with an error status.
        send(post("/api/v2/printers/set-aliases"), "{\"deviceId\": 2, \"alias\": \"Бухгалтерия\"}")
                .andExpect(jsonPath("$.success").value(true));
        assertThat(db.queryForObject("SELECT alias FROM printers WHERE id = 2", String.class))
                .isEqualTo("Бухгалтерия");
        send(post("/api/v2/printers/set-aliases"), "{\"deviceId\": 2, \"alias\": \"" + "x".repeat(300) + "\"}")
                .andExpect(jsonPath("$.success").value(false));
    }

    @Test
    void deviceGroups() throws Exception {
        // The two groups get ids 1 and 2 and are listed in creation order.
        send(post("/api/v2/device-group/save-group"), "{\"name\": \"Офис\"}").andExpect(status().isOk());
        send(post("/api/v2/device-group/save-group"), "{\"name\": \"Склад\", \"description\": \"1 этаж\"}");
        call(get("/api/v2/device-group/list")).andExpect(jsonPath("$[*].name").value(
                org.hamcrest.Matchers.contains("Офис", "Склад")));
        // Binds printer 1 to both groups, so it then reports two groups; unbinding group 1 leaves
        // only Склад.
        for (int group = 1; group <= 2; group++) {
            send(post("/api/v2/device-group/bind-device-group"), "{\"deviceId\": 1, \"groupId\": " + group + "}")
                    .andExpect(jsonPath("$.success").value(true));
        }
        call(get("/api/v2/device-group/device/1")).andExpect(jsonPath("$.length()").value(2));
        send(post("/api/v2/device-group/unbind-device-group"), "{\"deviceId\": 1, \"groupId\": 1}")
                .andExpect(jsonPath("$.success").value(true));
        call(get("/api/v2/device-group/device/1")).andExpect(jsonPath("$[*].name").value(
                org.hamcrest.Matchers.contains("Склад")));
        // Binding to group 99, which does not exist, gives success false instead of an error
        // status.
        send(post("/api/v2/device-group/bind-device-group"), "{\"deviceId\": 1, \"groupId\": 99}")
                .andExpect(jsonPath("$.success").value(false));
    }

    @Test
    void ipRanges() throws Exception {
        // The two ranges get ids 1 and 2. The update replaces range 1's bounds, and get-by-id
        // shows the new upper bound.
        send(post("/api/v2/ips/add"), "{\"ipFrom\": \"127.0.0.1\", \"ipTo\": \"127.0.0.20\"}");
        send(post("/api/v2/ips/add"), "{\"ipFrom\": \"127.0.1.1\", \"ipTo\": \"127.0.1.9\"}")
                .andExpect(status().isOk());
        call(get("/api/v2/ips/get-all")).andExpect(jsonPath("$.length()").value(2));
        send(post("/api/v2/ips/update"), "{\"id\": 1, \"ipFrom\": \"127.0.0.2\", \"ipTo\": \"127.0.0.30\"}");
        call(get("/api/v2/ips/get-by-id?id=1")).andExpect(jsonPath("$.ipTo").value("127.0.0.30"));
        call(delete("/api/v2/ips/delete?id=2")).andExpect(status().isOk());
        call(get("/api/v2/ips/get-all")).andExpect(jsonPath("$[*].id").value(org.hamcrest.Matchers.contains(1)));
        // After range 2 is deleted, fetching it still answers 200, but with an empty body instead
        // of 404.
        call(get("/api/v2/ips/get-by-id?id=2")).andExpect(status().isOk()).andExpect(content().string(""));
    }

    @Test
    void nomenclature() throws Exception {
        // Items 1 and 2 are added; the patch renames item 1 and the delete removes item 2.
        send(post("/api/v2/nomenclature/add"), "{\"itemName\": \"CF226A\", \"vendor\": \"HP\", \"type\": 3}");
        send(post("/api/v2/nomenclature/add"), "{\"itemName\": \"TK-1170\", \"vendor\": \"Kyocera\", \"type\": 3}")
                .andExpect(status().isOk());
        call(get("/api/v2/nomenclature/list")).andExpect(jsonPath("$.length()").value(2));
        send(patch("/api/v2/nomenclature/update"), "{\"id\": 1, \"itemName\": \"CF226X\", \"vendor\": \"HP\"}");
        call(get("/api/v2/nomenclature/get?id=1")).andExpect(jsonPath("$.itemName").value("CF226X"));
        call(delete("/api/v2/nomenclature/delete?id=2")).andExpect(status().isOk());
        call(get("/api/v2/nomenclature/list")).andExpect(jsonPath("$[*].itemName").value(
                org.hamcrest.Matchers.contains("CF226X")));
        // A deleted item reads back as an empty body, as with IP ranges.
        call(get("/api/v2/nomenclature/get?id=2")).andExpect(content().string(""));
    }

    @Test
    void pricesCheckPrinterAndModel() throws Exception {
        // printerId 0 is accepted alongside existing printer 1. Printer 99 or model 42, neither of
        // which exists, gives 400 on add and on update.
        send(post("/api/v2/price/add"), "{\"printerId\": 0, \"model\": 1, \"bwPrice\": 1.5}")
                .andExpect(status().isOk());
        send(post("/api/v2/price/add"), "{\"printerId\": 1, \"model\": 1, \"colorPrice\": 9}")
                .andExpect(status().isOk());
        send(post("/api/v2/price/add"), "{\"printerId\": 99, \"model\": 1}").andExpect(status().isBadRequest());
        send(post("/api/v2/price/add"), "{\"printerId\": 1, \"model\": 42}").andExpect(status().isBadRequest());
        send(post("/api/v2/price/update"), "{\"id\": 1, \"printerId\": 0, \"model\": 42}")
                .andExpect(status().isBadRequest());
        // Moves price 1 to printer 2 with bwPrice 2; the list then shows it first with those
        // values.
        send(post("/api/v2/price/update"), "{\"id\": 1, \"printerId\": 2, \"model\": 1, \"bwPrice\": 2}")
                .andExpect(status().isOk());
        call(get("/api/v2/price/all")).andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[0].printerId").value(2)).andExpect(jsonPath("$[0].bwPrice").value(2.0));
        // Deleting price 2 succeeds once; a second delete of the same id answers 404.
        call(post("/api/v2/price/delete-by-id/2")).andExpect(status().isOk());
        call(post("/api/v2/price/delete-by-id/2")).andExpect(status().isNotFound());
    }

    @Test
    void queues() throws Exception {
        // Queues q1 and q2 are bound to printers 1 and 2; the second queue's device resolves to
        // Kyocera M2040.
        for (String q : new String[] {"{\"name\": \"q1\", \"printer\": 1}", "{\"name\": \"q2\", \"printer\": 2}"}) {
            send(post("/api/v2/queues/create-queues"), q).andExpect(jsonPath("$.result").value("Queue created"));
        }
        // A second request named q1 without a printer is rejected with 400.
        send(post("/api/v2/queues/create-queues"), "{\"name\": \"q1\"}").andExpect(status().isBadRequest());
        call(get("/api/v2/queues/get-queues")).andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[1].device.name").value("Kyocera M2040"));
        // Deleting queue 1 twice shows that the second delete answers 404.
        call(delete("/api/v2/queues/delete?id=1")).andExpect(jsonPath("$.result").value("Queue deleted"));
        call(delete("/api/v2/queues/delete?id=1")).andExpect(status().isNotFound());
    }

    @Test
    void licenseMailFilesBuildInfo() throws Exception {
        // The seed stores no license, and the endpoint reports it as not valid.
        call(get("/api/v2/license/get")).andExpect(jsonPath("$.valid").value(false));

        // A well-formed address leads to a message with subject Welcome reaching the in-process
        // SMTP server; a malformed one answers 500 with the text Unable send email.
        call(get("/api/v2/email/send?email=admin@example.test")).andExpect(content().string("Check Inbox"));
        assertThat(SMTP.getReceivedMessages()).extracting(m -> m.getSubject()).contains("Welcome");
        call(get("/api/v2/email/send?email=not an address")).andExpect(status().isInternalServerError())
                .andExpect(content().string("Unable send email"));

        // The seed does not truncate properties, so this update also changes the row for the tests
        // that follow. The stored value is the temp directory with a trailing slash.
        Files.writeString(psDir.resolve("job.txt"), "converted job");
        db.update("UPDATE properties SET prop_value = ? WHERE parameter = 'eyeprint.ps.converted.path'",
                psDir + "/");
        call(get("/api/v2/fileloader/job.txt")).andExpect(content().string("converted job"));
        // A parent-directory name and a missing file both make perform throw rather than return an
        // error status. The name is passed as the assertion message to show which case failed.
        for (String bad : new String[] {"..", "missing.txt"}) {
            assertThrows(Exception.class, () -> call(get("/api/v2/fileloader/{f}", bad)), bad);
        }

        // In this test setup, build info reports artifact eyeprint-web and build number local.
        call(get("/api/v2/build-info")).andExpect(jsonPath("$.artifact").value("eyeprint-web"))
                .andExpect(jsonPath("$.buildNumber").value("local"));
    }

    @Test
    void auditRowsForSuccessAndFailure() throws Exception {
        // Three audited calls follow. The first is a successful nomenclature add. The second
        // deletes IP range 5, which does not exist, yet is logged with success true and
        // resource_id 5. The third is an add with a 600-character name, which throws and is logged
        // with success false and an error message. Neither add carries a resource id, which shows
        // as null.
        send(post("/api/v2/nomenclature/add"), "{\"itemName\": \"CF226A\", \"vendor\": \"HP\"}");
        call(delete("/api/v2/ips/delete?id=5"));
        assertThrows(Exception.class, () -> send(post("/api/v2/nomenclature/add"),
                "{\"itemName\": \"" + "x".repeat(600) + "\"}"));

        var rows = db.queryForList("SELECT * FROM audit_log ORDER BY id");
        assertThat(rows).extracting(r -> r.get("event_type") + " " + r.get("action") + " " + r.get("resource_type")
                + " " + r.get("resource_id") + " " + r.get("success")).containsExactly(
                "NOMENCLATURE_CHANGE CREATE NOMENCLATURE null true",
                "CONFIG_NETWORK_CHANGE DELETE NETWORK 5 true",
                "NOMENCLATURE_CHANGE CREATE NOMENCLATURE null false");
        // The first row carries the User-Agent set by call and MockMvc's default remote address
        // 127.0.0.1. It has no login, since no user is authenticated, and its details include the
        // item name.
        Map<String, Object> first = rows.get(0);
        assertThat(first.get("user_agent")).isEqualTo("junit");
        assertThat(first.get("source_ip")).isEqualTo("127.0.0.1");
        assertThat(first.get("user_login")).isNull();
        assertThat((String) first.get("details")).contains("CF226A");
        assertThat(rows.get(2).get("error_message")).isNotNull();
    }
}
