/*
 * Calls the services and DAOs of the application context directly, without HTTP, against the test
 * database: stock changes and their audit, the supplies change log, supply, alert and counter
 * queries, filters, reports with Excel export, user and device groups, print permissions, SNMP
 * credentials and FTP and SFTP downloads. Before each test the tables are truncated with RESTART
 * IDENTITY, and two printers and two users are inserted, so ids 1 and 2 are fixed. FROM and TO
 * span the last day up to an hour ahead, so rows stamped now() or a few hours back fall inside and
 * rows three days old fall outside. The FTP and SFTP servers are started only inside the download
 * test and stopped in its finally block.
 */
package ru.gartabex.ep.web;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.FileSystemUtils;

import ru.gartabex.ep.dto.AlertDeviceDto;
import ru.gartabex.ep.dto.CounterDeviceDto;
import ru.gartabex.ep.dto.CounterReportItem;
import ru.gartabex.ep.dto.PrintJob;
import ru.gartabex.ep.dto.PrintPermissionDto;
import ru.gartabex.ep.dto.StockDto;
import ru.gartabex.ep.dto.StorageDto;
import ru.gartabex.ep.dto.SuppliesDTO;
import ru.gartabex.ep.dto.SuppliesGetSupDto;
import ru.gartabex.ep.dto.SuppliesUnit;
import ru.gartabex.ep.dto.printer.SnmpCredentialDto;
import ru.gartabex.ep.web.dao.StockDao;
import ru.gartabex.ep.web.dao.StockLogDao;
import ru.gartabex.ep.web.dao.StorageDao;
import ru.gartabex.ep.web.dao.SuppliesChangesLogDao;
import ru.gartabex.ep.web.dao.UserPrintPermissionDao;
import ru.gartabex.ep.web.dto.ReportRs;
import ru.gartabex.ep.web.dto.StockChangeRq;
import ru.gartabex.ep.web.dto.StockChangeType;
import ru.gartabex.ep.web.dto.UserDeviceGroupBind;
import ru.gartabex.ep.web.dto.UserGroupDto;
import ru.gartabex.ep.web.service.AlertService;
import ru.gartabex.ep.web.service.CounterService;
import ru.gartabex.ep.web.service.FilterService;
import ru.gartabex.ep.web.service.FtpFileDownloadService;
import ru.gartabex.ep.web.service.ReportService;
import ru.gartabex.ep.web.service.ScpFileDownloadService;
import ru.gartabex.ep.web.service.SnmpCredentialService;
import ru.gartabex.ep.web.service.StockMovingSrv;
import ru.gartabex.ep.web.service.SuppliesService;
import ru.gartabex.ep.web.service.UserDeviceGroupService;
import ru.gartabex.ep.web.service.UserGroupService;
import ru.gartabex.ep.web.srv.ExcelFileProcessor;
import ru.gartabex.ep.web.srv.ExcelReportProcessor;
import ru.linologi.auth.dto.User;

/**
 * Службы 003 без маршрута на бинах контекста программы (WebStarter), PostgreSQL ep003_test;
 * серверы FTP и SFTP на 127.0.0.11 (порты 21 и 22: службы их не меняют).
 */
@SpringBootTest(classes = WebStarter.class)
class ServicesTest {

    /**
     * Loopback host that both embedded file servers bind to; the download services are called with
     * this same host.
     */
    static final String HOST = "127.0.0.11";
    /**
     * FROM and TO are computed once when the class loads, so rows stamped now() fall inside the
     * window only while the run finishes within the hour after that.
     */
    static final LocalDateTime FROM = LocalDateTime.now().minusDays(1);
    static final LocalDateTime TO = LocalDateTime.now().plusHours(1);

