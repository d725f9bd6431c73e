package ru.gartabex.ep.audit;

/**
 * Действие, записываемое в журнал аудита
 */
public enum AuditAction {
    /**
     * AuditService stores name(), so renaming a constant changes the values written to
     * audit_log.action.
     */
    CREATE, UPDATE, DELETE, DECREASE, LOGIN, LOGOUT
}
