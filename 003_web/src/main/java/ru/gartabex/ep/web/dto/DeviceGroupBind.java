/*
 * Pairs a device id with a group id. Jackson builds it through the Lombok builder, whose empty
 * prefix matches the JSON field names; ids missing from the JSON stay null.
 */
package ru.gartabex.ep.web.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
@JsonDeserialize(builder = DeviceGroupBind.DeviceGroupBindBuilder.class)
public class DeviceGroupBind {
    private Long deviceId;
    private Long groupId;

    @JsonPOJOBuilder(withPrefix = "")
    public static class DeviceGroupBindBuilder {
    }
}
