package ru.gartabex.ep.job.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.EnableScheduling;

import ru.gartabex.ep.dto.PrintJob;
import ru.gartabex.ep.job.collector.dao.PrintJobDao;
import ru.gartabex.ep.job.collector.service.PrintJobService;
import ru.gartabex.ep.stubs.printer.PrinterStandIn;

@SpringBootTest(classes = PrintJobCollectorTest.App.class)
class PrintJobCollectorTest {

    /**
     * EnableScheduling is what makes the collector run on its own; without it the polling loops
     * below would time out.
     */
    @SpringBootApplication(scanBasePackages = {"ru.gartabex.ep.job", "ru.linologi.core"})
    @EnableScheduling
    static class App {
    }

    static final String FMT = "dd.MM.yyyy HH:mm:ss";
    static PrinterStandIn printer;
    static Path log;

    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    PrintJobDao printJobDao;
    @Autowired
    PrintJobService printJobService;

    @BeforeAll
    static void startPrinter(@TempDir Path dir) throws Exception {
        Path oid = Files.writeString(dir.resolve("printer.oid"), "1.3.6.1.2.1.1.1.0 STRING Xerox WorkCentre 3655X\n");
        // Of the five lines, the first is a '#' comment and job 105 has an empty pages field, so
        // the loader reads three jobs: 101, 102 (no end time) and 103.
        log = Files.writeString(dir.resolve("jobs.log"), "# jobId;user;document;pages;copies;start;end;status\n"
                + "101;ivanov;Отчёт.docx;3;1;01.03.2024 09:15:00;01.03.2024 09:15:20;Completed\n"
                + "102;petrov;scan.pdf;10;2;01.03.2024 10:00:00;;Printing\n"
                + "103;ivanov;a.txt;1;1;02.03.2024 08:00:05;02.03.2024 08:00:09;Completed\n"
                + "105;ivanov;bad.txt;;1;02.03.2024;;Completed\n");
        printer = PrinterStandIn.start("127.0.0.3", oid, log);
    }

    @AfterAll
    static void stopPrinter() throws Exception {
        printer.close();
    }

    long printer(String name, boolean collect) {
        return jdbc.queryForObject("INSERT INTO printers (name, ip, protocol, devicePort, dateFormat, jobCollect) "
                + "VALUES (?, '127.0.0.3', 'http', 80, ?, ?) RETURNING id", Long.class, name, FMT, collect);
    }

    int jobs(long devId) {
        return jdbc.queryForObject("SELECT count(*) FROM print_jobs WHERE device_id = ?", Integer.class, devId);
    }

    @Test
    void schedulerStoresEachDeviceHistoryOnce() throws Exception {
        // устройство, чьё чтение падает (нет формата даты), не останавливает сбор с остальных; неверная строка пропускается
        jdbc.update("INSERT INTO printers (name, ip, protocol, jobCollect) VALUES ('Xerox WorkCentre 3655X', '127.0.0.3', 'http', TRUE)");
        // The row inserted just above has no devicePort or dateFormat, so reading it fails; the
        // counts below show the other devices are still collected.
        long xerox = printer("Xerox WorkCentre 3655X", true);
        long off = printer("Xerox WorkCentre 3655X", false);
        long groovy = printer("Groovy Test Printer", true);
        // Polls at most 200 times with 100 ms pauses, about 20 s, and leaves early once the xerox
        // device has 3 jobs and the groovy device has 1; the assertions below do the checking.
        for (int i = 0; i < 200 && (jobs(xerox) < 3 || jobs(groovy) < 1); i++) {
            Thread.sleep(100);
        }
        // новое задание в журнале сохраняется; чтение, что его нашло, прочло и прежние - их не вдвое
        Files.writeString(log, "104;sidorov;b.txt;2;1;03.03.2024 11:00:00;03.03.2024 11:00:30;Completed\n",
                StandardOpenOption.APPEND);
        // Job 104 is added to the log; exactly 4 rows afterwards shows that rereading the whole
        // log (101, 102, 103, 104) stored the three older jobs only once.
        for (int i = 0; i < 200 && jobs(xerox) < 4; i++) {
            Thread.sleep(100);
        }
        assertEquals(4, jobs(xerox));
        assertEquals(1, jobs(groovy));
        assertEquals(0, jobs(off));
        // A range that starts and ends at 10:00 on 1 March 2024, job 102's start time, is expected
        // to return that job first.
        PrintJob job = printJobDao.getReportByDevIdAndDate(xerox, LocalDateTime.of(2024, 3, 1, 10, 0),
                LocalDateTime.of(2024, 3, 1, 10, 0)).get(0);
        // The "null" segment checks that the unfinished job was stored with no end time.
        assertEquals("102/petrov/scan.pdf/10/2/null/Printing", String.join("/", job.getJobId(), job.getUserName(),
                job.getDocumentName(), "" + job.getPages(), "" + job.getCopies(), "" + job.getJobEndTime(), job.getStatus()));
    }

    @Test
    void reportByDateRangeAndByDevice() {
        long a = printer("Report A", false);
        long b = printer("Report B", false);
        // Jobs start at noon on January 1, 2, 2 and 5 of 2001, so the 2 to 3 January range below
        // matches only jobs 2 and 3.
        printJobDao.addListPrintJob(List.of(job(a, "1", 1), job(a, "2", 2), job(b, "3", 2), job(b, "4", 5)));
        List<PrintJob> byDate = printJobService.getReportByDate(LocalDateTime.of(2001, 1, 2, 0, 0),
                LocalDateTime.of(2001, 1, 3, 0, 0));
        // The ids are sorted so the check does not depend on the order rows come back in.
        assertEquals(List.of("2", "3"), byDate.stream().map(PrintJob::getJobId).sorted().toList());
        // For device b, the 3 to 9 January range keeps job 4 (day 5) and leaves out job 3 (day 2).
        assertEquals(List.of("4"), printJobService.getReportByDevIdAndDate(b, LocalDateTime.of(2001, 1, 3, 0, 0),
                LocalDateTime.of(2001, 1, 9, 0, 0)).stream().map(PrintJob::getJobId).toList());
    }

    /**
     * Builds a minimal job with only device, job id and a noon start time on the given January
     * 2001 day.
     */
    static PrintJob job(long devId, String jobId, int day) {
        PrintJob job = new PrintJob();
        job.setDeviceId(devId);
        job.setJobId(jobId);
        job.setJobStartTime(LocalDateTime.of(2001, 1, day, 12, 0));
        return job;
    }
}
