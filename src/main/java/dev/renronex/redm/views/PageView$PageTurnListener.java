package dev.renronex.redm.views;

/**
 * Receives page-turn requests; the touch code casts it to a concrete type and calls left and right
 * on it.
 */
public interface PageView$PageTurnListener {
}
