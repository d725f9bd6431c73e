/*
 * Names the two ways a change can be made: manual or automatic.
 */
package ru.gartabex.ep.web.dto;

public enum ChangeType {
    MANUAL, AUTOMATIC
}
