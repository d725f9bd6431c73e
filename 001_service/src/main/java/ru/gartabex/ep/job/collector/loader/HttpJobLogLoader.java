/*
 * Fetches a device's print-job log over HTTP and turns each well-formed line into a PrintJob
 * tagged with the device id and name. Both setters must be called before getJobHistory, which
 * reads the device and connection fields without checking them. The LoaderImplementation
 * annotation ties the class to the device model names it serves. Blank and '#' lines are skipped
 * silently; short or unparsable lines are logged and skipped, so one bad row does not end the
 * read.
 */
package ru.gartabex.ep.job.collector.loader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.JobLoader;
import ru.gartabex.ep.dto.PrintJob;
import ru.gartabex.ep.dto.PrinterConnectionDetailDto;
import ru.gartabex.ep.job.collector.executor.LoaderImplementation;

/**
 * Встроенный загрузчик: читает журнал заданий устройства по адресу {@code <protocol>://<ip>:<devicePort>/}.
 * <p>
 * Формат журнала (UTF-8): одно задание в строке
 * {@code jobId;user;document;pages;copies;start;end;status},
 * даты в формате устройства (printers.dateFormat, например {@code dd.MM.yyyy HH:mm:ss}),
 * пустое end - задание не завершено. Пустые строки, строки с '#' в начале и строки с неверным числом
 * или датой пропускаются.
 */
@LoaderImplementation(devices = {"Xerox WorkCentre 3655X"})
public class HttpJobLogLoader implements JobLoader {

    private static final Logger log = LoggerFactory.getLogger(HttpJobLogLoader.class);

    private Device device;
    private PrinterConnectionDetailDto connection;

    @Override
    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public void setPrinterConnectionDetailDto(PrinterConnectionDetailDto printerConnectionDetailDto) {
        this.connection = printerConnectionDetailDto;
    }

    @Override
    public List<PrintJob> getJobHistory() throws Exception {
        // DateTimeFormatter.ofPattern throws on a null pattern, so a device with no dateFormat
        // fails here, before any connection is opened.
        DateTimeFormatter format = DateTimeFormatter.ofPattern(connection.getDateFormat());
        String port = connection.getDevicePort();
        URL url = new URL(connection.getProtocol() + "://" + device.getIp()
                + ("null".equals(port) ? "" : ":" + port) + "/");
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        // Connect and read timeouts of 5 s and 10 s stop one unreachable or stalled device from
        // blocking the caller for good.
        http.setConnectTimeout(5000);
        http.setReadTimeout(10000);
        List<PrintJob> jobs = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                // The limit -1 keeps trailing empty fields, so a line whose last field (status) is
                // empty still has 8 fields and is not dropped as too short; any fields past the
                // eighth are ignored.
                String[] f = line.split(";", -1);
                if (f.length < 8) {
                    log.warn("Строка журнала {} пропущена: {}", url, line);
                    continue;
                }
                PrintJob job = new PrintJob();
                job.setDeviceId(device.getId());
                job.setDevName(device.getName());
                job.setJobId(f[0].trim());
                job.setUserName(f[1].trim());
                job.setDocumentName(f[2].trim());
                // Pages, copies and both dates are parsed together, so one bad value discards the
                // whole row: "105;ivanov;bad.txt;;1;..." has an empty pages field,
                // Integer.valueOf("") throws, and the half-filled job is never added.
                try {
                    job.setPages(Integer.valueOf(f[3].trim()));
                    job.setCopies(Integer.valueOf(f[4].trim()));
                    job.setJobStartTime(LocalDateTime.parse(f[5].trim(), format));
                    // A blank end field is stored as null, which marks the job as not finished.
                    job.setJobEndTime(f[6].isBlank() ? null : LocalDateTime.parse(f[6].trim(), format));
                } catch (NumberFormatException | DateTimeParseException e) {
                    log.warn("Строка журнала {} пропущена: {}", url, line);
                    continue;
                }
                job.setStatus(f[7].trim());
                jobs.add(job);
            }
        } finally {
            // Disconnecting in finally releases the connection even when reading or parsing
            // throws.
            http.disconnect();
        }
        log.info("Device {}: {} jobs read from {}", device.getId(), jobs.size(), url);
        return jobs;
    }
}
