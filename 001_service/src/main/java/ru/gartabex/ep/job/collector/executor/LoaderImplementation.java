package ru.gartabex.ep.job.collector.executor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Загрузчик истории печати и модели устройств (printers.name), которые он обслуживает.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LoaderImplementation {
    String[] devices();
}
