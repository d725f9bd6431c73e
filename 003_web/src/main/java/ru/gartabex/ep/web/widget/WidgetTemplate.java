/*
 * Spring component that receives the printer and print-job DAOs by constructor injection and
 * returns them through getters, so code holding this one bean can reach both.
 */
package ru.gartabex.ep.web.widget;

import org.springframework.stereotype.Component;

import ru.gartabex.ep.dao.PrinterDao;
import ru.gartabex.ep.job.collector.dao.PrintJobDao;

@Component
public class WidgetTemplate {
    private final PrinterDao printerDao;
    private final PrintJobDao printJobDao;

    public WidgetTemplate(PrinterDao printerDao, PrintJobDao printJobDao) {
        this.printerDao = printerDao;
        this.printJobDao = printJobDao;
    }

    public PrinterDao getPrinterDao() {
        return printerDao;
    }

    public PrintJobDao getPrintJobDao() {
        return printJobDao;
    }
}
