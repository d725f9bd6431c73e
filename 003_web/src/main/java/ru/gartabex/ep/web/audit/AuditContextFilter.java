/*
 * Fills a per-request audit context with the caller's login, user id, client IP and User-Agent,
 * taken from the Spring Security authentication. It then runs the rest of the filter chain, and
 * afterwards writes login, logout or failed-login audit records for POST requests whose path looks
 * like an auth endpoint. The @Order value places it right after the security filters, so the
 * authentication is already set when it is read. The holder is cleared in a finally block, so the
 * context set here does not outlive the request, even when the chain throws.
 */
package ru.gartabex.ep.web.audit;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.security.SecurityProperties;
import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

import ru.gartabex.ep.audit.AuditAction;
import ru.gartabex.ep.audit.AuditContext;
import ru.gartabex.ep.audit.AuditContextHolder;
import ru.gartabex.ep.audit.AuditEventType;
import ru.gartabex.ep.audit.AuditService;

/**
 * Фильтр для заполнения AuditContext из SecurityContext (после фильтров безопасности, которые его заполняют).
 */
@Component
@Order(SecurityProperties.DEFAULT_FILTER_ORDER + 1)
public class AuditContextFilter extends OncePerRequestFilter {

  private final AuditService auditService;

  public AuditContextFilter(AuditService auditService) {
    this.auditService = auditService;
  }

  @Override
  protected void doFilterInternal(HttpServletRequest request,
      HttpServletResponse response,
      FilterChain filterChain)
      throws ServletException, IOException {
    try {
      // Извлекаем информацию о пользователе из SecurityContext
      Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

      AuditContextHolder.set(
          AuditContext.builder()
              .userLogin(AuditSecurityUtils.resolveUserLogin(authentication))
              .userId(AuditSecurityUtils.resolveUserId(authentication))
              .sourceIp(resolveClientIp(request))
              .userAgent(request.getHeader("User-Agent"))
              .build()
      );

      // Продолжаем обработку запроса
      filterChain.doFilter(request, response);

      // После обработки, если был аутентификационный endpoint, подготовим audit
      auditAuthEventIfNeeded(request, response);

    } finally {
      // Очищаем контекст после обработки запроса
      AuditContextHolder.clear();
    }
  }

  private void auditAuthEventIfNeeded(HttpServletRequest request, HttpServletResponse response) {
    String uri = request.getRequestURI().toLowerCase();
    String method = request.getMethod();

    // Only POST counts, so for example a GET that loads a login page records nothing.
    if (!"POST".equalsIgnoreCase(method)) {
      return;
    }

    Map<String, Object> details = new HashMap<>();
    details.put("uri", request.getRequestURI());
    details.put("status", response.getStatus());

    // Аудит для login/logout эндпоинтов
    if (uri.contains("logout")) {
      // Logout is tested before login, so a path like /auth/logout yields a single AUTH_LOGOUT
      // event, whatever the status, and never reaches the login branch.
      auditService.log(AuditEventType.AUTH_LOGOUT, AuditAction.LOGOUT, "AUTH", null, details);
      return;
    }

    // Matching is by substring on the lowercased path, so /API/Login matches; statuses other than
    // 2xx, 401 and 403, such as 500, record nothing.
    if (uri.contains("login") || uri.contains("/auth")) {
      if (response.getStatus() >= 200 && response.getStatus() < 300) {
        auditService.log(AuditEventType.AUTH_LOGIN, AuditAction.LOGIN, "AUTH", null, details);
      } else if (response.getStatus() == 401 || response.getStatus() == 403) {
        auditService.log(AuditEventType.AUTH_FAILED, AuditAction.LOGIN, "AUTH", null, details,
            false, "HTTP " + response.getStatus());
      }
    }
  }

  /**
   * Разрешение IP-адреса клиента
   */
  private String resolveClientIp(HttpServletRequest request) {
    String xForwardedFor = request.getHeader("X-Forwarded-For");
    if (xForwardedFor != null && !xForwardedFor.isEmpty()) {
      return xForwardedFor.split(",")[0].trim();
    }
    return request.getRemoteAddr();
  }
}
