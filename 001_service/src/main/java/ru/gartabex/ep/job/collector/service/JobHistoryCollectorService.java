/*
 * Periodically gathers print-job history from flagged devices and stores it through the DAO. The
 * constructor schedules the first run after the delay parameter. Each start call compares the
 * clock with nextStart. Once that moment has passed, start moves nextStart forward by the interval
 * parameter and runs getJob, which matches devices to loader classes by name and saves what each
 * loader returns.
 */
package ru.gartabex.ep.job.collector.service;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.JobLoader;
import ru.gartabex.ep.dto.PrintJob;
import ru.gartabex.ep.dto.PrinterConnectionDetailDto;
import ru.gartabex.ep.job.collector.dao.PrintJobDao;
import ru.gartabex.ep.job.collector.executor.GroovyExecutor;
import ru.linologi.core.scp.srv.ParamLoadSrv;

@Service
public class JobHistoryCollectorService {

    private final ParamLoadSrv paramLoadSrv;
    private final PrintJobDao printJobDao;
    /**
     * Earliest moment the next collection may run; start reads and advances it, and nextStartInit
     * resets it from the delay parameter.
     */
    private LocalDateTime nextStart;
    
    @Value("${path.groovy}") 
    private String groovyPath;
    
    private static Logger log 	= LoggerFactory.getLogger(JobHistoryCollectorService.class);

    public JobHistoryCollectorService(ParamLoadSrv paramLoadSrv, PrintJobDao printJobDao) {
        this.paramLoadSrv = paramLoadSrv;
        this.printJobDao = printJobDao;
        // Only the delay parameter is needed here, because the field-injected groovyPath is set by
        // Spring after the constructor returns.
        nextStartInit();
    }

    /**
     * Проверяем время запуска
     */
    public void start(Map<String, Class<JobLoader>> clazzList) {
    	List<Device> devices = printJobDao.getAllDeviceWithFlagTrue();
        if (nextStart.isBefore(LocalDateTime.now())) {
            log.info("Get all jobs, is time collect now!");
            // The interval is counted from now, not from the old nextStart, so with an interval of
            // 300 a call that comes 40 seconds late still leaves a full 300-second gap.
            nextStart = LocalDateTime.now().plusSeconds(paramLoadSrv.getIntParam("eyeprint.job.collector.interval"));
                getJob(clazzList,devices);
        } else {
            log.info("Wait...");
        }
    }

    public void nextStartInit(){
        nextStart = LocalDateTime.now().plusSeconds(paramLoadSrv.getIntParam("eyeprint.job.collector.delay"));
    }

    public void getJob(Map<String, Class<JobLoader>> clazzList, List<Device> devices){
            List<PrintJob> history = null;
            for(Device device: devices) {
            try {
            for(Map.Entry<String, Class<JobLoader>> clazz : clazzList.entrySet()){
                // Semicolons are removed from the device name before the exact, case-sensitive
                // comparison, so a device named A;B matches the key AB.
                if(clazz.getKey().equals(device.getName().replace(";",""))){

                    // A class whose name contains the loader package is treated as a Java loader
                    // built by reflection. Any other match is run as a Groovy script whose path is
                    // groovyPath plus the class name plus .groovy.
                    if(clazz.getValue().getName().contains("ru.gartabex.ep.job.collector.loader")) {
                        JobLoader instance = clazz.getValue().newInstance();
                        instance.setDevice(device);
                        instance.setPrinterConnectionDetailDto(
                                PrinterConnectionDetailDto
                                        .builder()
                                        .protocol(device.getProtocol())
                                        .devicePort(String.valueOf(device.getDevicePort()))
                                        .dateFormat(device.getDateFormat())
                                        .build());
                        history = instance.getJobHistory();
                    }
                    else 
                    	history = GroovyExecutor.execute(device,groovyPath+clazz.getValue().getName()+".groovy");
                    // Map keys are unique, so at most one entry can equal the cleaned name, and
                    // each device is saved at most once per run.
                    printJobDao.addListPrintJob(history);
                }
            }
            } catch (Exception e){
                log.error("Ошибка создания экземпляра класса",e);
                e.printStackTrace();
            }
            }

    }

}
