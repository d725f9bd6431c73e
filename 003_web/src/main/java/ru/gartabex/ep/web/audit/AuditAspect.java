/*
 * Wraps each method annotated with Auditable: it collects the method name and all arguments by
 * parameter name into a details map, takes the first numeric or text argument as the resource id,
 * runs the method, and writes one audit record through AuditService. A thrown exception produces a
 * record marked failed with its message, and the same exception is rethrown.
 */
package ru.gartabex.ep.web.audit;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.CodeSignature;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.audit.AuditService;

/**
 * Обработчик {@link Auditable}: пишет в журнал аудита вызовы отмеченных методов, успешные и с ошибкой
 */
@Aspect
@Component
public class AuditAspect {

  private final AuditService auditService;

  public AuditAspect(AuditService auditService) {
    this.auditService = auditService;
  }

  /**
   * Binding the annotation as a parameter gives access to its eventType, action and resourceType
   * for the record.
   */
  @Around("@annotation(auditable)")
  public Object audit(ProceedingJoinPoint joinPoint, Auditable auditable) throws Throwable {
    Map<String, Object> details = new HashMap<>();
    details.put("method", joinPoint.getSignature().getName());
    // Parameter names may be null, in which case keys fall back to arg0, arg1 and so on.
    String[] names = ((CodeSignature) joinPoint.getSignature()).getParameterNames();
    Object[] args = joinPoint.getArgs();
    String resourceId = null;
    for (int i = 0; i < args.length; i++) {
      details.put(names != null ? names[i] : "arg" + i, args[i]);
      // простой аргумент (id) - идентификатор ресурса
      if (resourceId == null && (args[i] instanceof Number || args[i] instanceof CharSequence)) {
        // Example: a call deleteQueue(7) gives resource id "7"; later simple arguments do not
        // overwrite it, and a null argument is skipped because instanceof is false for null.
        resourceId = String.valueOf(args[i]);
      }
    }
    try {
      Object result = joinPoint.proceed();
      // The success record is written only after proceed returns, so it reflects the real outcome.
      auditService.log(auditable.eventType(), auditable.action(), auditable.resourceType(), resourceId, details);
      return result;
    } catch (Throwable e) {
      auditService.log(auditable.eventType(), auditable.action(), auditable.resourceType(), resourceId, details,
          false, e.getMessage());
      // Rethrows the same Throwable so callers see the original failure.
      throw e;
    }
  }
}
