/*
 * Holds only the saved xlsx file's name; Jackson deserializes it through the Lombok builder.
 */
package ru.gartabex.ep.web.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.jackson.Jacksonized;

/**
 * Отчет, сохраненный в файл xlsx
 */
@Getter
@Setter
@Builder
@Jacksonized
public class ReportExcelRs {
    private String fileName;
}
