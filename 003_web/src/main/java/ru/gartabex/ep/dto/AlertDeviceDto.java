/*
 * Carries one row of the alerts table as AlertDao.map fills it, with Lombok generating accessors
 * and a builder that Jackson also uses for deserialization through @Jacksonized.
 */
package ru.gartabex.ep.dto;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Сообщение (prtAlert) устройства из таблицы alerts
 */
@Data
@Builder
@Jacksonized
public class AlertDeviceDto {
    private String id;
    private Long devId;
    private Integer alertIndex;
    /** prtAlertSeverityLevel текстом: 3 - critical, 4 и 5 - warning */
    private String alertSeverityLevel;
    private String alertTrainingLevel;
    private String alertGroup;
    private String alertCode;
    private String alertDescription;
    private String alertTime;
    private String timeInsert;
    private boolean active;
}
