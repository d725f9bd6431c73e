/*
 * Lombok holder for one print job. Its boxed pages, copies and deviceId let SQL NULL pass
 * unchanged through PrintJobDao's mapper and batch insert.
 */
package ru.gartabex.ep.dto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * Задание печати из истории устройства (таблица print_jobs).
 */
@Data
public class PrintJob {
    private Long id;
    private Long deviceId;
    private String devName;
    private String jobId;
    private String userName;
    private String documentName;
    private Integer pages;
    private Integer copies;
    private LocalDateTime jobStartTime;
    private LocalDateTime jobEndTime;
    private String status;
}
