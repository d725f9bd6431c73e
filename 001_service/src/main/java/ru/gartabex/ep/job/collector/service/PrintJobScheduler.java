/*
 * Runs two independent fixed-rate Spring tasks, each period read from a configuration property.
 * One refreshes the class list held by JobLoaderImplFindSrv; the other passes that list to
 * JobHistoryCollectorService.start, so each collection run uses whatever list the latest refresh
 * left.
 */
package ru.gartabex.ep.job.collector.service;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.job.collector.dao.PrintJobDao;

@Service
public class PrintJobScheduler {

    private final JobHistoryCollectorService jobHistoryCollectorService;
    private final JobLoaderImplFindSrv jobLoaderImplFindSrv;
    private final PrintJobDao printJobDao;

    public PrintJobScheduler(JobHistoryCollectorService jobHistoryCollectorService, JobLoaderImplFindSrv jobLoaderImplFindSrv, PrintJobDao printJobDao) {
        this.jobHistoryCollectorService = jobHistoryCollectorService;
        this.jobLoaderImplFindSrv = jobLoaderImplFindSrv;
        this.printJobDao = printJobDao;
    }

    @Scheduled(fixedRateString = "${eyeprint.service.historyCollector}")
    public void jobHistoryCollector() {
        // The list is read when each run starts, so a collection that fires before any refresh
        // gets whatever the loader holds at that moment.
        jobHistoryCollectorService.start(jobLoaderImplFindSrv.getClazzList());
    }

    @Scheduled(fixedRateString = "${eyeprint.service.loaderFindSrv}")
    public void jobLoaderFindSrv() {
        jobLoaderImplFindSrv.updateClazzList();
    }

}
