/*
 * Serves build metadata through a GET endpoint as a DTO. The DTO is filled from BuildProperties
 * when that bean is present, or from a fixed placeholder when it is not.
 */
package ru.gartabex.ep.web.controller;

import java.util.Optional;

import org.springframework.boot.info.BuildProperties;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.web.dto.BuildInfoDto;

@RestController
@RequestMapping("/api/v2/build-info")
public class BuildInfoController {

  /**
   * Spring injects an empty Optional when no BuildProperties bean exists, so the controller still
   * gets built and the endpoint answers with the placeholder.
   */
  private final Optional<BuildProperties> buildProperties;

  public BuildInfoController(Optional<BuildProperties> buildProperties) {
    this.buildProperties = buildProperties;
  }

  @GetMapping
  public ResponseEntity<BuildInfoDto> getBuildInfo() {
    // The response is always 200, even when build info is missing. In that case the body carries
    // "unknown" for version and build number.
    return ResponseEntity.ok(
        buildProperties.map(this::toDto).orElseGet(this::unknownBuildInfo)
    );
  }

  private BuildInfoDto toDto(BuildProperties properties) {
    return BuildInfoDto.builder()
        .group(properties.getGroup())
        .artifact(properties.getArtifact())
        .name(properties.getName())
        .version(properties.getVersion())
        .buildNumber(properties.get("number"))
        .gitCommit(properties.get("commit.id"))
        .gitBranch(properties.get("branch"))
        .gitTag(emptyToNull(properties.get("tag")))
        .time(properties.getTime())
        .build();
  }

  /**
   * Null, empty and "-" are all treated as no value. For example, "-" becomes null and "v1" stays
   * "v1".
   */
  private String emptyToNull(String value) {
    if (value == null || value.isEmpty() || "-".equals(value)) {
      return null;
    }
    return value;
  }

  /**
   * Only version and build number are set here, so every other field keeps the builder's default.
   */
  private BuildInfoDto unknownBuildInfo() {
    return BuildInfoDto.builder()
        .version("unknown")
        .buildNumber("unknown")
        .build();
  }
}
