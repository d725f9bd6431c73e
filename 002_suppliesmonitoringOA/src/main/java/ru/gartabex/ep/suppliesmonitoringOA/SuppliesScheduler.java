/*
 * Runs two Spring scheduled tasks at fixed rates, in milliseconds, taken from
 * eyeprint.service.suppliesWorker and eyeprint.service.suppliesEmailInfo. One calls
 * SuppliesWorker.start and the other calls startEmailInfo.
 */
package ru.gartabex.ep.suppliesmonitoringOA;

import java.io.IOException;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import ru.reasy.snmp.mibs.MibException;

@Service
public class SuppliesScheduler {

    private final SuppliesWorker suppliesWorker;

    public SuppliesScheduler(SuppliesWorker suppliesWorker) {
        this.suppliesWorker = suppliesWorker;
    }

    @Scheduled(fixedRateString = "${eyeprint.service.suppliesWorker}")
    public void suppliesWorker() throws MibException, IOException {
        suppliesWorker.start();
    }

    @Scheduled(fixedRateString = "${eyeprint.service.suppliesEmailInfo}")
    public void suppliesEmailInfo() {
        suppliesWorker.startEmailInfo();
    }
}
