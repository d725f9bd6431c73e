/*
 * Spring service that passes a request for a device's counter log within a start and end time
 * straight to CounterDao, with no filtering, sorting or checks of its own.
 */
package ru.gartabex.ep.web.service;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.CounterDeviceDto;
import ru.gartabex.ep.web.dao.CounterDao;

@Service
public class CounterService {
    private final CounterDao counterDao;

    public CounterService( CounterDao counterDao ) {
        this.counterDao = counterDao;
    }

    public List<CounterDeviceDto> getCounterLog( int idDev, LocalDateTime dataStart, LocalDateTime dataEnd ){
        return counterDao.getCounterLog( idDev, dataStart, dataEnd );
    }

}
