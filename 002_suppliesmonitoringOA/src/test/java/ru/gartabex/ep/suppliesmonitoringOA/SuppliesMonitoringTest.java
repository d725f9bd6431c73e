package ru.gartabex.ep.suppliesmonitoringOA;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import ru.gartabex.ep.dto.NomenclatureDto;
import ru.gartabex.ep.stubs.printer.PrinterStandIn;
import ru.gartabex.ep.suppliesmonitoringOA.dao.SuppliesMonitoringDao;
import ru.gartabex.ep.suppliesmonitoringOA.old.classes.SqlExec;
import ru.gartabex.ep.suppliesmonitoringOA.old.classes.SuppliesMonitoringOA;
import ru.gartabex.ep.suppliesmonitoringOA.old.classes.WalkerInSupplies;
import ru.gartabex.ep.suppliesmonitoringOA.old.classes.WalkerInSuppliesDTO;

/** Мониторинг расходников против принтера-заглушки (127.0.0.4), PostgreSQL, MariaDB и SMTP GreenMail. */
@SpringBootTest
class SuppliesMonitoringTest {

    static final String IP = "127.0.0.4";
    /**
     * Matches the HEX value written by printerState; device rows that carry this MAC and serial
     * SN0001 are the only ones the walks accept.
     */
    static final String MAC = "001B2C3D4E5F";
    static final String SUP = "1.3.6.1.2.1.43.11.1.1.";
    @TempDir
    static Path dir;
    static Path oids;
    static PrinterStandIn printer;
    static GreenMail smtp;
    /**
     * Counts file rewrites so every write gets a later modification time than the one before.
     */
    static int tick;

    @Autowired
    JdbcTemplate db;
    @Autowired
    SuppliesMonitoringDao dao;
    @Autowired
    SuppliesWorker worker;
    @Autowired
    WalkerInSupplies oldWalker;
    @Value("${mib.path}")
    String mib;
    @Value("${legacy.url}")
    String legacyUrl;

    @BeforeAll
    static void up() throws Exception {
        oids = dir.resolve("printer.oid");
        printerState(50, 70, 12345);
        printer = PrinterStandIn.start(IP, oids, null);
        smtp = new GreenMail(new ServerSetup(3025, IP, ServerSetup.PROTOCOL_SMTP));
        smtp.start();
    }

    @AfterAll
    static void down() {
        printer.close();
        smtp.stop();
    }

    @BeforeEach
    void clean() {
        // CASCADE also empties any tables that reference these, so no leftover rows break the
        // counts.
        db.execute("TRUNCATE printers, suppliesLog, nomenclature, stock, stock_log, supplies_changes_log, counterLog CASCADE");
    }

    /** Принтер: тонер (черный) и бункер отработанного тонера, уровни из 100, счетчик отпечатков. */
    static void printerState(int toner, int waste, long counter) throws Exception {
        // Describes two supplies at index 1 and 2, each with maximum 100; toner and waste set
        // their current levels, so printerState(40, 70, ...) changes only the first supply's
        // level.
        Files.writeString(oids, String.join("\n",
                "1.3.6.1.2.1.2.2.1.6.1 HEX 00 1b 2c 3d 4e 5f",
                "1.3.6.1.2.1.43.5.1.1.17.1 STRING SN0001",
                "1.3.6.1.2.1.43.10.2.1.4.1.1 COUNTER32 " + counter,
                SUP + "2.1.1 INTEGER 1", SUP + "2.1.2 INTEGER 1",
                SUP + "3.1.1 INTEGER 1", SUP + "3.1.2 INTEGER 0",
                SUP + "5.1.1 INTEGER 3", SUP + "5.1.2 INTEGER 4",
                SUP + "6.1.1 STRING Black Cartridge CF259A", SUP + "6.1.2 STRING Waste Toner Box",
                SUP + "8.1.1 INTEGER 100", SUP + "8.1.2 INTEGER 100",
                SUP + "9.1.1 INTEGER " + toner, SUP + "9.1.2 INTEGER " + waste,
                "1.3.6.1.2.1.43.12.1.1.4.1.1 STRING black"), StandardCharsets.UTF_8);
        // tick gives 1000 ms, 2000 ms and so on, a strictly increasing time.
        Files.setLastModifiedTime(oids, FileTime.fromMillis(++tick * 1000L));
    }

    /** Правка файла объектов принтера: from -> to. */
    static void edit(String from, String to) throws Exception {
        // Every occurrence of from is replaced; if from is absent the content stays the same but
        // the time still moves forward.
        Files.writeString(oids, Files.readString(oids).replace(from, to));
        Files.setLastModifiedTime(oids, FileTime.fromMillis(++tick * 1000L));
    }

    long device(String sn, String mac) {
        return db.queryForObject("INSERT INTO printers (name, ip, sn, macAddress, vendor, snmp, state) " +
                "VALUES ('HP LaserJet M404', ?, ?, ?, 'HP', '2', 1) RETURNING id", Long.class, IP, sn, mac);
    }

