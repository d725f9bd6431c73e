/*
 * Request that assigns an alias text to the device with the given id.
 */
package ru.gartabex.ep.web.dto;

import lombok.Getter;
import lombok.Setter;

public class SetAliasesRq {
    @Getter
    @Setter
    private String alias;


    @Getter
    @Setter
    private Long deviceId;

}
