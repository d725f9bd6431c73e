package ru.gartabex.ep.dto.printer;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Параметры доступа к устройству по SNMP (v1/v2c - community, v3 - пользователь)
 */
@Data
@Builder
@Jacksonized
public class SnmpCredentialDto {
    private long printerId;
    private int port;
    private String community;
    /** 1, 2 (v2c) или 3 */
    private int version;
    private String v3Username;
    private String v3Password;
    /** Протокол аутентификации v3: MD5, SHA */
    private String v3PasswordHash;
    private String v3EncryptPassword;
    /** Протокол шифрования v3: DES, AES */
    private String v3EncryptPasswordHash;
}