    /** SuppliesWorker.devRun: то, что start() делает с устройством за проверкой лицензии. */
    void devRun(long id) {
        // Looks the device up among dao.getListDevice() results; orElseThrow fails the test if the
        // row is not listed.
        ReflectionTestUtils.invokeMethod(worker, "devRun",
                dao.getListDevice().stream().filter(d -> d.getId() == id).findAny().orElseThrow());
    }

    int count(String sql, Object... args) {
        // The argument is appended after FROM, so callers pass a table plus an optional WHERE
        // clause whose placeholders args fill.
        return db.queryForObject("SELECT count(*) FROM " + sql, Integer.class, args);
    }

    @Test
    void licenceGateRefusesAndNothingIsCollected() throws Exception {
        // With the license refused, start() writes no level or counter rows.
        long id = device("SN0001", MAC);
        worker.start();
        assertEquals(0, count("suppliesLog WHERE devId = ?", id));
        assertEquals(0, count("counterLog"));
        // старый main: без лицензии цикл не начинается
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> SuppliesMonitoringOA.main(new String[0]));
    }

    @Test
    void walkLogsLevelsAndWritesOffReplacedSupplies() throws Exception {
        printerState(50, 70, 12345);
        long id = device("SN0001", MAC);
        // The first walk creates one nomenclature row per supply and one linked level row each;
        // the toner at 50 of 100 is logged as '50.0', and the counter 12345 goes both to printers
        // and to counterLog.
        devRun(id);
        assertEquals(2, count("nomenclature WHERE device_id = ? AND vendor = 'HP'", id));
        assertEquals(2, count("suppliesLog WHERE devId = ? AND nomenclature_id IS NOT NULL", id));
        assertEquals(1, count("suppliesLog WHERE devId = ? AND type = '3' AND color = 'black' AND val = '50.0'", id));
        assertEquals(12345L, db.queryForObject("SELECT counter FROM printers WHERE id = ?", Long.class, id));
        assertEquals(1, count("counterLog WHERE idDev = ? AND counterValue = 12345", id));

        // A second walk with unchanged values adds nothing: the totals stay at 2 and 1.
        devRun(id); // ничего не изменилось
        assertEquals(2, count("suppliesLog"));
        assertEquals(1, count("counterLog"));

        int toner = db.queryForObject("SELECT id FROM nomenclature WHERE type = 3", Integer.class);
        // Two toner units are put in stock so that a later replacement has something to write off.
        db.update("INSERT INTO stock (item_id, item_count) VALUES (?, 2)", toner);
        // The toner falls 50 to 40 and the counter rises to 12400: one more level row and one more
        // counter row, but no stock_log row, so a falling level is not read as a replacement.
        printerState(40, 70, 12400); // расход: только запись уровня
        devRun(id);
        assertEquals(3, count("suppliesLog"));
        assertEquals(2, count("counterLog"));
        assertEquals(0, count("stock_log"));

        // Both levels rise (toner 40 to 100, waste 70 to 90), which counts as two replacements:
        // two level rows (5 in all), toner stock down from 2 to 1 with a write-off row, and a
        // 'Попытка списания' row for the waste bin, which has no stock.
        printerState(100, 90, 12400); // замена обоих: тонер есть на складе, бункера нет
        devRun(id);
        assertEquals(5, count("suppliesLog"));
        assertEquals(1L, db.queryForObject("SELECT item_count FROM stock", Long.class));
        assertEquals(1, count("supplies_changes_log WHERE dev_id = ? AND type = '3'", id));
        assertEquals(1, count("stock_log WHERE item_id = ? AND write_off_device = ? AND request_description LIKE 'Списание%'",
                toner, id));
        assertEquals(1, count("stock_log WHERE item_id <> ? AND request_description LIKE 'Попытка списания%'", toner));
        assertEquals(2, count("stock_log"));
    }

    @Test
    void supplyWithoutLevelIsSkippedAndTheRestLogged() throws Exception {
        printerState(50, 70, 12345);
        // Removing the toner's level line leaves only the waste bin logged, at '70.0'.
        edit(SUP + "9.1.1 INTEGER 50\n", ""); // у тонера нет уровня
        long id = device("SN0001", MAC);
        devRun(id);
        assertEquals(1, count("suppliesLog WHERE devId = ? AND type = '4' AND val = '70.0'", id));
        printerState(50, 70, 12345);
        // With the toner's maximum set to 0, no type '3' level row is written.
        edit(SUP + "8.1.1 INTEGER 100", SUP + "8.1.1 INTEGER 0"); // максимум тонера 0
        devRun(id);
        assertEquals(0, count("suppliesLog WHERE type = '3'"));
        // descriptionDelimiter is expected to map key "PN" to the "P/N CF259A" part of a
        // description that also holds an S/N part.
        assertEquals("P/N CF259A", WalkerInSuppliesWithDTO.descriptionDelimiter("Toner S/N 12 P/N CF259A").get("PN"));
    }

    @Test
    void otherDeviceAtAddressIsNotWalked() throws Exception {
        long otherSn = device("SN9999", MAC);
        long otherMac = device("SN0001", "001B2C3D4E00");
        devRun(otherSn);
        devRun(otherMac);
        assertEquals(0, count("suppliesLog"));
        assertEquals(0, count("printers WHERE counter <> 0"));
    }

    @Test
    void criticalSuppliesMail() throws Exception {
        // A threshold of 10 and the mail recipient are read from the properties table.
        db.update("UPDATE properties SET prop_value = '10' WHERE parameter = 'eyeprint.supplies.critical.val'");
        db.update("UPDATE properties SET prop_value = 'admin@eyeprint.test' WHERE parameter = 'eyeprint.supplies.email.for.info'");
        // Device 101 has readings '80.0' and '5,5' (comma decimal) and device 202 has '60.0'; the
        // mail is expected to cite 5.5 for 101 and to leave out 202, which is above the threshold.
        db.update("INSERT INTO suppliesLog (devId, type, color, val, description) VALUES (101, '3', 'black', '80.0', 'T1'), " +
                "(101, '3', 'black', '5,5', 'T1'), (202, '3', 'cyan', '60.0', 'T2')");
        smtp.purgeEmailFromAllMailboxes();
        worker.startEmailInfo();
        MimeMessage[] sent = smtp.getReceivedMessages();
        assertEquals(1, sent.length);
        assertEquals("admin@eyeprint.test", sent[0].getAllRecipients()[0].toString());
        String body = GreenMailUtil.getBody(sent[0]);
        assertTrue(body.contains("device 101") && body.contains("5.5") && !body.contains("device 202"), body);

        // After a newer '100.0' reading for device 101 the test expects no second mail, so the
        // earlier 5.5 no longer triggers an alert.
        db.update("INSERT INTO suppliesLog (devId, type, color, val, description) VALUES (101, '3', 'black', '100.0', 'T1')");
        worker.startEmailInfo(); // все уровни выше порога: письма нет
        assertEquals(1, smtp.getReceivedMessages().length);
    }

    @Test
    void legacyWalkersWork() throws Exception {
        printerState(50, 70, 777);
        long id = device("SN0001", MAC);
        // The legacy walker takes the device id, address and MIB path as strings; checkCounter
        // then stores 777 in printers.
        assertTrue(oldWalker.checkDev(String.valueOf(id), IP, mib));
        oldWalker.checkCounter(String.valueOf(id), IP, mib);
        assertEquals(777L, db.queryForObject("SELECT counter FROM printers WHERE id = ?", Long.class, id));
        assertEquals("black", oldWalker.getAllSupplies(mib).get(0).get("color"));

        // The database name is stripped from the URL so the connection works before ep_legacy_test
        // exists and can create it.
        try (Connection c = DriverManager.getConnection(legacyUrl.replace("ep_legacy_test", ""), "root", "");
             Statement st = c.createStatement()) {
            st.execute("CREATE DATABASE IF NOT EXISTS ep_legacy_test");
            st.execute("USE ep_legacy_test");
            // The script is split on ';', so no statement in it may contain a semicolon; the blank
            // piece after the last ';' is skipped.
            for (String sql : new String(getClass().getResourceAsStream("/legacy-mysql.sql").readAllBytes(),
                    StandardCharsets.UTF_8).split(";")) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
            st.execute("DELETE FROM suppliesLog");
            WalkerInSuppliesDTO legacy = new WalkerInSuppliesDTO();
            // ip and devId are public fields that must be set before getAllSupplies.
            legacy.ip = IP;
            legacy.devId = "7";
            assertEquals(2, legacy.getAllSupplies(legacyUrl, "root", "", mib).size());
            // A repeat call with the same levels must add no rows: the count for devId 7 stays 2.
            legacy.getAllSupplies(legacyUrl, "root", "", mib); // уровни те же: новых строк нет
            ResultSet rs = st.executeQuery("SELECT count(*), max(color) FROM suppliesLog WHERE devId = 7");
            rs.next();
            assertEquals(2, rs.getInt(1));
            assertEquals("black", rs.getString(2));

            // Without a description the toner drops out of both walkers' results, leaving one
            // supply.
            edit(SUP + "6.1.1 STRING Black Cartridge CF259A\n", ""); // у тонера нет описания
            assertEquals(1, oldWalker.getAllSupplies(mib).size());
            assertEquals(1, legacy.getAllSupplies(legacyUrl, "root", "", mib).size());
            // The remaining supply now points at colorant 2, which has no row, so its color comes
            // back as an empty string.
            edit(SUP + "3.1.2 INTEGER 0", SUP + "3.1.2 INTEGER 2"); // красителя 2 нет
            assertEquals("", legacy.getAllSupplies(legacyUrl, "root", "", mib).get(0).get("color"));

            st.execute("DELETE FROM nomenclature");
            SqlExec sql = new SqlExec(legacyUrl, "root", "");
            // A nomenclature item with only an article set is expected to be written with NULL
            // custom_description and type.
            sql.writeNomenclature(NomenclatureDto.builder().article("HP_T").build());
            sql.conDest();
            rs = st.executeQuery("SELECT count(*) FROM nomenclature WHERE custom_description IS NULL AND type IS NULL");
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
    }
}