    @Autowired JdbcTemplate db;
    @Autowired StockMovingSrv stockMoving;
    @Autowired StockDao stockDao;
    @Autowired StockLogDao stockLogDao;
    @Autowired StorageDao storageDao;
    @Autowired SuppliesChangesLogDao changesLogDao;
    @Autowired SuppliesService suppliesService;
    @Autowired AlertService alertService;
    @Autowired CounterService counterService;
    @Autowired FilterService filterService;
    @Autowired ReportService reportService;
    @Autowired ExcelReportProcessor excelReport;
    @Autowired ExcelFileProcessor excelFile;
    @Autowired UserGroupService userGroups;
    @Autowired UserDeviceGroupService userDeviceGroups;
    @Autowired UserPrintPermissionDao permissions;
    @Autowired SnmpCredentialService credentials;
    @Autowired FtpFileDownloadService ftp;
    @Autowired ScpFileDownloadService sftp;
    /**
     * Local directory the download services write into; the download test deletes and recreates
     * it.
     */
    @Value("${download.path}") String downloadPath;

    @BeforeEach
    void seed() {
        // The properties table is not in this list, so settings persist between runs;
        // reportsAndExcel uses an upsert for that reason.
        db.execute("TRUNCATE printers, print_jobs, counterLog, suppliesLog, alerts, nomenclature, storage, stock,"
                + " stock_log, supplies_changes_log, models, vendors, usr, user_group, device_group, snmp_credential,"
                + " audit_log RESTART IDENTITY CASCADE");
        // The first printer has an alias and the second does not, so reports show the alias for id
        // 1 and the name for id 2.
        db.update("INSERT INTO printers (name, alias, ip, state) VALUES ('HP M402', 'Бухгалтерия', '127.0.0.50', 1),"
                + " ('Kyocera M2040', NULL, '127.0.0.50', 1)");
        // The users get ids 1 and 2, which the storages, group relations and permissions below
        // refer to.
        db.update("INSERT INTO usr (username, first_name, last_name) VALUES ('ivanov', 'Иван', 'Иванов'),"
                + " ('petrov', 'Пётр', 'Петров')");
    }

    /**
     * Builds a manual decrease request that always writes off to device 1.
     */
    static StockChangeRq decrease(int stockId, long count, String comment) {
        StockChangeRq rq = new StockChangeRq();
        rq.setType(StockChangeType.DECREASE);
        rq.setStockItemId(stockId);
        rq.setCount(count);
        rq.setDeviceId(1);
        rq.setComment(comment);
        return rq;
    }

