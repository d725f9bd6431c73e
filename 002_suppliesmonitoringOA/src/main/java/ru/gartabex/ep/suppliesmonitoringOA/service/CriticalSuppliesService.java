/*
 * Checks the current supply levels of devices against a configured critical threshold and emails
 * one combined report of every level at or below it. getCriticalSupplies reads the current
 * supplies from the DAO and the threshold from ParamLoadSrv. It then builds the report line by
 * line and either sends it or logs that no level is low.
 */
package ru.gartabex.ep.suppliesmonitoringOA.service;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.SuppliesDTO;
import ru.gartabex.ep.service.CommonEmailServiceImpl;
import ru.gartabex.ep.suppliesmonitoringOA.dao.SuppliesMonitoringDao;
import ru.linologi.core.scp.srv.ParamLoadSrv;

@Service
public class CriticalSuppliesService {

    private final SuppliesMonitoringDao suppliesMonitoringDao;
    private final CommonEmailServiceImpl emailService;
    private final ParamLoadSrv paramLoadSrv;

    private static Logger logger = LoggerFactory.getLogger(CriticalSuppliesService.class);

    public CriticalSuppliesService(SuppliesMonitoringDao suppliesMonitoringDao,
                                   CommonEmailServiceImpl emailService,
                                   ParamLoadSrv paramLoadSrv) {
        this.suppliesMonitoringDao = suppliesMonitoringDao;
        this.emailService = emailService;
        this.paramLoadSrv = paramLoadSrv;
    }

    public void getCriticalSupplies(){
        List<SuppliesDTO> supplies = suppliesMonitoringDao.getActualSupplies();
        String message = "";
        Double critParam = paramLoadSrv.getDoubleParam("eyeprint.supplies.critical.val");
        for(SuppliesDTO sup : supplies){

            // A missing threshold parameter counts as 0, so only levels of 0 or below are
            // reported; with a threshold of 10, a level of exactly 10 is included.
            if(sup.getVal() <= (critParam == null? 0 : critParam)){
                logger.info("Device with id = "  + sup.getDevId() + " has low level supplies with type " + sup.getType());

                message = message + "Supplies in device " + sup.getDevId() +
                        ", type = " + sup.getType() +
                        " has sup level " + sup.getVal() +
                        "(color if exist: " + sup.getColor() + ")" + "\n";
            }
        }

        // An empty message means no device matched; the recipient parameter is read only when
        // there is something to send.
        if(!message.equals("")){
            emailService.newsletterInfoMessage(message, "Supplies service info", new String[] {paramLoadSrv.getStringParam(
                    "eyeprint.supplies.email.for.info")});}
        else {
            logger.info("All device has high level supplies");
        }
    }
}
