package dev.renronex.redm.views;

/**
 * Content types a PageView can show; each one maps to exactly one visible container.
 */
public enum PageView$PageType {
    IMAGE,
    LONG_IMAGE,
    TEXT
}
