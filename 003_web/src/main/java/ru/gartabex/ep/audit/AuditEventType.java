/*
 * Audit event kinds: three authentication outcomes and four configuration or stock changes.
 */
package ru.gartabex.ep.audit;

/**
 * Тип события журнала аудита
 */
public enum AuditEventType {
    AUTH_LOGIN, AUTH_LOGOUT, AUTH_FAILED,
    CONFIG_DEVICE_GROUP, CONFIG_NETWORK_CHANGE,
    NOMENCLATURE_CHANGE, STOCK_MANUAL_CHANGE
}