    @Test
    void stockDecreaseLoggedAuditedFailureAuditedStorageWithStockKept() throws Exception {
        // Items 1 and 2; their bar codes come back as the article of the stock rows.
        db.update("INSERT INTO nomenclature (item_name, vendor, bar_code) VALUES ('CF226A', 'HP', '111'),"
                + " ('TK-1170', 'Kyocera', '222')");
        // Storage 1 has user 1 as its responsible person; storage 2 starts empty and without one.
        storageDao.addStorage(StorageDto.builder().storageName("Главный").address("Офис").responsiblePerson(1L).build());
        storageDao.addStorage(StorageDto.builder().storageName("Пустой").build());
        // Stock row 1 holds 10 of item 1 and row 2 holds 4 of item 2, both in storage 1.
        stockDao.addNewStockItem(StockDto.builder().itemId(1).itemCount(10).storageId(1).build());
        stockDao.addNewStockItem(StockDto.builder().itemId(2).itemCount(4).storageId(1).build());

        // 4 − 3 leaves 1 of item 2; item 1 stays at 10.
        stockMoving.changeStock(decrease(2, 3, "замена тонера"));
        assertThat(stockDao.getStockItems()).extracting(StockDto::getArticle, StockDto::getItemCount,
                StockDto::getStorageName).containsExactlyInAnyOrder(tuple("111", 10L, "Главный"),
                tuple("222", 1L, "Главный"));
        // One log entry records the item, the device written off to and the comment; its change
        // type is stored as MANUAL.
        assertThat(stockLogDao.getLogByDate(FROM, TO)).singleElement().extracting(StockDto::getItemId,
                StockDto::getWriteOffDevice, StockDto::getRequestDescription).containsExactly(2, 1L, "замена тонера");
        assertThat(db.queryForObject("SELECT change_type FROM stock_log", String.class)).isEqualTo("MANUAL");

        // ошибка записи (слишком длинный комментарий): в аудите с ошибкой, наружу - исключение, остаток прежний
        assertThatThrownBy(() -> stockMoving.changeStock(decrease(1, 1, "x".repeat(2000))))
                .hasMessage("Ошибка записи сообщения в БД");
        // The write with a 2000-character comment fails, and the count must remain 10, so the
        // decrease is not applied in part.
        assertThat(stockDao.getStockItem(1).getItemCount()).isEqualTo(10);
        // Both attempts are audited in order: the first as a success without an error message, the
        // failed one with success false and an error message present.
        assertThat(db.queryForList("SELECT * FROM audit_log ORDER BY id")).extracting(r -> r.get("event_type") + " "
                + r.get("action") + " " + r.get("resource_id") + " " + r.get("success") + " "
                + (r.get("error_message") != null)).containsExactly(
                "STOCK_MANUAL_CHANGE DECREASE 2 true false", "STOCK_MANUAL_CHANGE DECREASE 1 false true");

        // Storage 1 still holds stock, so deleting it throws IllegalStateException.
        assertThatThrownBy(() -> storageDao.deleteStorage(1)).isInstanceOf(IllegalStateException.class);
        storageDao.updateStorage(StorageDto.builder().id(2).storageName("Резерв").responsiblePerson(2L).build());
        // The responsible person id resolves to the username of user 2.
        assertThat(storageDao.getStorage(2).getResponsiblePersonName()).isEqualTo("petrov");
        storageDao.deleteStorage(2);
        // After deleting storage 2, only storage 1 is left, with the username of user 1 as its
        // responsible person.
        assertThat(storageDao.getStorages()).extracting(StorageDto::getStorageName, StorageDto::getResponsiblePersonName)
                .containsExactly(tuple("Главный", "ivanov"));
    }

    @Test
    void suppliesChangesLog() {
        for (String color : List.of("black", "cyan")) {
            // Two entries for device 1 get ids 1 and 2; the entry for device 2 becomes id 3.
            changesLogDao.addNewChangeLogItem(SuppliesDTO.builder().devId(1L).type("3").color(color)
                    .description("Toner").sn("SN-" + color).timeInsert(new Date()).build());
        }
        changesLogDao.addNewChangeLogItem(SuppliesDTO.builder().devId(2L).type("21").color("black")
                .timeInsert(new Date()).build());
        assertThat(changesLogDao.getChangeLogByDate(FROM, TO)).hasSize(3);
        // Updates entry 2 by id, changing its color and serial number.
        changesLogDao.updateChangeLogItemById(SuppliesDTO.builder().id(2L).devId(1L).type("3").color("yellow")
                .sn("SN-2").timeInsert(new Date()).build());
        changesLogDao.deleteById(1);
        // After deleting entry 1, device 1 has only the updated entry left.
        assertThat(changesLogDao.getChangeLogByDevId(1)).extracting(SuppliesDTO::getType, SuppliesDTO::getColor,
                SuppliesDTO::getSn).containsExactly(tuple("3", "yellow", "SN-2"));
    }

