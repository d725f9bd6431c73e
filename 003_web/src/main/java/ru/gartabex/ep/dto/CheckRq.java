/*
 * Request body for checking a device before manual addition, built and deserialized through the
 * Lombok builder; it carries the target ip and port, the SNMP version and the credentials for it.
 */
package ru.gartabex.ep.dto;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Запрос проверки устройства перед ручным добавлением
 */
@Data
@Builder
@Jacksonized
public class CheckRq {
    private String ip;
    private int port;
    private String community;
    /** 1, 2 (v2c) или 3 */
    private int snmpVersion;
    private String login;
    private String password;
    private String authEncryptProtocol;
    private String exchangePassword;
    private String exchangeEncryptionProtocol;
}
