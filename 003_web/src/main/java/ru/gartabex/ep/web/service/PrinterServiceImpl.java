/*
 * Builds device lists for the printer views from several DAOs. getAllPrinters and setAliases pass
 * straight through to PrinterDao. getPrintersWithSuppliesLevel loads all devices and all colour
 * supply rows once. For each device it then looks up group ids, derives a severity from active
 * alerts, and fills the device's colorsSupLevel map keyed by English colour name.
 */
package ru.gartabex.ep.web.service;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

import ru.gartabex.ep.dao.PrinterDao;
import ru.gartabex.ep.dto.AlertDeviceDto;
import ru.gartabex.ep.dto.ColorSuppliesDto;
import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.web.dao.AlertDao;
import ru.gartabex.ep.web.dao.DeviceGroupDao;
import ru.gartabex.ep.web.dao.SuppliesDao;

@Component
public class PrinterServiceImpl implements PrinterService {
    private final PrinterDao printerDao;
    private final SuppliesDao suppliesDao;
    private final AlertDao alertDao;
    private final DeviceGroupDao deviceGroupDao;

    public PrinterServiceImpl( PrinterDao printerDao, SuppliesDao suppliesDao, AlertDao alertDao, DeviceGroupDao deviceGroupDao ) {
        this.printerDao = printerDao;
        this.suppliesDao = suppliesDao;
        this.alertDao = alertDao;
        this.deviceGroupDao = deviceGroupDao;
    }

    @Override
    public List<Device> getAllPrinters() {
        return printerDao.getDevList();
    }

    @Override
    public List<Device> getPrintersWithSuppliesLevel() {
        // The supply rows come from one query, but each device adds two more DAO calls: one for
        // group ids and one for alerts.
        List<Device> devList = printerDao.getDevList();
        List<ColorSuppliesDto> colors = suppliesDao.getAllColorSuppliesLevel();
        devList.forEach( device->{
            device.setGroupIds( deviceGroupDao.getDeviceGroupIds( device.getId() ) );
            device.setSeverity( getSeverity( device ) );
            // Every supply row is scanned for every device, and rows are matched to a device by
            // its id.
            colors.forEach( color -> {
                if ( color.getDevId() == device.getId() ){
                    if ( device.getColorsSupLevel().containsKey( color.getColor().getEnColor() )){
                        // Within each colour the row with the highest id wins, whatever order the
                        // rows arrive in. For "black" rows with ids 5 and 9, row 9 is kept.
                        if (device.getColorsSupLevel().get( color.getColor().getEnColor() ).getId()<color.getId() ){
                            device.getColorsSupLevel().put( color.getColor().getEnColor(), color );
                        }
                    }else{
                        device.getColorsSupLevel().put( color.getColor().getEnColor(), color );
                    }
                }
            } );
         });
        return devList;
    }

    @Override
    public void setAliases( Long deviceId, String alias ) {
        printerDao.setAliases( deviceId, alias );
    }

    /**
     * Sorts the active alert severity strings in natural String order and maps the first one. For
     * "MAJOR" and "CRITICAL", "CRITICAL" comes first. A device with no active alerts is NORMAL.
     */
    private Device.Severity getSeverity( Device device ) {
        List<AlertDeviceDto> list = alertDao.activeAlerts( device.getId() );
        Optional<String> severity = list.stream()
                .map( AlertDeviceDto::getAlertSeverityLevel )
                .sorted()
                .findFirst();
        return severity.isPresent() ? Device.Severity.fromSeverity( severity.get() ) : Device.Severity.NORMAL;
    }
}
