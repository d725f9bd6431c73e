/*
 * Writes one audit_log row per call, taking user id, login, source IP and user agent from the
 * current thread's AuditContext and storing the details map as JSON. The shorter log form forwards
 * to the full form with success true and no error message. A failed insert is logged and
 * swallowed, so an audit error does not reach the caller.
 */
package ru.gartabex.ep.audit;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Запись событий в журнал аудита (audit_log) с пользователем, адресом и клиентом из AuditContextHolder
 */
@Service
public class AuditService {

    private static final Logger log = LoggerFactory.getLogger(AuditService.class);

    private final JdbcTemplate jdbcTemplate;
    private final ObjectMapper objectMapper;

    public AuditService(JdbcTemplate jdbcTemplate, ObjectMapper objectMapper) {
        this.jdbcTemplate = jdbcTemplate;
        this.objectMapper = objectMapper;
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void log(AuditEventType eventType, AuditAction action, String resourceType, String resourceId,
                    Map<String, Object> details) {
        // This is a call on this, which bypasses the Spring proxy, so the second method's
        // annotation does not apply again; the new transaction comes from this method's own
        // annotation.
        log(eventType, action, resourceType, resourceId, details, true, null);
    }

    /** Обе формы - в своей транзакции: запись остается и после отката (сбоя) транзакции вызывающего */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void log(AuditEventType eventType, AuditAction action, String resourceType, String resourceId,
                    Map<String, Object> details, boolean success, String errorMessage) {
        // When no context is set on this thread, the four user columns are written as NULL.
        AuditContext context = AuditContextHolder.get();
        try {
            jdbcTemplate.update("INSERT INTO audit_log (event_type, action, resource_type, resource_id, user_id, "
                            + "user_login, source_ip, user_agent, details, success, error_message) "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    eventType.name(), action.name(), resourceType, resourceId,
                    context != null ? context.getUserId() : null,
                    context != null ? context.getUserLogin() : null,
                    context != null ? context.getSourceIp() : null,
                    context != null ? context.getUserAgent() : null,
                    toJson(details), success, errorMessage);
        } catch (Exception e) {
            // аудит не должен ломать основное действие
            log.error("Ошибка записи события аудита {} {}", eventType, action, e);
        }
    }

    /**
     * A null map stores NULL; if Jackson cannot serialize the map, its toString text is stored
     * instead, so the event is still recorded, though not as JSON.
     */
    private String toJson(Map<String, Object> details) {
        if (details == null) {
            return null;
        }
        try {
            return objectMapper.writeValueAsString(details);
        } catch (Exception e) {
            return String.valueOf(details);
        }
    }
}
