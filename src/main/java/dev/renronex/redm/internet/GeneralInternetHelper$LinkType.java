package dev.renronex.redm.internet;

/**
 * Internet link types
 */
public enum GeneralInternetHelper$LinkType {
    /**
     * Languages list page
     */
    LANGUAGES,
    /**
     * Chapters list page
     */
    CHAPTERS,
    /**
     * Pages list page
     */
    PAGES,
    /**
     * Login page
     */
    LOGIN,
    /**
     * Login test page
     */
    LOGIN_TEST,
    /**
     * Title list page
     */
    TITLES,
    /**
     * Downloadable pages
     */
    DOWNLOADABLE
}
