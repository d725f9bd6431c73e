/*
 * Fetches the alerts of one device within a start and end time from AlertDao and returns them
 * sorted by id in descending numeric order.
 */
package ru.gartabex.ep.web.service;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.AlertDeviceDto;
import ru.gartabex.ep.web.dao.AlertDao;

// оповещения
@Component
public class AlertService {
    private final AlertDao alertDao;

    public AlertService( AlertDao alertDao ) {
        this.alertDao = alertDao;
    }

    public List<AlertDeviceDto> getAlert( String idDev, LocalDateTime dataStart, LocalDateTime dataEnd){
        List<AlertDeviceDto> listAlerts = alertDao.getAlert( idDev, dataStart, dataEnd );
        // Ids are strings, so each is parsed as an int to sort by number: ids "3", "10" and "7"
        // come out as 10, 7, 3. An id that is not a decimal integer makes parseInt throw
        // NumberFormatException out of this method.
        return listAlerts.stream()
                .sorted((one, two)->Integer.parseInt(two.getId())-Integer.parseInt(one.getId()))
                .collect(Collectors.toList());
    }

}
