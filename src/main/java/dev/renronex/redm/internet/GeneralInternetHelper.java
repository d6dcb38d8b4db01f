package dev.renronex.redm.internet;

import android.net.Uri;
import android.os.Bundle;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Addresses of the supported sites.
 */
public final class GeneralInternetHelper {
    /**
     * Internet link types
     */
    public enum LinkType {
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

    /**
     * Address of the page of the given type on site. args: TITLES "searchable"; LANGUAGES
     * "slug"; CHAPTERS "slug", "lang"; PAGES "slug", "id".
     */
    public static String buildLink(String site, String host, LinkType type, Bundle args) {
        // Slug and query are URL-encoded, but "lang" and "id" are inserted as given. CHAPTERS and
        // PAGES read args directly, so they need non-null args.
        String slug = args == null ? "" : Uri.encode(args.getString("slug", ""));
        String query = args == null ? "" : Uri.encode(args.getString("searchable", ""));
        switch (site) {
            case "mangafire.to":
                switch (type) {
                    case TITLES: return "https://" + host + "/ajax/manga/search?keyword=" + query;
                    case LANGUAGES: return "https://" + host + "/ajax/manga/" + slug + "/languages";
                    case CHAPTERS: return "https://" + host + "/ajax/manga/" + slug + "/chapter/" + args.getString("lang", "en");
                    case PAGES: return "https://" + host + "/ajax/read/chapter/" + args.getString("id", "");
                    default: return "https://" + host + "/";
                }
            case "mangalib.me":
                switch (type) {
                    // mangalib addresses go to the api subdomain. LOGIN is the exception and opens
                    // the site itself.
                    case TITLES: return "https://api." + host + "/api/manga?q=" + query;
                    case CHAPTERS: return "https://api." + host + "/api/manga/" + slug + "/chapters";
                    case PAGES: return "https://api." + host + "/api/manga/" + slug + "/chapter?id=" + args.getString("id", "");
                    case LOGIN_TEST: return "https://api." + host + "/api/auth/me";
                    case LOGIN: return "https://" + host + "/ru/front/auth";
                    default: return "https://" + host + "/";
                }
            // Every other site uses these paths. Types without a path of their own go to the root.
            default:
                switch (type) {
                    case TITLES: return "https://" + host + "/search/" + query;
                    case CHAPTERS: return "https://" + host + "/" + slug + ".html";
                    case PAGES: return "https://" + host + "/reader/" + args.getString("id", "");
                    default: return "https://" + host + "/";
                }
        }
    }

    /**
     * Points requests for the supported sites at the stand-in server named by the system property
     * "redm.sites" (host:port), keeping the site's name in the Host header.
     */
    public static void route(Request.Builder builder, HttpUrl url) {
        String standIn = System.getProperty("redm.sites");
        String host = url.host();
        // endsWith also matches subdomains such as api.mangalib.me. Other hosts, or an unset or
        // empty property, keep the address unchanged.
        if (standIn == null || standIn.isEmpty() || !(host.endsWith("mangafire.to") || host.endsWith("mangalib.me") || host.endsWith("com-x.life"))) {
            builder.url(url);
            return;
        }
        // The value must be host:port. Without a colon, address[1] throws, and a non-numeric port
        // throws NumberFormatException.
        String[] address = standIn.split(":");
        // The scheme becomes plain http. Path and query are kept.
        builder.url(url.newBuilder().scheme("http").host(address[0]).port(Integer.parseInt(address[1])).build());
        builder.header("Host", host);
    }
}
