/*
 * Holds a storage with its responsible person both as a user id and as a name; all fields are
 * wrappers or strings, so any may be null.
 */
package ru.gartabex.ep.dto;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Склад
 */
@Data
@Builder
@Jacksonized
public class StorageDto {
    private Integer id;
    private String storageName;
    private String address;
    /** id пользователя (usr) */
    private Long responsiblePerson;
    private String responsiblePersonName;
}