    @Test
    void suppliesAlertsCountersFilters() {
        // The readings include a comma decimal "75,5", a negative level, a reading three days old,
        // another unit type and type 4, plus one reading for device 2.
        db.update("INSERT INTO suppliesLog (devId, type, color, val, timeInsert) VALUES"
                + " (1, '3', 'black', '80', now() - interval '2 hour'), (1, '3', 'black', '75,5', now() - interval '1 hour'),"
                + " (1, '3', 'black', '-2', now()), (1, '3', 'black', '99', now() - interval '3 day'),"
                + " (1, '9', 'black', '60', now()), (1, '4', 'black', '50', now()), (2, '3', 'black', '10', now())");
        // Only 80 and 75.5 remain, in time order: the negative reading, the old one and the other
        // device are left out.
        assertThat(suppliesService.getSup(1, 3, "black", FROM, TO)).extracting(SuppliesGetSupDto::getVal)
                .containsExactly(80f, 75.5f);
        // Type 3 keeps its two valid readings and type 9 has one, each with its Russian name; type
        // 4 forms no unit.
        assertThat(suppliesService.getUnitsWithSup(1, FROM, TO)).extracting(SuppliesUnit::getType,
                SuppliesUnit::getNameRus, u -> u.getSupplies().size())
                .containsExactlyInAnyOrder(tuple("3", "Тонер", 2), tuple("9", "Фотобарабан", 1));

        db.update("INSERT INTO alerts (devId, alertCode, description, timeInsert) VALUES (1, '8', 'a', now()),"
                + " (1, '1101', 'b', now()), (2, '3', 'c', now()), (1, '13', 'old', now() - interval '3 day'),"
                + " (1, '808', 'd', now())");
        // A null end bound is accepted. The three-day-old alert and device 2 are excluded, and the
        // three alerts sharing one now() stamp come back in reverse insertion order.
        assertThat(alertService.getAlert("1", FROM, null)).extracting(AlertDeviceDto::getAlertDescription)
                .containsExactly("d", "b", "a");

        // Readings are inserted out of time order on purpose.
        db.update("INSERT INTO counterLog (idDev, counterValue, timeSetValue) VALUES (1, 120, now() - interval '1 hour'),"
                + " (1, 100, now() - interval '2 hour'), (1, 50, now() - interval '3 day'), (2, 7, now())");
        // The log comes back in ascending time order: 100, which is two hours old, before 120,
        // which is one hour old; the three-day-old reading and device 2 are excluded.
        assertThat(counterService.getCounterLog(1, FROM, TO)).extracting(CounterDeviceDto::getCounterValue)
                .containsExactly(100L, 120L);

        db.update("INSERT INTO vendors (name) VALUES ('Xerox'), ('HP')");
        db.update("INSERT INTO models (vendor_id, name, technology, format, color) VALUES"
                + " (1, 'B210', 'laser', 'A4', 'mono'), (2, 'M402', 'laser', 'A4', 'mono'), (2, 'T830', 'jet', 'A0', 'color')");
        // Each filter list holds the distinct values sorted alphabetically, so the two models that
        // share technology, format and color add only one entry for each.
        var filters = filterService.getFilters();
        assertThat(List.of(filters.getVendor(), filters.getTechnology(), filters.getFormat(), filters.getColors()))
                .containsExactly(List.of("HP", "Xerox"), List.of("jet", "laser"), List.of("A0", "A4"),
                        List.of("color", "mono"));
    }

    /**
     * Reads every row of the first sheet as text. getStringCellValue throws on numeric cells, so
     * the assertions also prove that the export writes ids and counts as text.
     */
    static List<List<String>> rows(Workbook wb) {
        Sheet sheet = wb.getSheetAt(0);
        return java.util.stream.IntStream.rangeClosed(0, sheet.getLastRowNum()).mapToObj(sheet::getRow)
                .map(r -> java.util.stream.IntStream.range(0, r.getLastCellNum())
                        .mapToObj(i -> r.getCell(i).getStringCellValue()).toList()).toList();
    }

