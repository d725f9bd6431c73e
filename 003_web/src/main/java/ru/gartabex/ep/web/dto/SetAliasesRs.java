/*
 * Response carrying one success flag; Jackson deserializes it through the Lombok builder, whose
 * setter methods have no prefix as JsonPOJOBuilder declares.
 */
package ru.gartabex.ep.web.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@JsonDeserialize(builder = SetAliasesRs.SetAliasesRsBuilder.class)
public class SetAliasesRs {
    @Getter
    @Setter
    private Boolean success;

    @JsonPOJOBuilder(withPrefix = "")
    public static class SetAliasesRsBuilder {
    }
}
