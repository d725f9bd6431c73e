/*
 * Links a user id to a device group id. Jackson builds it through the Lombok builder, using method
 * names without a prefix.
 */
package ru.gartabex.ep.web.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Builder
@Data
@ToString
@JsonDeserialize(builder = UserDeviceGroupBind.UserDeviceGroupBindBuilder.class)
public class UserDeviceGroupBind {
    /**
     * These are primitive fields, so an id missing from the JSON becomes 0 rather than null.
     */
    private long userId;
    private long deviceGroupId;

    @JsonPOJOBuilder(withPrefix = "")
    public static class UserDeviceGroupBindBuilder {
    }
}
