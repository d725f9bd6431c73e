package ru.gartabex.ep.audit;

/**
 * AuditContext текущего потока (запроса)
 */
public final class AuditContextHolder {

    private static final ThreadLocal<AuditContext> CONTEXT = new ThreadLocal<>();

    private AuditContextHolder() {
    }

    public static void set(AuditContext context) {
        CONTEXT.set(context);
    }

    /** Контекст запроса или null вне запроса */
    public static AuditContext get() {
        return CONTEXT.get();
    }

    public static void clear() {
        CONTEXT.remove();
    }
}
