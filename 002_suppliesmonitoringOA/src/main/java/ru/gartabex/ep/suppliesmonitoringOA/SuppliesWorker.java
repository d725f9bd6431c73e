/*
 * Collects printer consumables data over SNMP for each device the DAO lists, but only after a
 * license check on the device count. start loads the devices and asks LicenseUtilSrv whether that
 * count is allowed. If it is, start runs devRun on each device in turn. devRun probes printing
 * ports and, if one answers, loads the shared walker with that device's address and SNMP settings
 * before walking supplies and counters. Because the walker bean is changed for each device,
 * devices must be handled one after another. startEmailInfo separately triggers the
 * critical-supplies report.
 */
package ru.gartabex.ep.suppliesmonitoringOA;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.license.LicenseObj;
import ru.gartabex.ep.license.LicenseUtilSrv;
import ru.gartabex.ep.suppliesmonitoringOA.dao.SuppliesMonitoringDao;
import ru.gartabex.ep.suppliesmonitoringOA.service.CriticalSuppliesService;
import ru.gartabex.ep.utils.DeterminType;
import ru.reasy.snmp.mibs.MibException;

@Component
public class SuppliesWorker {

    @Value("${mib.path}")
    public String mibPath;
    private final WalkerInSuppliesWithDTO walkerInSuppliesWithDTO;
    public final SuppliesMonitoringDao suppliesMonitoringDao;
    private final CriticalSuppliesService criticalSupplies;
    private final LicenseObj licenseObj;
    private final LicenseUtilSrv licenseUtilSrv;
    /**
     * Starts at today's 10:00:00 and holds the mark that checkLicenseTime compares against and
     * moves forward.
     */
    private LocalDateTime checkLicenseDate = LocalDateTime.now().withHour(10).withMinute(0).withSecond(0);

    private static Logger logger = LoggerFactory.getLogger(SuppliesWorker.class);

    public SuppliesWorker(WalkerInSuppliesWithDTO walkerInSuppliesWithDTO, SuppliesMonitoringDao suppliesMonitoringDao,
                          CriticalSuppliesService criticalSupplies, LicenseObj licenseObj,
                          LicenseUtilSrv licenseUtilSrv) {
        this.walkerInSuppliesWithDTO = walkerInSuppliesWithDTO;
        this.suppliesMonitoringDao = suppliesMonitoringDao;
        this.criticalSupplies = criticalSupplies;
        this.licenseObj = licenseObj;
        this.licenseUtilSrv = licenseUtilSrv;
    }

    public void start() throws MibException, IOException {
        List<Device> printers = suppliesMonitoringDao.getListDevice();
        int devCount = printers.size();
        // checkLicenseTime() runs before checkLicense is called, so each call to start may move
        // checkLicenseDate forward even when the license is refused.
        if (licenseUtilSrv.checkLicense(devCount, licenseObj, this.getClass().getName(), checkLicenseTime())) {
            printers.forEach(dev -> {
                try {
                    // A MibException or IOException on one device is logged and the loop goes on
                    // to the next device. Unchecked exceptions, such as a non-numeric SNMP version
                    // in parseInt, are not caught here and end the loop.
                    devRun(dev);
                } catch (MibException | IOException e) {
                    logger.warn("Ошибка сбора данных о расходных материалах для принтера {}", dev.getId(), e);
                }
            });
        } else {
            logger.info("Сервис мониторинга расходных материалов не запущен в связи с истекшей лицензией или " +
                    "привышением колличества доступных устройств");
        }
    }

    private void devRun(Device entry) throws MibException, IOException {
        logger.debug("Try get information from device id={}  IP={}", entry.getId(), entry.getIp());
        DeterminType dt = new DeterminType();
        // Probes the JetDirect, IPP and LPD ports in that order and stops at the first one that is
        // open. A device with none of them open is logged as offline.
        if (dt.scanPort(entry.getIp(), 9100) || dt.scanPort(entry.getIp(), 631) || dt.scanPort(entry.getIp(), 515)) {
            // When checkDev returns false, nothing is collected for the device and nothing is
            // logged here.
            if (!walkerInSuppliesWithDTO.checkDev(String.valueOf(entry.getId()), entry.getIp(), mibPath)) {
                return;
            }
            logger.debug("Device {} with IP {} is online. Start collect information about device", entry.getId(),
                    entry.getIp());
            // These setters overwrite the previous device's values on the shared walker, so all
            // four must be set before getAllSupplies. A null community name falls back to
            // "public".
            walkerInSuppliesWithDTO.setIp(entry.getIp());
            walkerInSuppliesWithDTO.setDevId(entry.getId());
            walkerInSuppliesWithDTO.setSnmpVersion(Integer.parseInt(entry.getSnmp()));
            walkerInSuppliesWithDTO.setCommunity(entry.getCommunityName() != null ? entry.getCommunityName() :
                    "public");
            walkerInSuppliesWithDTO.getAllSupplies(mibPath);
            walkerInSuppliesWithDTO.checkCounter(String.valueOf(entry.getId()), entry.getIp(), mibPath);
        } else {
            logger.debug("Device with id = {}, is offline ", entry.getId());
        }
    }

    public void startEmailInfo() {
        criticalSupplies.getCriticalSupplies();
    }

    public boolean checkLicenseTime() {
        LocalDateTime now = LocalDateTime.now();
        // Returns true only once the current time passes the mark plus one day, and then moves the
        // mark to tomorrow at 10:00. For example, with the mark at day D 10:00, a call at D+1
        // 11:00 returns true and sets the mark to D+2 10:00, so the next true comes only after D+3
        // 10:00.
        if (now.isAfter(checkLicenseDate.plusDays(1))) {
            checkLicenseDate = now.plusDays(1).withHour(10).withMinute(0).withSecond(0);
            return true;
        } else {
            return false;
        }
    }
}
