/*
 * Opens Excel workbooks from file paths and saves workbooks to disk with Apache POI. The two open
 * methods log a failure and return null instead of throwing, so callers must check for null.
 * writeWorkbook instead logs and rethrows any failure as an unchecked exception.
 */
package ru.gartabex.ep.web.srv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ExcelFileProcessor {

    private static final Logger log = LoggerFactory.getLogger(ExcelFileProcessor.class);

    /**
     * Reads the older binary .xls format through a POIFSFileSystem built on the file at tmpPath.
     */
    public HSSFWorkbook createXlsInstance(String tmpPath) {
        try {
            POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(tmpPath));
            return new HSSFWorkbook(fs);
        } catch (Exception ex) {
            log.error("Проблема при создании инстанса xls {} ", ex.getMessage());
        }
        return null;
    }

    /**
     * Reads the .xlsx format; try-with-resources closes the input stream once the workbook has
     * been built.
     */
    public Workbook createXlsxInstance(String tmpPath) {
        try (FileInputStream file = new FileInputStream(new File(tmpPath))) {
            return new XSSFWorkbook(file);
        } catch (Exception ex) {
            log.error("Проблема при создании инстанса xlsx {} ", ex.getMessage());
        }
        return null;
    }

    /**
     * fileName is appended to path with no separator, so path must end in one, e.g. "/tmp/out/" +
     * "r.xlsx". Missing directories on path are created before writing.
     */
    public static void writeWorkbook(Workbook wb, String path, String fileName) {

        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            try (FileOutputStream fileOut = new FileOutputStream(path + fileName)) {
                wb.write(fileOut);
            }
        } catch (Exception e) {
            log.error("При сохранении файла произошла ошибка!!!", e);
            throw new RuntimeException(e);
        }
    }
}
