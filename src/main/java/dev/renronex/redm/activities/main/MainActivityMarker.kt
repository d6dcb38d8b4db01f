/*
 * An empty class whose code gives it no members or behaviour.
 */
package dev.renronex.redm.activities.main

class MainActivityMarker
