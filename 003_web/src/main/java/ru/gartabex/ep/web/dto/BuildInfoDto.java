/*
 * Holds build coordinates, git branch, tag and commit, and the build time with getters only;
 * instances come from the builder, which @Jacksonized also lets Jackson use when deserializing.
 */
package ru.gartabex.ep.web.dto;

import java.time.Instant;

import lombok.Builder;
import lombok.Getter;
import lombok.extern.jackson.Jacksonized;

/**
 * Сведения о сборке (META-INF/build-info.properties)
 */
@Getter
@Builder
@Jacksonized
public class BuildInfoDto {
    private String group;
    private String artifact;
    private String name;
    private String version;
    private String buildNumber;
    private String gitCommit;
    private String gitBranch;
    private String gitTag;
    private Instant time;
}
