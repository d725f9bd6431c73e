/*
 * Exposes Jackson's JsonOrgModule as a Module bean so that org.json JSONObject values are written
 * as real JSON objects instead of bean properties.
 */
package ru.gartabex.ep.web.config;

import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Ответы с org.json.JSONObject (QueueController) отдаются как JSON-объект
 */
@Configuration
public class JsonOrgConfig {

  @Bean
  public Module jsonOrgModule() {
    return new JsonOrgModule();
  }
}
