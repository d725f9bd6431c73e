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

            Date dts = new Date();
            long tms = dts.getTime();
            Date dtf = new Date();

            logger.info("Done!!!  Time spend " + (dtf.getTime() - tms) + " seconds.");
            Thread.sleep(1000);
        }
    }
}