    @Test
    void reportsAndExcel(@TempDir Path store) throws Exception {
        // Device 1 goes from 100 to 130, which is 30; device 2 goes from 50 to 60, which is 10,
        // and its three-day-old reading is outside the window.
        db.update("INSERT INTO counterLog (idDev, counterValue, timeSetValue) VALUES (1, 100, now() - interval '2 hour'),"
                + " (1, 130, now() - interval '1 hour'), (2, 50, now() - interval '2 hour'), (2, 60, now()),"
                + " (2, 10, now() - interval '3 day')");
        // The three-day-old job is outside the window; the job without an end time still counts.
        db.update("INSERT INTO print_jobs (device_id, job_id, user_name, pages, copies, job_start_time, job_end_time)"
                + " VALUES (1, 'j1', 'ivanov', 2, 1, now(), now()), (2, 'j2', 'petrov', 1, 1, now(), NULL),"
                + " (1, 'j0', 'old', 1, 1, now() - interval '3 day', now() - interval '3 day')");
        // Printed pages are the last counter minus the first within the window, and the first
        // printer is listed by its alias.
        assertThat(reportService.getFullReport(FROM, TO)).extracting(CounterReportItem::getDevName,
                CounterReportItem::getFirstCounter, CounterReportItem::getLastCounter, CounterReportItem::getPrinted)
                .containsExactly(tuple("Бухгалтерия", 100L, 130L, 30L), tuple("Kyocera M2040", 50L, 60L, 10L));
        ReportRs jobs = reportService.getJob(FROM, TO);
        assertThat(jobs.getItems()).extracting(j -> ((PrintJob) j).getUserName()).containsExactlyInAnyOrder("ivanov", "petrov");
        ReportRs devices = reportService.getDeviceReport(FROM, TO);
        assertThat(devices.getHeaders()).extracting(ReportRs.ReportHeader::getColumnName)
                .containsExactly("Название", "ИД", "Отпечатков");

        // Points the report store at the temporary directory. The trailing slash is kept because
        // the file name is appended to it, and ON CONFLICT updates the row left by an earlier run.
        db.update("INSERT INTO properties (parameter, prop_value) VALUES ('eyeprint.web.report.store', ?)"
                + " ON CONFLICT (parameter) DO UPDATE SET prop_value = EXCLUDED.prop_value", store + "/");
        // process writes the workbook into the store and returns only the file name, which is
        // resolved against the store below.
        String file = excelReport.process(devices).getFileName();
        assertThat(file).endsWith(".xlsx");
        try (Workbook wb = new XSSFWorkbook(store.resolve(file).toFile())) {
            // A header row followed by one row per device, with the id and the count written as
            // text.
            assertThat(rows(wb)).containsExactly(List.of("Название", "ИД", "Отпечатков"),
                    List.of("Бухгалтерия", "1", "30"), List.of("Kyocera M2040", "2", "10"));
        }
        // In the job export only the unfinished job has an empty first column; the third column
        // holds the user name, with the header text in the first row.
        try (Workbook wb = new XSSFWorkbook(store.resolve(excelReport.process(jobs).getFileName()).toFile())) {
            // незавершенное задание (без даты окончания) выгружается с пустой датой
            assertThat(rows(wb)).extracting(r -> r.get(0).isEmpty() + r.get(2)).containsExactlyInAnyOrder("falseПользователь",
                    "falseivanov", "truepetrov");
        }

        // ExcelFileProcessor: запись книги и чтение .xls и .xlsx; нет файла - null
        for (Workbook wb : List.of(new HSSFWorkbook(), new XSSFWorkbook())) {
            Row row = wb.createSheet().createRow(0);
            row.createCell(0).setCellValue("a");
            row.createCell(1).setCellValue("b");
            // The book subdirectory does not exist before the first call, so writeWorkbook has to
            // create it.
            ExcelFileProcessor.writeWorkbook(wb, store + "/book/", wb instanceof HSSFWorkbook ? "x.xls" : "x.xlsx");
        }
        assertThat(rows(excelFile.createXlsInstance(store + "/book/x.xls"))).containsExactly(List.of("a", "b"));
        assertThat(rows(excelFile.createXlsxInstance(store + "/book/x.xlsx"))).containsExactly(List.of("a", "b"));
        // A missing file gives null rather than an exception.
        assertThat(excelFile.createXlsxInstance(store + "/none.xlsx")).isNull();
        // Using the existing x.xls file as a directory makes the write fail with a
        // RuntimeException.
        assertThatThrownBy(() -> ExcelFileProcessor.writeWorkbook(new XSSFWorkbook(), store + "/book/x.xls/", "y.xlsx"))
                .isInstanceOf(RuntimeException.class);
    }

