/*
 * Direction of a stock change: increase or decrease.
 */
package ru.gartabex.ep.web.dto;

public enum StockChangeType {
    INCREASE, DECREASE
}
