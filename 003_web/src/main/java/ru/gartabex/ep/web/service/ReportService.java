/*
 * Builds report responses for the web layer. Each ReportRs pairs a list of items with column
 * headers that give each column's title, the item field it reads and its type. getFullReport
 * returns the raw ReportDao counter rows, getDeviceReport wraps the same query's rows after
 * mapping, and getJob wraps print jobs fetched through PrintJobService.
 */
package ru.gartabex.ep.web.service;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.CounterCounterReportItem;
import ru.gartabex.ep.dto.CounterReportItem;
import ru.gartabex.ep.dto.PrintJob;
import ru.gartabex.ep.job.collector.service.PrintJobService;
import ru.gartabex.ep.web.dao.ReportDao;
import ru.gartabex.ep.web.dto.ReportRs;

@Service
public class ReportService {
    private final ReportDao reportDao;

    private final PrintJobService printJobService;

    /**
     * Returns the ReportDao rows unmapped and without headers, for callers that build their own
     * view.
     */
    public List<CounterReportItem> getFullReport(LocalDateTime dateStart, LocalDateTime dateEnd){
        return reportDao.getCounterReport(dateStart, dateEnd);
    }

    public ReportRs getCounter (){

        ReportRs.builder()
                .headers(List.of(
                        ReportRs.ReportHeader.builder()
                                .columnName("Принтер")
                                .fieldName("devName")
                                .columnType("string")
                                .build(),
                        ReportRs.ReportHeader.builder()
                                .columnName("Счетчик общий")
                                .fieldName("counter")
                                .columnType("integer")
                                .build()
                ))
                .build();
        return ReportRs.builder().build();
    }
    /**
     * Each header's fieldName names an item property, so jobEndTime, devName and userName are
     * paired with the PrintJob items added below.
     */
    public ReportRs getJob(LocalDateTime dateStart, LocalDateTime dateEnd){
        // The date range goes unchanged to PrintJobService.getReportByDate, and the returned list
        // becomes the report items in the order received.
        List<PrintJob> rep= printJobService.getReportByDate(dateStart, dateEnd);
        return ReportRs.builder()
                .headers(List.of(
                        ReportRs.ReportHeader.builder()
                                .columnName("Дата")
                                .fieldName("jobEndTime")
                                .columnType("string")
                                .build(),
                        ReportRs.ReportHeader.builder()
                                .columnName("Принтер")
                                .fieldName("devName")
                                .columnType("string")
                                .build(),
                        ReportRs.ReportHeader.builder()
                                .columnName("Пользователь")
                                .fieldName("userName")
                                .columnType("string")
                                .build()))
                .items(rep)
                .build();
    }

    public ReportRs getDeviceReport(LocalDateTime dateStart, LocalDateTime dateEnd){
        // The builder is held in a variable so that the items can be attached after the query
        // runs. These field names are lower-case, devname, devid and fn, unlike devName in getJob.
        ReportRs.ReportRsBuilder report = ReportRs.builder()
                .headers(List.of(ReportRs.ReportHeader.builder()
                        .columnName("Название")
                        .columnType("string")
                        .fieldName("devname")
                        .build(),
                        ReportRs.ReportHeader.builder()
                                .columnName("ИД")
                                .columnType("integer")
                                .fieldName("devid")
                                .build(),
                        ReportRs.ReportHeader.builder()
                                .columnName("Отпечатков")
                                .columnType("integer")
                                .fieldName("fn")
                                .build()
                ));
        // Each CounterReportItem is converted one-for-one by CounterCounterReportItem.map, keeping
        // the DAO's order. An empty result gives a report that has headers and no items.
        List<CounterCounterReportItem> items = reportDao.getCounterReport( dateStart, dateEnd ).stream()
                .map( CounterCounterReportItem::map)
                .collect(Collectors.toList());
        report.items(items);
        return report.build();
    }

    /**
     * Spring passes both dependencies in through this constructor, and getJob and getDeviceReport
     * rely on them.
     */
    public ReportService(ReportDao reportDao, PrintJobService printJobService) {
        this.reportDao = reportDao;
        this.printJobService = printJobService;
    }
}
