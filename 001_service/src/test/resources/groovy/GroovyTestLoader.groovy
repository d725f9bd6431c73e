import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import ru.gartabex.ep.dto.Device
import ru.gartabex.ep.dto.JobLoader
import ru.gartabex.ep.dto.PrintJob
import ru.gartabex.ep.dto.PrinterConnectionDetailDto
import ru.gartabex.ep.job.collector.executor.LoaderImplementation

@LoaderImplementation(devices = ["Groovy Test Printer"])
class GroovyTestLoader implements JobLoader {
    Device device
    PrinterConnectionDetailDto printerConnectionDetailDto

    List<PrintJob> getJobHistory() {
        def start = LocalDateTime.parse('01.02.2024 10:00:00', DateTimeFormatter.ofPattern(printerConnectionDetailDto.dateFormat))
        [new PrintJob(deviceId: device.id, jobId: 'g1', userName: 'groovy', documentName: 'g.txt',
                pages: 1, copies: 1, jobStartTime: start, status: 'Completed')]
    }
}
