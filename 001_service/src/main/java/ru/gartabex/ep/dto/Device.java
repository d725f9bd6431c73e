/*
 * Lombok holder for one printer. PrintJobDao.mapDevice fills only the printers columns. groupIds,
 * severity, colorsSupLevel, the p-flags, sysDescr and sysUpTime are not filled there and keep
 * their defaults until they are set.
 */
package ru.gartabex.ep.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Устройство (принтер) из таблицы printers.
 */
@Data
public class Device {
    private Long id;
    /** Модель устройства, по ней выбирается загрузчик истории печати */
    private String name;
    private String alias;
    private String ip;
    private String macAddress;
    private String sn;
    private String vendor;
    private String model;
    /** 1 - в сети */
    private int state;
    private String protocol;
    private Integer devicePort;
    private String dateFormat;
    /** Версия SNMP: '1', '2', '3' */
    private String snmp;
    private String communityName;
    private Long counter;
    /** Собирать историю печати */
    private boolean jobCollect;
    private List<Long> groupIds;
    private Severity severity;
    private Map<String, ColorSuppliesDto> colorsSupLevel = new HashMap<>();
    private boolean p515;
    private boolean p631;
    private boolean p9100;
    private String sysDescr;
    private String sysUpTime;

    public enum Severity {
        CRITICAL, WARNING, NORMAL;

        /**
         * Уровень prtAlertSeverityLevel (Printer-MIB) текстом: 3 - critical, 4 и 5 - warning.
         */
        public static Severity fromSeverity(String severity) {
            // A missing alert level counts as normal.
            if (severity == null) {
                return NORMAL;
            }
            // The value is trimmed, so " 3" still gives CRITICAL. Any other text, such as "1" or
            // "critical", falls to NORMAL.
            switch (severity.trim()) {
                case "3":
                    return CRITICAL;
                case "4":
                case "5":
                    return WARNING;
                default:
                    return NORMAL;
            }
        }
    }
}
