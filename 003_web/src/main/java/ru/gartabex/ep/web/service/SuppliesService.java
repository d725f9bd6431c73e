/*
 * Thin service over SuppliesDao for supply history. getSup passes its filters straight through.
 * getUnitsWithSup loads a device's supply units and attaches to each one the records that match
 * its type and colour in the given date range.
 */
package ru.gartabex.ep.web.service;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.SuppliesGetSupDto;
import ru.gartabex.ep.dto.SuppliesUnit;
import ru.gartabex.ep.web.dao.SuppliesDao;

@Service
public class SuppliesService {

    private final SuppliesDao suppliesDao;

    public SuppliesService( SuppliesDao suppliesDao ) {
        this.suppliesDao = suppliesDao;
    }

    public List<SuppliesGetSupDto> getSup( Integer idDev, Integer type, String color, LocalDateTime beginDate, LocalDateTime endDate){
        return suppliesDao.getSup(idDev, type, color, beginDate, endDate);
    }

    public List<SuppliesUnit> getUnitsWithSup( Integer idDev, LocalDateTime beginDate, LocalDateTime endDate ) {
        List<SuppliesUnit> listUnits = suppliesDao.getSupUnit( idDev );
        listUnits.stream()
                .forEach( unit -> {
                    // A unit's type is a String parsed to an Integer, so a non-numeric type throws
                    // NumberFormatException and aborts the whole call. Each unit costs one more
                    // getSup query.
                    unit.setSupplies( getSup( idDev, Integer.parseInt( unit.getType() ), unit.getColor(), beginDate, endDate) );
                } );
        return listUnits;
    }

}
