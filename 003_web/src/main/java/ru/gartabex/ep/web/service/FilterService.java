/*
 * Gathers the filter options for the web layer into one FiltersDto. Its vendor, technology, format
 * and colors lists come from four separate FiltersDao queries, run on every call.
 */
package ru.gartabex.ep.web.service;

import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.FiltersDto;
import ru.gartabex.ep.web.dao.FiltersDao;

@Service
public class FilterService {

    private final FiltersDao filtersDao;

    public FilterService(FiltersDao filtersDao) {
        this.filtersDao = filtersDao;
    }

    public FiltersDto getFilters() {
        return FiltersDto.builder()
                .vendor(filtersDao.getVendors())
                .technology(filtersDao.getTechnology())
                .format(filtersDao.getFormat())
                .colors(filtersDao.getColors())
                .build();
    }
}
