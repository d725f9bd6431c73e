/*
 * Compiles Groovy job loaders. loadAvailableLoaders scans the given folders, compiles every
 * .groovy file and maps each device name listed in @LoaderImplementation to its class. execute
 * compiles a single script and creates it through its no-argument constructor. It then gives the
 * loader the device and its connection details and returns the result of getJobHistory, so both
 * setters run before the history is read.
 */
package ru.gartabex.ep.job.collector.executor;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import groovy.lang.GroovyClassLoader;
import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.JobLoader;
import ru.gartabex.ep.dto.PrintJob;
import ru.gartabex.ep.dto.PrinterConnectionDetailDto;

/**
 * Загрузчики истории печати на groovy: файл <имя класса>.groovy в папке path.groovy,
 * класс реализует JobLoader и помечен @LoaderImplementation.
 */
public class GroovyExecutor {

    private static final Logger log = LoggerFactory.getLogger(GroovyExecutor.class);

    /**
     * Модель устройства -> класс groovy-загрузчика из файлов .groovy в папках.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Class<JobLoader>> loadAvailableLoaders(String[] folders) {
        Map<String, Class<JobLoader>> classes = new HashMap<>();
        for (String folder : folders) {
            // listFiles returns null when the folder is missing or is not a directory; that folder
            // is logged and skipped.
            File[] files = new File(folder).listFiles((dir, name) -> name.endsWith(".groovy"));
            if (files == null) {
                log.warn("Groovy folder not found: {}", folder);
                continue;
            }
            for (File file : files) {
                try {
                    // Each file gets its own GroovyClassLoader, parented to JobLoader's loader, so
                    // scripts can see JobLoader and the DTOs.
                    Class<?> clazz = new GroovyClassLoader(JobLoader.class.getClassLoader()).parseClass(file);
                    LoaderImplementation loader = clazz.getAnnotation(LoaderImplementation.class);
                    // Classes without the annotation, or that do not implement JobLoader, are
                    // skipped silently.
                    if (loader == null || !JobLoader.class.isAssignableFrom(clazz)) {
                        continue;
                    }
                    // One class can serve several models. If two files name the same model, the
                    // file processed later replaces the earlier mapping, and listFiles gives no
                    // fixed order.
                    for (String dev : loader.devices()) {
                        classes.put(dev, (Class<JobLoader>) clazz);
                        log.info("Get groovy class {} for {}", clazz.getName(), dev);
                    }
                } catch (Exception e) {
                    log.error("Ошибка компиляции groovy-загрузчика " + file, e);
                }
            }
        }
        return classes;
    }

    /**
     * Компилирует скрипт загрузчика и возвращает историю печати устройства.
     */
    public static List<PrintJob> execute(Device device, String scriptPath) throws Exception {
        // The script is compiled again on every call. try-with-resources closes the class loader
        // once getJobHistory has returned or thrown.
        try (GroovyClassLoader classLoader = new GroovyClassLoader(JobLoader.class.getClassLoader())) {
            JobLoader loader = (JobLoader) classLoader.parseClass(new File(scriptPath))
                    .getDeclaredConstructor().newInstance();
            loader.setDevice(device);
            // String.valueOf turns a null port into the text "null".
            loader.setPrinterConnectionDetailDto(PrinterConnectionDetailDto.builder()
                    .protocol(device.getProtocol())
                    .devicePort(String.valueOf(device.getDevicePort()))
                    .dateFormat(device.getDateFormat())
                    .build());
            return loader.getJobHistory();
        }
    }
}
