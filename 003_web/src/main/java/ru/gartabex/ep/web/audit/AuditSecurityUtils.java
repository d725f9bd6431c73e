/*
 * Static helpers that take the login and numeric user id from a Spring Security Authentication for
 * audit records, returning null for a missing, unauthenticated or anonymous one.
 */
package ru.gartabex.ep.web.audit;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;

import ru.linologi.auth.dto.User;

/**
 * Пользователь для аудита из Authentication (без входа - пусто)
 */
public final class AuditSecurityUtils {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private AuditSecurityUtils() {
    }

    public static String resolveUserLogin(Authentication authentication) {
        if (!isAuthenticated(authentication)) {
            return null;
        }
        return authentication.getName();
    }

    public static Long resolveUserId(Authentication authentication) {
        // The id is returned only when the principal is the auth module's User type; any other
        // principal gives null even for a logged-in user.
        if (isAuthenticated(authentication) && authentication.getPrincipal() instanceof User) {
            return ((User) authentication.getPrincipal()).getId();
        }
        return null;
    }

    private static boolean isAuthenticated(Authentication authentication) {
        // Anonymous tokens are excluded explicitly because Spring Security reports them as
        // authenticated.
        return authentication != null && authentication.isAuthenticated()
                && !(authentication instanceof AnonymousAuthenticationToken);
    }
}
