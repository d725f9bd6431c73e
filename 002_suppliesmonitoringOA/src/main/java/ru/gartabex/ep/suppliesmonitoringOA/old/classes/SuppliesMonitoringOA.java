/*
 * Entry point that repeats a pass for as long as GetString's startAutarization(false) returns
 * true, logging a timing message and sleeping one second between passes.
 */
package ru.gartabex.ep.suppliesmonitoringOA.old.classes;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.gartabex.ep.utils.GetString;

public class SuppliesMonitoringOA {

    private static Logger logger = LoggerFactory.getLogger(SuppliesMonitoringOA.class);

    public static void main(String[] args) throws InterruptedException {

        GetString gs = new GetString();
        while (gs.startAutarization(false)) {

            long tms = new Date().getTime();

            logger.info("Done!!!  Time spend " + (new Date().getTime() - tms) + " seconds.");
            Thread.sleep(1000);
        }
    }
}
