/*
 * One report row: a user, an event time kept as plain text, and a counter. Jackson builds it
 * through the Lombok builder, and Lombok supplies equals, hashCode and toString.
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
@JsonDeserialize(builder = UserReportItem.UserReportItemBuilder.class)
public class UserReportItem {
    private String user;
    private String eventDateTime;
    private Integer counter;

    @JsonPOJOBuilder(withPrefix = "")
    public static class UserReportItemBuilder {
    }
}