    @Test
    void userGroupsDeviceGroupsPermissionsCredentials() {
        // A group added without a description comes back with "no data" as its description.
        UserGroupDto admins = userGroups.addNewGroup(UserGroupDto.builder().groupName("admins").build()).getBody();
        assertThat(admins.getDescription()).isEqualTo("no data");
        userGroups.addNewGroup(UserGroupDto.builder().groupName("print").description("печать").build());
        userGroups.updateGroup(UserGroupDto.builder().id(2).groupName("printers").description("печать").build());
        // Arguments are user id then group id; user 1 and group 9 give BAD_REQUEST because group 9
        // does not exist.
        assertThat(userGroups.addUserGroupRelation(1, 9).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        userGroups.addUserGroupRelation(1, 1);
        userGroups.addUserGroupRelation(2, 1);
        userGroups.addUserGroupRelation(1, 2);
        // Group 1 now holds users 1 and 2, and user 1 belongs to both groups.
        assertThat(userGroups.getGroupUsersById(1).getBody()).extracting(User::getUsername)
                .containsExactlyInAnyOrder("ivanov", "petrov");
        assertThat(userGroups.getUserGroupsById(1).getBody()).extracting(UserGroupDto::getGroupName)
                .containsExactlyInAnyOrder("admins", "printers");
        assertThat(userGroups.getAllGroupsWithUsers().getBody()).extracting(g -> g.getUsers().size())
                .containsExactlyInAnyOrder(2, 1);
        // Removing user 2 from group 1 succeeds once; repeating it gives BAD_REQUEST because the
        // relation is gone.
        assertThat(userGroups.deleteUserGroupRelation(2, 1).getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(userGroups.deleteUserGroupRelation(2, 1).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        Map<Long, List<UserGroupDto>> byUser = userGroups.getAllUsersWithGroup().getBody();
        assertThat(byUser.get(1L)).hasSize(2);
        // User 2 still appears in the map, with an empty list of groups.
        assertThat(byUser.get(2L)).isEmpty();
        // Deleting group 1 leaves only the renamed group 2.
        userGroups.deleteGroupById(1);
        assertThat(userGroups.getAllGroups().getBody()).extracting(UserGroupDto::getGroupName).containsExactly("printers");

        db.update("INSERT INTO device_group (name) VALUES ('Офис')");
        for (long user : new long[]{1, 2}) {
            // Both users are bound to device group 1, and user 2 is unbound again below.
            userDeviceGroups.createBinding(UserDeviceGroupBind.builder().userId(user).deviceGroupId(1).build());
        }
        userDeviceGroups.unbind(UserDeviceGroupBind.builder().userId(2).deviceGroupId(1).build());
        // Only user 1 remains, with first and last name filled in and isActive true.
        assertThat(userDeviceGroups.getUsersInDeviceGroup(1)).extracting(User::getUsername, User::getFirstName,
                User::getLastName, User::isActive).containsExactly(tuple("ivanov", "Иван", "Иванов", true));

        // Builder defaults are false, so user 1 ends up with print allowed and color and duplex
        // denied.
        permissions.updatePermission(PrintPermissionDto.builder().id(1).printPermission(true).build());
        // universalResolution defaults to false, so this sets the duplex flag of user 2 to false
        // and leaves its other flags as they were.
        permissions.updatePermissionByName(PrintPermissionDto.builder().id(2).permissionName("duplex_permission").build());
        // A permission name carrying extra SQL text is rejected with IllegalArgumentException, and
        // the permissions of user 2 stay as shown below.
        assertThatThrownBy(() -> permissions.updatePermissionByName(PrintPermissionDto.builder().id(2)
                .permissionName("print_permission = false, active").build())).isInstanceOf(IllegalArgumentException.class);
        assertThat(permissions.getAllUserPermission()).extracting(PrintPermissionDto::getUsername,
                PrintPermissionDto::isPrintPermission, PrintPermissionDto::isColorPrintPermission,
                PrintPermissionDto::isDuplexPermission).containsExactlyInAnyOrder(tuple("ivanov", true, false, false),
                tuple("petrov", true, true, false));

        // Saving a second time for printer 1 replaces the first entry, so port 1161, version 1 and
        // community "ro" are read back.
        credentials.saveSnmpCredential(SnmpCredentialDto.builder().printerId(1).port(161).version(2).community("public").build());
        credentials.saveSnmpCredential(SnmpCredentialDto.builder().printerId(2).port(161).version(3).v3Username("ep")
                .v3PasswordHash("SHA").v3EncryptPasswordHash("AES").build());
        credentials.saveSnmpCredential(SnmpCredentialDto.builder().printerId(1).port(1161).version(1).community("ro").build());
        assertThat(credentials.getSnmpCredential(1)).extracting(SnmpCredentialDto::getPort,
                SnmpCredentialDto::getVersion, SnmpCredentialDto::getCommunity).containsExactly(1161, 1, "ro");
        assertThat(credentials.getSnmpCredential(2).getV3Username()).isEqualTo("ep");
        credentials.deleteSnmpCredential(2);
        // After deletion, reading the credentials of printer 2 gives null.
        assertThat(credentials.getSnmpCredential(2)).isNull();
    }

    @Test
    void ftpAndSftpDownloads(@TempDir Path remote) throws Exception {
        // Three files under in/ on the remote side; only two of them are downloaded.
        Files.createDirectories(remote.resolve("in"));
        for (String name : List.of("a.txt", "b.txt", "c.txt")) {
            Files.writeString(remote.resolve("in/" + name), "данные " + name);
        }
        // FTP server on port 21 with one user whose home directory is the temporary directory.
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(HOST);
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("ep");
        user.setPassword("secret");
        user.setHomeDirectory(remote.toString());
        users.save(user);
        factory.setUserManager(users);
        FtpServer ftpServer = factory.createServer();
        // SSH server on port 22 with the SFTP subsystem, a generated host key, password login for
        // the same user and a virtual file system rooted at the same directory.
        SshServer sshServer = SshServer.setUpDefaultServer();
        sshServer.setHost(HOST);
        sshServer.setPort(22);
        sshServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshServer.setPasswordAuthenticator((u, p, s) -> "ep".equals(u) && "secret".equals(p));
        sshServer.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshServer.setFileSystemFactory(new VirtualFileSystemFactory(remote));
        try {
            ftpServer.start();
            sshServer.start();
            // With the download directory removed, both services return null instead of creating
            // it.
            FileSystemUtils.deleteRecursively(new File(downloadPath));
            assertThat(ftp.download("ep", "secret", HOST, "/in/a.txt")).isNull();
            assertThat(sftp.download("ep", "secret", HOST, "/in/b.txt")).isNull();
            Files.createDirectories(Path.of(downloadPath));
            // Once the directory exists, each call returns the local path of the file; the second
            // FTP download of the same file writes to the same name again.
            assertThat(Path.of(ftp.download("ep", "secret", HOST, "/in/a.txt"))).hasContent("данные a.txt");
            assertThat(Path.of(ftp.download("ep", "secret", HOST, "/in/a.txt"))).hasContent("данные a.txt");
            assertThat(Path.of(sftp.download("ep", "secret", HOST, "/in/b.txt"))).hasContent("данные b.txt");
            // A remote file that does not exist gives null for both protocols.
            assertThat(ftp.download("ep", "secret", HOST, "/in/none.txt")).isNull();
            assertThat(sftp.download("ep", "secret", HOST, "/in/none.txt")).isNull();
            // Only the two successful files are present: failed calls leave nothing behind and the
            // repeated download does not add a second copy.
            assertThat(new File(downloadPath).list()).containsExactlyInAnyOrder("a.txt", "b.txt");
        } finally {
            // Both servers are stopped in finally, so the ports are freed even when an assertion
            // fails.
            ftpServer.stop();
            sshServer.stop();
        }
    }
}
