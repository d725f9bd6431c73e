/*
 * Turns a report response into an .xlsx file on disk. process writes a header row from the
 * report's headers, then one row per item, pulling each cell's value out of the item through
 * convertToMap by the header's field name. widenColumn tracks the widest cell per column in a map
 * shared by both passes. Widths are applied only after every row exists, just before the workbook
 * is saved.
 */
package ru.gartabex.ep.web.srv;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.web.dto.ReportExcelRs;
import ru.gartabex.ep.web.dto.ReportRs;
import ru.linologi.core.scp.srv.ParamLoadSrv;

@Component
public class ExcelReportProcessor {
    private final ParamLoadSrv paramLoadSrv;

    public ExcelReportProcessor(ParamLoadSrv paramLoadSrv) {
        this.paramLoadSrv = paramLoadSrv;
    }

    public ReportExcelRs process(ReportRs reportRs) {
        // Kept in an AtomicInteger so the forEach lambda below can advance it; row 0 is the
        // header.
        AtomicInteger rowIndex = new AtomicInteger(0);
        ReportExcelRs rs = ReportExcelRs.builder().build();
        // The random name is both the saved file's name and what the caller gets back to locate
        // it.
        rs.setFileName(UUID.randomUUID() + ".xlsx");
        // Maps column index to width in 1/256ths of a character, the unit setColumnWidth expects.
        Map<Integer, Integer> width = new HashMap<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            XSSFSheet sheet = workbook.createSheet();
            //Header
            XSSFRow headerRow = sheet.createRow(rowIndex.getAndIncrement());
            int column = 0;
            for (ReportRs.ReportHeader header :
                    reportRs.getHeaders()) {
                Cell cell = headerRow.createCell(column);
                cell.setCellValue(header.getColumnName());
                widenColumn(column, width, cell);
                column++;
            }

            //Body
            reportRs.getItems().forEach(item -> {
                try {
                    // Runs before createRow, so an item whose fields cannot be read adds no row
                    // and leaves no gap in the numbering.
                    Map<String, Object> props = convertToMap(item);
                    int columnIn = 0;
                    XSSFRow row = sheet.createRow(rowIndex.getAndIncrement());
                    for (ReportRs.ReportHeader rowItem : reportRs.getHeaders()) {
                        Cell itemCell = row.createCell(columnIn);
                        // A missing key and a null field value both give an empty cell; every
                        // value is written as text.
                        itemCell.setCellValue(Objects.toString(props.get(rowItem.getFieldName()), ""));
                        widenColumn(columnIn, width, itemCell);
                        columnIn++;
                    }
                } catch (IllegalAccessException ignored) {
                }
            });
            // ширина колонки не больше 255 знаков (предел Excel)
            width.forEach((columnIn, columnWidth) -> sheet.setColumnWidth(columnIn, Math.min(columnWidth, 255 * 256)));
            // The directory comes from the eyeprint.web.report.store parameter, falling back to
            // the given default path.
            ExcelFileProcessor.writeWorkbook(workbook, paramLoadSrv.getStringParam("eyeprint.web.report.store", "/opt/eyeprint/storage/pdf/"), rs.getFileName());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return rs;
    }

    /**
     * A field's key is its JsonProperty value when present, otherwise its name. Every declared
     * field is read, private and static included, climbing superclasses until the parent is null.
     * Subclass fields go in first, so a superclass field with the same key overwrites them. Null
     * values are kept as null entries.
     */
    public static Map<String, Object> convertToMap(Object obj) throws IllegalAccessException {
        if (obj == null) {
            throw new IllegalArgumentException("Object cannot be null");
        }

        Map<String, Object> resultMap = new HashMap<>();
        Class<?> clazz = obj.getClass();

        while (clazz != null) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                JsonProperty jsonProp = field.getAnnotation(JsonProperty.class);
                field.setAccessible(true);
                if (jsonProp != null) {
                    resultMap.put(jsonProp.value(), field.get(obj));
                }else{
                    resultMap.put(field.getName(), field.get(obj));

                }
            }
            clazz = clazz.getSuperclass();
        }
        return resultMap;
    }

    /**
     * Widths only grow: a 7-character cell gives 7 * 256 = 1792, and a later shorter cell leaves
     * that value. Header cells count too, so a column is at least as wide as its title.
     */
    private void widenColumn(int columnIn, Map<Integer, Integer> width, Cell cell) {
        if (!width.containsKey(columnIn)) {
            width.put(columnIn, 256 * cell.getStringCellValue().length());
        } else if (width.get(columnIn) < cell.getStringCellValue().length() * 256) {
            width.remove(columnIn);
            width.put(columnIn, 256 * cell.getStringCellValue().length());
        }
    }

}
