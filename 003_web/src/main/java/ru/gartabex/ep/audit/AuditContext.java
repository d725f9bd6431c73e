package ru.gartabex.ep.audit;

import lombok.Builder;
import lombok.Getter;

/**
 * Кто выполняет действие: пользователь, адрес и клиент запроса
 */
@Getter
@Builder
public class AuditContext {
    private final String userLogin;
    private final Long userId;
    private final String sourceIp;
    private final String userAgent;
}
