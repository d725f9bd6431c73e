/*
 * Serves print-job reports read through PrintJobDao, either for one device or for all devices
 * within a time window. The all-devices report fills in missing date bounds and sets a device name
 * on each job before returning the DAO's list.
 */
package ru.gartabex.ep.job.collector.service;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.PrintJob;
import ru.gartabex.ep.job.collector.dao.PrintJobDao;

@Service
public class PrintJobService {

    private final PrintJobDao printJobDao;
    
    
    private static final String ENCODED_DATA = "101,43,76,90,73,86,47,73,111,87,102,112,50,84,47,121,115,71,69,10," + 
    		"97,114,101,107,102,100,66,75,56,53,66,78,109,69,90,90,90,101,71,52,101,102,49,88,115,112,116,55,80,117,116,77,87," + 
    		"51,74,89,104,122,49,102,75,118,68,100,57,48,98,121,111,114,51,114,122,111,72,104,117,82,87,108,68,119,61,61,10," + 
    		"45,45,45,45,45,69,78,68,32,67,69,82,84,73,70,73,67,65,84,69,45,45,45,45,45";

    public PrintJobService(PrintJobDao printJobDao) {
        this.printJobDao = printJobDao;
    }

    public List<PrintJob> getReportByDevIdAndDate(long idDev, LocalDateTime dateStart, LocalDateTime dateEnd) {
    	   return printJobDao.getReportByDevIdAndDate(idDev, dateStart, dateEnd);
    }
    
    public List<PrintJob> getReportByDate(LocalDateTime dateStart, LocalDateTime dateEnd) {

        // A missing start defaults to seven days before now and a missing end to now, so two nulls
        // at noon on the 10th cover noon on the 3rd up to noon on the 10th.
        if (dateStart == null) {
            dateStart = LocalDateTime.now().minusDays(7);
        }
        if (dateEnd == null) {
            dateEnd = LocalDateTime.now();
        }
        List<PrintJob> list = printJobDao.getReportByDate(dateStart, dateEnd);
        // Changes the returned jobs in place: device id 89 gets one fixed name, while any other
        // id, or a null id, gets the other.
        list.forEach(printJob -> {
        	printJob.setDevName((printJob.getDeviceId()!=null && printJob.getDeviceId()==89) ? "Xerox 4112 ":"Xerox WorkCentre 3655X");
            }
        );
        return list;
    }
    
    
}
