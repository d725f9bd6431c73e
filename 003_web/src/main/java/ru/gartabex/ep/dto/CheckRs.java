/*
 * Result of a device check: success flag, message and the device found.
 */
package ru.gartabex.ep.dto;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

@Data
@Builder
@Jacksonized
public class CheckRs {
    private boolean success;
    private String message;
    private Device device;
}
