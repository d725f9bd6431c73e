/*
 * Manages job price records. Listing and deleting go straight to JobPriceDao. Adding or updating a
 * price first checks its printer id with JobPriceDao and its model with ModelAndVendorDAO, then
 * reports the result as a boolean instead of throwing.
 */
package ru.gartabex.ep.web.service;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.dao.JobPriceDao;
import ru.gartabex.ep.dao.ModelAndVendorDAO;
import ru.gartabex.ep.dto.JobPriceDto;

@Service
public class JobPriceService {

    private final JobPriceDao jobPriceDao;
    private final ModelAndVendorDAO modelAndVendorDAO;

    private static final Logger log = LoggerFactory.getLogger(JobPriceService.class);

    public JobPriceService(JobPriceDao jobPriceDao, ModelAndVendorDAO modelAndVendorDAO) {
        this.jobPriceDao = jobPriceDao;
        this.modelAndVendorDAO = modelAndVendorDAO;
    }

    public List<JobPriceDto> getAllPrice(){return jobPriceDao.getAll();}

    public Integer deleteById( Integer id ) {
        return this.jobPriceDao.deleteById( id );
    }

    public boolean addNewPrice (JobPriceDto price){
        // Printer id 0 passes without a matching printer, but checkPrinterId is still queried
        // first. checkModelById must accept the model in every case, or nothing is written.
        if((jobPriceDao.checkPrinterId(price.getPrinterId()) || price.getPrinterId() == 0) &&
            modelAndVendorDAO.checkModelById(price.getModel())){
            try {
                // True only when the insert affects at least one row. A DAO exception is logged
                // and becomes false, but exceptions from the checks above are not caught.
                return jobPriceDao.addNewPrice(price) > 0;
            } catch (Exception e){
                log.error(e.getMessage());
            }
        }
        return false;
    }

    public Boolean updatePrice (JobPriceDto price){
        if((jobPriceDao.checkPrinterId(price.getPrinterId()) || price.getPrinterId() == 0) &&
                modelAndVendorDAO.checkModelById(price.getModel())){
            try {
                // Same rules as addNewPrice: true only if at least one row changed, and a write
                // failure is logged and returns false.
                return jobPriceDao.updatePrice(price) > 0;
            } catch (Exception e){
                log.error(e.getMessage());
            }
        }
        return false;
    }


}
