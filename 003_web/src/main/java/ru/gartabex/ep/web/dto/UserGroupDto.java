/*
 * Group record with its member users; @Data adds setters, and @Jacksonized makes Jackson
 * deserialize through the builder.
 */
package ru.gartabex.ep.web.dto;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

import ru.linologi.auth.dto.User;

/**
 * Группа пользователей
 */
@Data
@Builder
@Jacksonized
public class UserGroupDto {
    private Integer id;
    private String groupName;
    private String description;
    private List<User> users;
}
