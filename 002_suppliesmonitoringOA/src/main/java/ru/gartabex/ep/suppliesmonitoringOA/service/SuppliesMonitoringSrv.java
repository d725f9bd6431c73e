/*
 * Records a device's new supply reading in a log when it differs from the stored current value,
 * and writes off one stock item when the level rises. writeDBLog compares the incoming value with
 * the value the DAO holds for the same supply. A first reading, with no stored value, is only
 * logged, with no stock check.
 */
package ru.gartabex.ep.suppliesmonitoringOA.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.SuppliesDTO;
import ru.gartabex.ep.suppliesmonitoringOA.dao.SuppliesMonitoringDao;

@Service
public class SuppliesMonitoringSrv {

    private final SuppliesMonitoringDao suppliesMonitoringDao;

    private static Logger logger = LoggerFactory.getLogger(SuppliesMonitoringSrv.class);

    public SuppliesMonitoringSrv(SuppliesMonitoringDao suppliesMonitoringDao){
        this.suppliesMonitoringDao = suppliesMonitoringDao;
    }


    public void writeDBLog(SuppliesDTO supplies){
        Double prev = suppliesMonitoringDao.getActualSupVal(supplies);
        // A changed value is logged; an equal value writes nothing.
        if(prev != null && !prev.equals(supplies.getVal())){
            suppliesMonitoringDao.insertIntoSuppliesLog(supplies);
            logger.info("SuppliesWorker inserted info in supplies log");
            // A rise, for example from 5 to 100, is taken as a replacement: one unit of the
            // matching nomenclature item is deducted, and both the change and the write-off are
            // logged. With no stock left, only the attempt goes to the stock log.
            if (supplies.getVal() > prev){
                if(suppliesMonitoringDao.getStockItemCount(supplies.getNomenclatureId()) > 0) {
                    suppliesMonitoringDao.reduceItemCount(supplies.getNomenclatureId());
                    suppliesMonitoringDao.insertIntoSuppliesChangeLog(supplies);
                    logger.info("SuppliesWorker inserted info into supplies changes log");
                    suppliesMonitoringDao.insertIntoStockLog(supplies, "Списание номенклатурной единицы с id: " + supplies.getNomenclatureId());
                }
                else{
                    logger.info("There are not enough consumables in stock with id: " + supplies.getNomenclatureId());
                    suppliesMonitoringDao.insertIntoStockLog(supplies, "Попытка списания номенклатурной единицы с id: " + supplies.getNomenclatureId());
                }
            }
        }
        else if(prev == null){
            suppliesMonitoringDao.insertIntoSuppliesLog(supplies);
            logger.info("SuppliesWorker inserted new supplies info in supplies log");
        }

    }
}
