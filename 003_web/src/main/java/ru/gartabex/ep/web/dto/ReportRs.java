/*
 * Generic report response: each header links a displayed column to the row field it reads, and
 * items holds rows of any type; both classes deserialize via Lombok builders.
 */
package ru.gartabex.ep.web.dto;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.extern.jackson.Jacksonized;

/**
 * Отчет: заголовки колонок и строки
 */
@Getter
@Builder
@Jacksonized
public class ReportRs {
    private List<ReportHeader> headers;
    private List<?> items;

    @Getter
    @Builder
    @Jacksonized
    public static class ReportHeader {
        /** Название колонки */
        private String columnName;
        /** Имя поля строки */
        private String fieldName;
        private String columnType;
    }
}
