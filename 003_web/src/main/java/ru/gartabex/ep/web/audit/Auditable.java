package ru.gartabex.ep.web.audit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ru.gartabex.ep.audit.AuditAction;
import ru.gartabex.ep.audit.AuditEventType;

/**
 * Аннотация для автоматического аудита действий
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Auditable {

  /** Тип события для аудита */
  AuditEventType eventType();

  /** Действие */
  AuditAction action();

  /** Тип ресурса (опционально) */
  String resourceType() default "";
}
